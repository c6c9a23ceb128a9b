/*
 * Failure categories that OdsManager puts on each failed request result.
 */
package com.teldatec.ods;

public enum OdsErrorType {
	ErrorType_UNKNOWN,
	ErrorType_CONNECTIVITY,
	ErrorType_NETWORK,
	ErrorType_APP;
}
