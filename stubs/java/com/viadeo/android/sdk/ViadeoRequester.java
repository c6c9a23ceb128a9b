/*
 * Stand-in for the Viadeo Android SDK's requester: runs a request off the main thread and answers its listener
 * on the main thread, as the Viadeo API would, without any network: "/me" gives the signed-in member,
 * "/recommend" (POST) gives back the recommendation it received.
 */
package com.viadeo.android.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ViadeoRequester extends AsyncTask<ViadeoRequest, Void, Object[]> {

	@Override
	protected Object[] doInBackground(ViadeoRequest... requests) {
		ViadeoRequest request = requests[0];
		String token = request.viadeo.getAccessToken();
		try {
			if (token == null) {
				return new Object[] { request, null, "401 unauthorized" };
			}
			JSONObject answer = new JSONObject();
			if ("/me".equals(request.path) && request.method == ViadeoAPIManager.Method.GET) {
				answer.put("id", "me" + Integer.toHexString(token.hashCode()));
				answer.put("name", "Membre Viadeo");
			} else if ("/recommend".equals(request.path) && request.method == ViadeoAPIManager.Method.POST
					&& request.params != null) {
				for (String key : new String[] { "title", "message", "url" }) {
					answer.put(key, request.params.getString(key));
				}
				answer.put("status", "recommended");
			} else {
				return new Object[] { request, null, "404 " + request.method + " " + request.path };
			}
			return new Object[] { request, answer.toString(), null };
		} catch (JSONException e) {
			return new Object[] { request, null, e.getMessage() };
		}
	}

	@Override
	protected void onPostExecute(Object[] result) {
		ViadeoRequest request = (ViadeoRequest) result[0];
		if (request.listener == null) {
			return;
		}
		if (result[1] != null) {
			request.listener.onViadeoRequestComplete(request.requestCode, (String) result[1]);
		} else {
			request.listener.onViadeoRequestError(request.requestCode, (String) result[2]);
		}
	}
}
