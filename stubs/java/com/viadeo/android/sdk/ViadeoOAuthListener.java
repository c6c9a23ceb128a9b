/*
 * Stand-in for the Viadeo Android SDK's sign-in listener (see Viadeo).
 */
package com.viadeo.android.sdk;

public interface ViadeoOAuthListener {

	void onViadeoOAuthComplete();

	void onViadeoOAuthCancel();

	void onViadeoOAuthError(int errorCode, String description, String failingUrl);
}
