/*
 * Stand-in ODS server (see StandInServer): the targets of the app's start.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class Home {

	static void register(StandInServer server) throws JSONException {
		JSONObject initParams = new JSONObject(StandInServer.read("init_params.json"));
		server.target("/gdf/getInitParams", call -> {
			for (Iterator<String> keys = initParams.keys(); keys.hasNext();) {
				String key = keys.next();
				call.map(key, initParams.getString(key));
			}
		});
	}
}
