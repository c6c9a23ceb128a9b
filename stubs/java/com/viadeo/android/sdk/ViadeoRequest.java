/*
 * Stand-in for the Viadeo Android SDK's request: one call to the Viadeo API (see Viadeo).
 */
package com.viadeo.android.sdk;

import android.os.Bundle;

public class ViadeoRequest {

	final int requestCode;
	final String path;
	final Bundle params;
	final ViadeoAPIManager.Method method;
	final Viadeo viadeo;
	final ViadeoRequestListener listener;

	public ViadeoRequest(int requestCode, String path, Bundle params, ViadeoAPIManager.Method method, Viadeo viadeo,
			ViadeoRequestListener listener) {
		this.requestCode = requestCode;
		this.path = path;
		this.params = params;
		this.method = method;
		this.viadeo = viadeo;
		this.listener = listener;
	}
}
