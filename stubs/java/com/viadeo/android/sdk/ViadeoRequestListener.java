/*
 * Stand-in for the Viadeo Android SDK's request listener (see Viadeo).
 */
package com.viadeo.android.sdk;

public interface ViadeoRequestListener {

	void onViadeoRequestComplete(int requestCode, String response);

	void onViadeoRequestError(int requestCode, String errorMessage);
}
