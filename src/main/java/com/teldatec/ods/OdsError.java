/*
 * Describes one failed request with a category, a message and a code for HTTP or response-state
 * failures. The public constructors default the type to UNKNOWN and the message to empty text.
 * httpCode is set only by the package-private constructors and otherwise stays 0.
 */
package com.teldatec.ods;

public class OdsError {
	OdsErrorType type;
	String errorMessage;
	int httpCode;
	
	public OdsError(){
		type = OdsErrorType.ErrorType_UNKNOWN;
		errorMessage = "";
	}
	
	public OdsError(String errorMsg) {
		type = OdsErrorType.ErrorType_UNKNOWN;
		errorMessage = errorMsg;
	}
	
	public OdsError(OdsErrorType type) {
		this.type = type;
		this.errorMessage = "";
	}
	
	public OdsError(OdsErrorType type, String errorMsg) {
		this.type = type;
		errorMessage = errorMsg;
	}
	
	OdsError(OdsErrorType type, String errorMsg, int httpCode) {
		this.type = type;
		this.errorMessage = errorMsg;
		this.httpCode = httpCode;
	}
	
	OdsError(OdsErrorType type, int httpCode) {
		this.type = type;
		this.errorMessage = "";
		this.httpCode = httpCode;
	}
	
	public OdsErrorType getType() {
		return type;
	}
	public void setType(OdsErrorType type) {
		this.type = type;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
