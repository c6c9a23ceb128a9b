/*
 * Stand-in for the Viadeo Android SDK's API manager: only the HTTP methods the project names (see Viadeo).
 */
package com.viadeo.android.sdk;

public class ViadeoAPIManager {

	public enum Method {
		GET, POST
	}
}
