/*
 * Stand-in for the Viadeo Android SDK (sign-in and API of the Viadeo network), which no Maven registry serves.
 * Sign-in grants an access token at once, kept for the app, without any network. Only the members the project calls.
 */
package com.viadeo.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Viadeo {

	private final SharedPreferences store;
	private final String clientId;
	private final String clientSecret;

	public Viadeo(Context context, String clientId, String clientSecret) {
		this.store = context.getApplicationContext().getSharedPreferences("viadeo_stand_in", Context.MODE_PRIVATE);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public boolean isLoggedIn() {
		return getAccessToken() != null;
	}

	/** Signs the user in for this client and tells the listener. */
	public void authorize(ViadeoOAuthListener listener) {
		if (clientId == null || clientId.length() == 0 || clientSecret == null || clientSecret.length() == 0) {
			listener.onViadeoOAuthError(401, "invalid_client", null);
			return;
		}
		store.edit().putString("access_token", UUID.randomUUID().toString()).commit();
		listener.onViadeoOAuthComplete();
	}

	String getAccessToken() {
		return store.getString("access_token", null);
	}
}
