/*
 * Unchecked exception thrown by the TeldatecConfig getters when the properties were never loaded,
 * so callers need not declare or catch it.
 */
package com.teldatec.pushnotifs;

public class TeldatecPushNotifManagerNotInitializedException extends
		RuntimeException {

	public TeldatecPushNotifManagerNotInitializedException(String detailMessage) {
		super(detailMessage);

	}

	public TeldatecPushNotifManagerNotInitializedException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);

	}

	public TeldatecPushNotifManagerNotInitializedException(Throwable throwable) {
		super(throwable);

	}

}
