package com.teldatec.ods;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The response to one request: one element of the array the ODS server answers with.
 * </p>
 *
 * @see OdsRequest
 */
public class OdsResponse {

	/** The serial of the request this response answers. */
	long serial;

	/** The state (200 when the request succeeded). */
	int state;

	/** The data: a JSONArray, a JSONObject, a String, or null. */
	Object data;

	/** The map, or null when absent. */
	Map<String, String> map;

	/** The list, or null when absent. */
	List<String> list;

	/**
	 * Instantiates a new ods response from one element of the server's answer.
	 *
	 * @param json the element
	 * @throws JSONException if the element has no serial or state
	 */
	public OdsResponse(JSONObject json) throws JSONException {
		serial = json.getLong("serial");
		state = json.getInt("state");
		// Absent or JSON null data both give null; any other value is kept as is.
		data = json.isNull("data") ? null : json.get("data");

		// optJSONObject gives null when map is absent or not an object, so map stays null rather
		// than empty. The same holds for list below.
		JSONObject jMap = json.optJSONObject("map");
		if (jMap != null) {
			// Keeps keys in the order keys() returns them.
			map = new LinkedHashMap<String, String>();
			Iterator<String> keys = jMap.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null values map to null, not to the string "null".
				map.put(key, jMap.isNull(key) ? null : jMap.getString(key));
			}
		}

		JSONArray jList = json.optJSONArray("list");
		if (jList != null) {
			list = new ArrayList<String>();
			for (int i = 0; i < jList.length(); i++) {
				list.add(jList.getString(i));
			}
		}
	}

	public long getSerial() {
		return serial;
	}

	public int getState() {
		return state;
	}

	public Object getData() {
		return data;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public List<String> getList() {
		return list;
	}
}
