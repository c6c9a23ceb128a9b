/*
 * Part of the stand-in ODS server (see StandInServer): the news targets, that is the articles, the agenda and the
 * eMag newsletter, answered from news.json. There, "image" names one of the file's "images" (base64 PNGs shared by
 * several items) and is answered as that base64 text.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {

	/** The e-mails subscribed to the eMag newsletter, oldest first. */
	public static final List<String> newsletter = Collections.synchronizedList(new ArrayList<String>());

	/** The articles, newest first (a test may swap them, e.g. for none). */
	public static List<JSONObject> articles;

	/** The events, by start (a test may swap them too). */
	public static List<JSONObject> events;

	static void register(StandInServer server) throws JSONException {
		JSONObject news = new JSONObject(StandInServer.read("news.json"));
		JSONObject images = news.getJSONObject("images");
		articles = items(news.getJSONArray("articles"), images);
		events = items(news.getJSONArray("events"), images);
		articles.sort(Comparator.comparing((JSONObject article) -> article.optString("date")).reversed());
		events.sort(Comparator.comparing((JSONObject event) -> event.optString("start")));

		server.target("/gdf/getArticles", call -> {
			List<JSONObject> found = inLanguage(articles, call);
			int offset = Integer.parseInt(call.param("offset"));
			int count = Integer.parseInt(call.param("count"));
			if (offset < 0 || count < 0) {
				throw new IllegalArgumentException("offset " + offset + ", count " + count);
			}
			List<JSONObject> page = found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()));
			call.data(new JSONArray(page));
			call.map("total_count", found.size());
			call.map("page_count", page.size());
			call.map("offset", offset);
		});

		server.target("/gdf/getArticleById", call -> {
			String id = call.param("id");
			for (JSONObject article : articles) {
				if (article.getString("id").equals(id)) {
					call.data(article);
					return;
				}
			}
			throw new StandInServer.NotFound("article " + id);
		});

		// the events by month of their start, the months in order, each with its "periode" (its first day)
		server.target("/gdf/getAgenda", call -> {
			Map<String, JSONArray> months = new LinkedHashMap<String, JSONArray>();
			for (JSONObject event : inLanguage(events, call)) {
				String month = event.getString("start").substring(0, 7);
				months.computeIfAbsent(month, m -> new JSONArray()).put(event);
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<String, JSONArray> month : months.entrySet()) {
				data.put(new JSONObject().put("periode", month.getKey() + "-01 00:00:00").put("events", month.getValue()));
			}
			call.data(data);
		});

		server.target("/gdf/subscribeNewsletter", call -> {
			String email = call.param("email").trim();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new IllegalArgumentException("e-mail " + email);
			}
			if (!newsletter.contains(email)) {
				newsletter.add(email);
			}
		});
	}

	/** The items of the file, each image name replaced by its base64 text. */
	private static List<JSONObject> items(JSONArray array, JSONObject images) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			if (item.has("image")) {
				item.put("image", images.getString(item.getString("image")));
			}
			items.add(item);
		}
		return items;
	}

	/** The items in the request's "langage", or all of them when it names none. */
	private static List<JSONObject> inLanguage(List<JSONObject> items, StandInServer.Call call) {
		String language = call.map.optString("langage");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (language.isEmpty() || language.equalsIgnoreCase(item.optString("langage"))) {
				found.add(item);
			}
		}
		return found;
	}
}
