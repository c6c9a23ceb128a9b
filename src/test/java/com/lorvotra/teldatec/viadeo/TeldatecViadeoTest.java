/*
 * Sends a message through TeldatecViadeo and checks that the response given to the listener echoes
 * the title, message and url as JSON. The listener stores either the response or an error string
 * starting with "error" in a field that waitUntil polls. An error string then fails at JSON
 * parsing instead of leaving the wait hanging.
 */
package com.lorvotra.teldatec.viadeo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lorvotra.careers.WithStandIn;
import com.viadeo.android.sdk.ViadeoRequestListener;

import org.json.JSONObject;
import org.junit.Test;

public class TeldatecViadeoTest extends WithStandIn {

	private String recommendation;

	@Test
	public void sendMessageLogsInAndRecommends() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new TeldatecViadeo(context, new ViadeoRequestListener() {
			@Override
			public void onViadeoRequestComplete(int requestCode, String response) {
				recommendation = response;
			}

			@Override
			public void onViadeoRequestError(int requestCode, String errorMessage) {
				recommendation = "error " + errorMessage;
			}
		}).sendMessage("Ingénieur", "Une offre pour vous", "https://careers.example/offre/12");
		waitUntil(() -> recommendation != null);

		JSONObject sent = new JSONObject(recommendation);
		assertEquals("Ingénieur", sent.getString("title"));
		assertEquals("Une offre pour vous", sent.getString("message"));
		assertEquals("https://careers.example/offre/12", sent.getString("url"));
	}
}
