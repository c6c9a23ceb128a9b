/*
 * Stand-in for the ODS server (the back end that com.teldatec.ods talks to) and for the push gateway
 * (com.teldatec.pushnotifs' token and acknowledgement addresses), which can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1 at the port the app's config assets name.
 * It speaks the ODS protocol: a POST whose body is a JSON array of requests, answered by a JSON array with one
 * element per request, echoing its serial, with state 200 (404 for an unknown target or item, 400 for a bad request),
 * data, map and list. Every answer is computed from the request and from the JSON data files beside this class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** One ODS target: computes the answer's data, map or list from the call. */
	public interface Target {
		void answer(Call call) throws JSONException;
	}

	/** One request of a batch and its answer. */
	public static class Call {
		public final String device;
		public final JSONObject map;
		public final JSONArray list;
		public final JSONArray listOfMap;
		final JSONObject answer = new JSONObject();

		Call(String device, JSONObject request) {
			this.device = device;
			this.map = request.optJSONObject("map") != null ? request.optJSONObject("map") : new JSONObject();
			this.list = request.optJSONArray("list") != null ? request.optJSONArray("list") : new JSONArray();
			this.listOfMap = request.optJSONArray("listOfMap") != null ? request.optJSONArray("listOfMap") : new JSONArray();
		}

		/** A map parameter the request must carry. */
		public String param(String key) throws JSONException {
			return map.getString(key);
		}

		public void data(Object data) throws JSONException {
			answer.put("data", data);
		}

		public void map(String key, Object value) throws JSONException {
			if (!answer.has("map")) {
				answer.put("map", new JSONObject());
			}
			answer.getJSONObject("map").put(key, String.valueOf(value));
		}

		public void list(List<String> values) throws JSONException {
			answer.put("list", new JSONArray(values));
		}
	}

	/** Thrown by a target when the item asked for does not exist: the answer's state is 404. */
	public static class NotFound extends RuntimeException {
		public NotFound(String what) {
			super(what);
		}
	}

	private static StandInServer instance;

	private final HttpServer http;
	private final Map<String, Target> targets = new HashMap<String, Target>();
	/** The init params the app downloads at its start. */
	public JSONObject initParams;
	/** Push gateway: the last token update of each mobile id. */
	public final Map<String, Map<String, String>> pushTokens = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** Push gateway: every acknowledgement received, oldest first. */
	public final List<Map<String, String>> acks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** ODS /gcm/register: the token and locale that each mobile id registered last. */
	public final Map<String, Map<String, String>> odsTokens = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

	private StandInServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		Home.register(this);
		News.register(this);
		Offers.register(this);
		Alerts.register(this);
	}

	/**
	 * Starts the stand-in in this process unless something already listens on its port.
	 * @return the server started here, or null when another one was already listening
	 */
	public static synchronized StandInServer start() throws IOException, JSONException {
		if (instance == null) {
			int port = port();
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return null;
			} catch (IOException nothingListens) {
				instance = new StandInServer(port);
			}
		}
		return instance;
	}

	/** The port of the ODS address in the app's config assets. */
	static int port() throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/configTeldatec.properties")) {
			props.load(in);
		}
		String mode = props.getProperty("mode", "prod");
		String url = props.getProperty(mode + "-teldatec.url_ods_prod1", props.getProperty("all-teldatec.url_ods_prod1"));
		return new URL(url).getPort();
	}

	public void target(String name, Target target) {
		targets.put(name, target);
	}

	/** A JSON data file beside this class. */
	static String read(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String answer = "OK";
		try {
			if (path.startsWith("/connector/")) {
				Map<String, String> form = form(body);
				if (path.equals("/connector/token/update") && form.containsKey("mobileid") && form.containsKey("token")) {
					pushTokens.put(form.get("mobileid"), form);
				} else if (path.equals("/connector/pn/ack") && form.containsKey("nid") && form.containsKey("code")) {
					acks.add(form);
				} else {
					code = 400;
				}
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				code = 405;
			} else {
				answer = ods(exchange.getRequestHeaders().getFirst("ods-mobile-id"), new JSONArray(body)).toString();
			}
		} catch (JSONException | IllegalArgumentException e) {
			code = 400;
			answer = String.valueOf(e.getMessage());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONArray ods(String device, JSONArray requests) throws JSONException {
		JSONArray answers = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			Call call = new Call(device, request);
			Target target = targets.get(request.optString("target"));
			int state = 200;
			if (target == null) {
				state = 404;
			} else {
				try {
					synchronized (this) {
						target.answer(call);
					}
				} catch (NotFound e) {
					state = 404;
				} catch (JSONException | RuntimeException e) {
					state = 400;
				}
			}
			JSONObject answer = state == 200 ? call.answer : new JSONObject();
			answer.put("serial", request.getLong("serial"));
			answer.put("state", state);
			answers.put(answer);
		}
		return answers;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
