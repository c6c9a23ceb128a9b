/*
 * Stand-in ODS server (see StandInServer): the targets of the app's start (init params, interstitial, home backgrounds).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Home {

	static void register(StandInServer server) throws JSONException {
		JSONObject home = new JSONObject(StandInServer.read("home.json"));
		server.initParams = home.getJSONObject("initParams");

		server.target("/gdf/getInitParams", call -> {
			for (Iterator<String> keys = server.initParams.keys(); keys.hasNext();) {
				String key = keys.next();
				call.map(key, server.initParams.getString(key));
			}
		});

		// The interstitial of the device's language, sent again only when it is newer than the one the app has.
		JSONArray interstitiels = home.getJSONArray("interstitiels");
		server.target("/gdf/getInterstitiel", call -> {
			String known = call.map.optString("id", null);
			JSONObject current = null;
			for (int i = 0; i < interstitiels.length(); i++) {
				if (interstitiels.getJSONObject(i).getString("langage").equals(call.param("langage"))) {
					current = interstitiels.getJSONObject(i);
				}
			}
			boolean updated = current == null ? known != null
					: !current.getString("id").equals(known) || current.getString("lastupdate").compareTo(call.param("lastupdate")) > 0;
			call.map("updated", updated);
			if (updated && current != null) {
				call.map("lastupdate", current.getString("lastupdate"));
				call.data(current);
			}
		});

		JSONObject backgrounds = home.getJSONObject("backgrounds");
		server.target("/gdf/getHomeBackgroundList", call -> {
			JSONArray ids = backgrounds.getJSONArray(call.param("device"));
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < ids.length(); i++) {
				list.add(ids.getString(i));
			}
			call.list(list);
		});

		JSONObject images = home.getJSONObject("images");
		server.target("/gdf/getHomeImage", call -> call.data(images.getString(call.param("id"))));
	}
}
