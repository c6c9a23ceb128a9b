package com.teldatec.ods;

/**
 * <p>
 * Holds the result of a request: the response, the error, the listener and a flag.
 * </p>
 *
 * @see OdsResponse
 * @see OdsError
 * @see OdsListener
 */
 
public class RequestResult {
	
	/** The response. */
	OdsResponse response;
	
	/** The error. */
	OdsError error;
	
	/** The listener. */
	OdsListener listener;
	
	/** The flag. */
	int flag;

	/**
	 * Instantiates a new request result.
	 *
	 * @param response the response
	 * @param error the error
	 * @param listener the listener
	 * @param flag the flag
	 */
	public RequestResult(OdsResponse response, OdsError error,
			OdsListener listener, int flag) {
		// All four values are stored as given, with no null check. Response and error are not
		// checked against each other, and the meaning of flag is left to the code that reads it.
		super();
		this.response = response;
		this.error = error;
		this.listener = listener;
		this.flag = flag;
	}
	
	/**
	 * Gets the response.
	 *
	 * @return the response
	 */
	public OdsResponse getResponse() {
		return response;
	}
	
	/**
	 * Sets the response.
	 *
	 * @param response the new response
	 */
	public void setResponse(OdsResponse response) {
		this.response = response;
	}
	
	/**
	 * Gets the error.
	 *
	 * @return the error
	 */
	public OdsError getError() {
		return error;
	}
	
	/**
	 * Sets the error.
	 *
	 * @param error the new error
	 */
	public void setError(OdsError error) {
		this.error = error;
	}
	
	/**
	 * Gets the listener.
	 *
	 * @return the listener
	 */
	public OdsListener getListener() {
		return listener;
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(OdsListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Gets the flag.
	 *
	 * @return the flag
	 */
	public int getFlag() {
		// Returns the plain int as set, with no range check.
		return flag;
	}
	
	/**
	 * Sets the flag.
	 *
	 * @param flag the new flag
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	

}
