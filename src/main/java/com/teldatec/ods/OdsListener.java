/*
 * Callback pair that receives each request's outcome plus the caller's flag.
 */
package com.teldatec.ods;

public interface OdsListener {
	public void onRequestSuccess(OdsResponse response, int flag);
	public void onRequestError(OdsError error, OdsResponse response, int flag);
}
