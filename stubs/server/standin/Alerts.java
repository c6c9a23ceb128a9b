/*
 * Part of the stand-in ODS server (see StandInServer): mail alerts, push searches and the app's GCM registration,
 * kept in memory for each device (its ods-mobile-id header). Alerts and push searches hold their query as
 * Offers.query makes it, so that the app's counts (getNbOffers, by alert id) find what the searches find.
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Alerts {

	/** Mail alerts of each device, by idAlerte. */
	private final Map<String, Map<String, JSONObject>> mails = new HashMap<String, Map<String, JSONObject>>();
	/** Push searches of each device, by the phone's search id, as checkPushSearch lists them. */
	private final Map<String, Map<String, JSONObject>> searches = new HashMap<String, Map<String, JSONObject>>();
	/** The last id handed out, to mail alerts and push searches alike. */
	private int lastId;

	static void register(StandInServer server) {
		Alerts alerts = new Alerts();
		server.target("/gdf/subscribeMailAlertByKeywords", alerts::subscribeMail);
		server.target("/gdf/subscribeMailAlertByCriteres", alerts::subscribeMail);
		server.target("/gdf/checkMailAlert", alerts::checkMail);
		server.target("/gdf/subscribePushSearchByKeywords", alerts::subscribePush);
		server.target("/gdf/subscribePushSearchByCriteres", alerts::subscribePush);
		server.target("/gdf/unsubscribePushSearch", alerts::unsubscribePush);
		server.target("/gdf/checkPushSearch", alerts::checkPush);
		server.target("/gcm/register", call -> server.odsTokens.put(call.device, Map.of("token", call.param("token"), "locale", call.param("locale"))));
		server.target("/gcm/unregister", call -> {
			Map<String, String> registered = server.odsTokens.get(call.device);
			if (registered != null && registered.get("token").equals(call.param("token"))) {
				server.odsTokens.remove(call.device);
			}
		});
	}

	private static Map<String, JSONObject> of(Map<String, Map<String, JSONObject>> all, String device) {
		return all.computeIfAbsent(device, d -> new LinkedHashMap<String, JSONObject>());
	}

	/** subscribeMailAlertBy{Keywords,Criteres}: data {"idAlerte": new id}. */
	private void subscribeMail(StandInServer.Call call) throws JSONException {
		JSONObject alert = Offers.query(call.map).put("email", call.param("email")).put("langueMail", call.param("langueMail"));
		of(mails, call.device).put(String.valueOf(++lastId), alert.put("idAlerte", lastId));
		call.data(new JSONObject().put("idAlerte", lastId));
	}

	/** checkMailAlert: data [{"idAlerte": id, "active": 1 if the device has it, else 0}] for each numeric id asked. */
	private void checkMail(StandInServer.Call call) throws JSONException {
		JSONArray states = new JSONArray();
		for (int i = 0; i < call.list.length(); i++) {
			String id = call.list.getString(i);
			if (id.matches("\\d{1,9}")) {
				states.put(new JSONObject().put("idAlerte", Integer.parseInt(id)).put("active", of(mails, call.device).containsKey(id) ? 1 : 0));
			}
		}
		call.data(states);
	}

	/** subscribePushSearchBy{Keywords,Criteres}: map {"id_search_server": new id}; a known search_id is replaced. */
	private void subscribePush(StandInServer.Call call) throws JSONException {
		String phoneId = call.param("search_id");
		String name = call.param("search_name");
		JSONObject search = Offers.query(call.map).put("id_search_phone", phoneId).put("search_name", name);
		of(searches, call.device).put(phoneId, search.put("id_search_server", String.valueOf(++lastId)));
		call.map("id_search_server", lastId);
	}

	/** unsubscribePushSearch: forgets the device's searches named by search_id_phone. */
	private void unsubscribePush(StandInServer.Call call) throws JSONException {
		for (int i = 0; i < call.listOfMap.length(); i++) {
			of(searches, call.device).remove(call.listOfMap.getJSONObject(i).getString("search_id_phone"));
		}
	}

	/** checkPushSearch: data {"search_critere": [...], "search_keyword": [...]}, every push search of the device. */
	private void checkPush(StandInServer.Call call) throws JSONException {
		JSONArray byCriteria = new JSONArray();
		JSONArray byKeywords = new JSONArray();
		for (JSONObject search : of(searches, call.device).values()) {
			(search.has("criteres") ? byCriteria : byKeywords).put(search);
		}
		call.data(new JSONObject().put("search_critere", byCriteria).put("search_keyword", byKeywords));
	}
}
