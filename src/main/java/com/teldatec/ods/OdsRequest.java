package com.teldatec.ods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request payload sent as JSON. Each collection stays null until first set or added to, and
 * toJSONObject treats a null one differently from an empty one.
 */
public class OdsRequest {
	
	// Private infos of the request
	long serial; 
	
	// Sent Item infos
	String target;
	Map<String, String> headers;
	List<String> list;
	Map<String, String> map;
	List<Map<String, String>> listOfMap;
	
	
	/**
	 * Instantiates a new ods request.
	 */
	public OdsRequest(){
		
	}
	
	/**
	 * Instantiates a new ods request with a given json string.
	 *
	 * @param strJson the str json
	 */
	public OdsRequest(String strJson){
		
		// If the string is not valid JSON, every field stays null. serial is never read from the
		// JSON, so it stays 0 until setSerial.
		try {
			JSONObject json = new JSONObject(strJson);
			target = json.optString("target");
			// Each section is parsed in its own try. A missing section makes the opt* call return
			// null and throw on use, which skips only that section and keeps the others.
			try {
				JSONObject jHeaders = json.optJSONObject("headers"); 
				Iterator<String> headerkeys = jHeaders.keys();
				while(headerkeys.hasNext()) {
					String key = headerkeys.next();
					// optString turns non-string values into their text, so numbers and booleans
					// arrive as strings.
					addHeader(key, jHeaders.optString(key));
				}
			} catch (Exception e) {}
			try {
				JSONArray jlist = json.optJSONArray("list"); 
				for (int i = 0; i < jlist.length(); i++){
					// getString throws on a non-string element, which drops it and every element
					// after it.
					addToList(jlist.getString(i));
				}
			} catch (Exception e) {}
			try {
				JSONObject jMap = json.optJSONObject("map"); 
				Iterator<String> mapkeys = jMap.keys();
				while(mapkeys.hasNext()) {
					String key = mapkeys.next();
					addToMap(key, jMap.optString(key));
				}
			} catch (Exception e) {}
			try {
				JSONArray jlistOfMap = json.optJSONArray("listOfMap"); 
				for (int i = 0; i < jlistOfMap.length(); i++){
					// One element that is not an object is skipped alone, and the rest of the list
					// is still read.
					try{
						JSONObject jmapinlist = jlistOfMap.getJSONObject(i);
						Iterator<String> jmapinlistkeys = jmapinlist.keys();
						HashMap<String, String> mapToInsert = new HashMap<String, String>();
						while(jmapinlistkeys.hasNext()) {
							String key = jmapinlistkeys.next();
							mapToInsert.put(key, jmapinlist.optString(key));
						}
						addToListOfMap(mapToInsert);
					} catch (Exception e ){
						e.printStackTrace();
					}
				}
			} catch (Exception e) {}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * Instantiates a new ods request with the corresponding parameters.
	 *
	 * @param target the target
	 * @param headers the headers
	 * @param list the list
	 * @param map the map
	 * @param listOfMap the list of map
	 */
	public OdsRequest(String target,Map<String,String> headers, List<String> list, Map<String,String> map, List<Map<String,String>> listOfMap){
		// The given collections are kept by reference, not copied. Later add* calls change the
		// caller's collections, and throw if one is unmodifiable.
		this.target = target;
		this.headers = headers;
		this.list = list;
		this.map = map;
		this.listOfMap = listOfMap;		
	}	
	
	/**
	 * Add a pair key value to the operation map.
	 *
	 * @param key the key of the pair
	 * @param value the value of the pair
	 */
	public void addToMap(String key, String value){
		// The map is created on first use, so a request that never adds keeps it null.
		if (map == null){
			map = new HashMap<String ,String>();
		}
		map.put(key, value);
	}	
	
	/**
	 * Adds a pair parameter/value to the operation headers.
	 *
	 * @param key the key of the pair
	 * @param value the value of the pair
	 */
	public void addHeader(String key, String value){
		if (headers == null){
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}
	
	/**
	 * Append a value to the operation main list.
	 *
	 * @param value value to append
	 */
	public void addToList(String value){
		if (list == null){
			list = new ArrayList<String>();
		}
		list.add(value);
	}
	
	/**
	 * Append a map to the list of map of the operation.
	 *
	 * @param map the map to append
	 */
	public void addToListOfMap(Map<String, String> map){
		if (listOfMap == null){
			listOfMap = new ArrayList<Map<String, String>>();
		}
		listOfMap.add(map);
	}
	
	/**
	 * Convert the operation object in its equivalent JSONObject
	 *
	 * @return the operation as a JSONObject
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// serial and target are always written, but org.json drops a key whose value is null,
			// so a null target is left out.
			json.put("serial", serial);
			json.put("target", target);
			
			// headers and list are left out when null. map and listOfMap are always present,
			// written empty when null.
			if (headers != null)
				json.put("headers", new JSONObject(headers));
			
			if (list != null)
				json.put("list",new JSONArray(list));
			
			if (map != null)
				json.put("map", new JSONObject(map));
			else
				json.put("map", new JSONObject());
			
			JSONArray array = new JSONArray();
			if (listOfMap != null)
				for (Map<String, String> elem : listOfMap )
					array.put(new JSONObject(elem));
			json.put("listOfMap", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Convert the operation in its equivalent String as a  valid JSON string.
	 *
	 * @return the operation as a valid JSON string.
	 */
	@Override
	public String toString(){
		JSONObject json = this.toJSONObject();	
		return json.toString();
	}
	
	/**
	 * Convert the operation in a human readable way.
	 *
	 * @return the operation in a readable String
	 */
	public String toDebugString(){
		JSONObject json = this.toJSONObject();
		String result ;
		try {
			result = json.toString(4);
		} catch (JSONException e) {
			e.printStackTrace();
			result = json.toString();
		}
		return result;
	}
	
	/**
	 * Puts a pair parameter/value to the operation headers.
	 *
	 * @param key the key of the pair
	 * @param value the value of the pair
	 */
	public void putHeader(String key, String value){
		// Unlike addHeader, a null key or value is silently ignored.
		if (key != null && value != null){
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			headers.put(key, value);
		}
	}
	
	/**
	 * Log the operation with the debug verbose filter.
	 */
	public void log(){
		if (OdsLog.canLogDebug()){
			// The indented JSON is logged one line per call.
			String[] lines = toDebugString().split("\\n");
			for (String line : lines){
				OdsLog.d(line);
			}
		}
	}
	
	/**
	 * Check if the list parameter of the operation is not set or empty.
	 *
	 * @return true, if list is empty
	 */
	public boolean isListEmpty(){
		// A null list and an empty one both count as empty.
		return list == null || list.size() < 1;
	}
	
	/**
	 * Check if the list of map parameter of the operation is not set or empty.
	 *
	 * @return true, if list of map is empty
	 */
	public boolean isListOfMapEmpty(){
		return listOfMap == null || listOfMap.size() < 1;
	}
	
	/**
	 * Check if the map parameter of the operation is not set or empty.
	 *
	 * @return true, if map is empty
	 */
	public boolean isMapEmpty(){
		return map == null || map.size() < 1;
	}

	protected synchronized long getSerial() {
		return serial;
	}

	protected synchronized void setSerial(long serial) {
		this.serial = serial;
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		// Returns the live map, so changes through it show up in this request.
		return headers;
	}

	/**
	 * @param headers the headers to set
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * @return the list
	 */
	public List<String> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<String> list) {
		this.list = list;
	}

	/**
	 * @return the map
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * @param map the map to set
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	/**
	 * @return the listOfMap
	 */
	public List<Map<String, String>> getListOfMap() {
		return listOfMap;
	}

	/**
	 * @param listOfMap the listOfMap to set
	 */
	public void setListOfMap(List<Map<String, String>> listOfMap) {
		this.listOfMap = listOfMap;
	}	
	
}
