package com.teldatec.ods;

/**
 * Pairs a listener with a request; flag is -1 when not given.
 */
public class OdsCall {
	
	OdsListener listener;
	OdsRequest request;
	int flag;
	
	public OdsCall(OdsListener listener, OdsRequest request, int flag) {
		this.listener = listener;
		this.request = request;
		this.flag = flag;
	}
	
	public OdsCall(OdsListener listener, OdsRequest request) {
		this.listener = listener;
		this.request = request;
		this.flag = -1;
	}
	
	/**
	 * @return the listener
	 */
	public OdsListener getListener() {
		return listener;
	}
	/**
	 * @param listener the listener to set
	 */
	public void setListener(OdsListener listener) {
		this.listener = listener;
	}
	/**
	 * @return the request
	 */
	public OdsRequest getRequest() {
		return request;
	}
	/**
	 * @param request the request to set
	 */
	public void setRequest(OdsRequest request) {
		this.request = request;
	}
	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

}
