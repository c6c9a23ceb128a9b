/*
 * Keeps a string key/value map of extra parameters and stores it as a single JSON string in
 * private shared preferences. saveParameters writes the toString() form under the key
 * "parameters", and loadLastSavedParameters parses that string back into a new instance.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeldatecExtraParameters {
	
	Map parameters;
	
	public TeldatecExtraParameters(){
		this.parameters = new HashMap();
	}
	
	/**
	 * A null map is replaced by an empty HashMap, so the other methods never meet a null field; a
	 * non-null map is kept by reference.
	 */
	public TeldatecExtraParameters(Map parameters){
		if(parameters != null){
			this.parameters = parameters;
		} else {
			this.parameters = new HashMap();
		}
	}
	
	static SharedPreferences getSavePreferences(Context context){
		return context.getSharedPreferences("teldatec_pushnotifs_extraparameters_save", Context.MODE_PRIVATE);
	}
	
	public static TeldatecExtraParameters loadLastSavedParameters(Context context){
		String savedParams = getSavePreferences(context).getString("parameters", "");
		TeldatecExtraParameters param = new TeldatecExtraParameters(new HashMap());
		try{
			// If nothing was saved yet or the text is not valid JSON, the exception is logged and
			// an empty parameter set is returned.
			JSONObject jobject = new JSONObject(savedParams);
			Iterator<String> keys = jobject.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				param.addParameter(key, jobject.optString(key));
			}
		} catch (JSONException e){		
			PushLog.verbose(e.getMessage());
		}
		
		return param;
		
	}
	
	public static void saveParameters(TeldatecExtraParameters params,Context context){
		SharedPreferences.Editor editor = getSavePreferences(context).edit();
		editor.putString("parameters", params.toString());
		// commit writes the preferences synchronously before returning.
		editor.commit();
	}
	
	public void addParameter(String key, String value){
		parameters.put(key, value);
	}
	
	public void removeParameter(String key){
		parameters.remove(key);
	}
	
	/**
	 * Returns the live map, so changes made through it alter this object.
	 */
	public Map toMap(){
		return parameters;
	}
	
	@Override
	public String toString(){
		return new JSONObject(parameters).toString();
	}

}
