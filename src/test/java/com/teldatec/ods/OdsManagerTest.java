/*
 * Exercises OdsManager's request path and how each outcome becomes a listener answer. The cases
 * are a batch of two calls, a single call, a port with no listener, an HTTP error, a malformed
 * address, and a body that is not a JSON array. The listener files each response or error under
 * its call's flag in the answers map, which the tests poll. sendRequest is also called directly,
 * and its first RequestResult is inspected. Because the manager is a shared singleton, tests that
 * point it elsewhere restore the configured url afterwards.
 */
package com.teldatec.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lorvotra.careers.WithStandIn;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class OdsManagerTest extends WithStandIn {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Answers are keyed by flag so each call in a batch can be checked on its own. A put under a
	 * reused flag would replace the earlier answer.
	 */
	private final Map<Integer, Object> answers = new HashMap<Integer, Object>();

	private final OdsListener listener = new OdsListener() {
		@Override
		public void onRequestSuccess(OdsResponse response, int flag) {
			answers.put(flag, response);
		}

		@Override
		public void onRequestError(OdsError error, OdsResponse response, int flag) {
			answers.put(flag, error);
		}
	};

	private OdsCall call(String target, int flag) {
		OdsRequest request = new OdsRequest();
		request.setTarget(target);
		return new OdsCall(listener, request, flag);
	}

	@Test
	public void batchAnswersEachCallOnItsListener() throws Exception {
		// Both calls go out in one send. The known target answers with a response, and the unknown
		// target answers with an APP error, each under its own flag.
		OdsManager.getInstance().send(context, call("/gdf/getInitParams", 1), call("/gdf/noSuchTarget", 2));
		waitUntil(() -> answers.size() == 2);

		OdsResponse init = (OdsResponse) answers.get(1);
		assertEquals(200, init.getState());
		assertEquals("https://play.google.com/store/apps/details?id=com.lorvotra.careers", init.getMap().get("urlPlayStore"));
		// The init target returns its values in the map and leaves data null.
		assertNull(init.getData());
		OdsError unknown = (OdsError) answers.get(2);
		assertEquals(OdsErrorType.ErrorType_APP, unknown.getType());
	}

	@Test
	public void singleCallGetsItsAnswer() throws Exception {
		OdsManager.getInstance().send(context, call("/gdf/getInitParams", 7));
		waitUntil(() -> answers.containsKey(7));
		assertNotNull(((OdsResponse) answers.get(7)).getMap().get("newAndroidVersion"));
	}

	@Test
	public void noServerListeningGivesAnError() throws Exception {
		OdsManager manager = OdsManager.getInstance();
		manager.init(context);
		String url = manager.getPropertiesFromConfig(context).getProperty("teldatec.url_ods_prod1");
		int freePort;
		// Binding port 0 picks a free port. Closing the socket leaves nothing listening on it, so
		// the request cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		manager.init("http://127.0.0.1:" + freePort + "/ods", "1.0", "id", "m", "m", "35", "15");
		try {
			manager.send(context, call("/gdf/getInitParams", 3));
			waitUntil(() -> answers.containsKey(3));
		} finally {
			// The url is put back in finally, even if the wait fails, so later tests use the
			// configured address.
			manager.init(url, "1.0", manager.getId(context), "m", "m", "35", "15");
		}
		assertEquals(OdsErrorType.ErrorType_UNKNOWN, ((OdsError) answers.get(3)).getType());
	}

	@Test
	public void httpErrorAndBadUrlGiveNetworkAndUnknownErrors() throws Exception {
		OdsManager manager = OdsManager.getInstance();
		manager.init(context);
		String url = manager.getPropertiesFromConfig(context).getProperty("teldatec.url_ods_prod1");
		// Replacing the /ods/ path segment keeps the host but targets another path. The HTTP error
		// from that path maps to NETWORK.
		RequestResult http = manager.sendRequest(null, url.replace("/ods/", "/connector/"), 5000, call("/gdf/getInitParams", 4)).get(0);
		assertEquals(OdsErrorType.ErrorType_NETWORK, http.getError().getType());
		// A string that is not a url fails before any connection is made, giving an UNKNOWN error
		// and no response.
		RequestResult malformed = manager.sendRequest(null, "not an url", 5000, call("/gdf/getInitParams", 5)).get(0);
		assertEquals(OdsErrorType.ErrorType_UNKNOWN, malformed.getError().getType());
		assertNull(malformed.getResponse());
	}

	@Test
	public void anAnswerThatIsNotAJsonArrayGivesAnError() throws Exception {
		// Port 0 lets the JDK server pick a free port, which is read back through getAddress.
		HttpServer notOds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notOds.createContext("/", exchange -> {
			// A 200 answer whose two-byte body is not a JSON array must still come back as an
			// UNKNOWN error.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		notOds.start();
		try {
			OdsManager.getInstance().init(context);
			RequestResult result = OdsManager.getInstance().sendRequest(null, "http://127.0.0.1:" + notOds.getAddress().getPort() + "/ods",
					5000, call("/gdf/getInitParams", 6)).get(0);
			assertEquals(OdsErrorType.ErrorType_UNKNOWN, result.getError().getType());
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			notOds.stop(0);
		}
	}
}
