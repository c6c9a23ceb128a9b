/*
 * Wraps android.util.Log under one tag, gated by two config values: a message is written only when
 * its level constant is at or above min_log_level and log_activation is 1 or true. Each call reads
 * TeldatecConfig, so it throws TeldatecPushNotifManagerNotInitializedException if the properties
 * were never loaded.
 */
package com.teldatec.pushnotifs;

class PushLog {

	static void debug(String msg) throws TeldatecPushNotifManagerNotInitializedException  {

		// With Log's constants VERBOSE 2, DEBUG 3, INFO 4 and WARN 5, a min_log_level of 4 drops
		// debug and verbose but keeps info and warn; an absent key reads as 0 and lets every level
		// through.
		if (android.util.Log.DEBUG >= TeldatecConfig.getInstance()
				.getIntProperty("min_log_level")) {
			if (TeldatecConfig.getInstance().getBooleanProperty("log_activation")) {
				android.util.Log.d("TeldatecPushNotifsSDK", msg);
			}
		}
	}
	
	static void warnWithException(String msg, Exception e) throws TeldatecPushNotifManagerNotInitializedException {

		if (android.util.Log.WARN >= TeldatecConfig.getInstance()
				.getIntProperty("min_log_level")) {
			if (TeldatecConfig.getInstance().getBooleanProperty("log_activation")) {
				android.util.Log.w("TeldatecPushNotifsSDK", msg, e);
			}
		}
	}
	

	static void info(String msg) throws TeldatecPushNotifManagerNotInitializedException {

		if (android.util.Log.INFO >= TeldatecConfig.getInstance()
				.getIntProperty("min_log_level")) {
			if (TeldatecConfig.getInstance().getBooleanProperty("log_activation")) {
				android.util.Log.i("TeldatecPushNotifsSDK", msg);
			}
		}
	}

	static void verbose(String msg) throws TeldatecPushNotifManagerNotInitializedException {

		if (android.util.Log.VERBOSE >= TeldatecConfig.getInstance()
				.getIntProperty("min_log_level")) {
			if (TeldatecConfig.getInstance().getBooleanProperty("log_activation")) {
				android.util.Log.v("TeldatecPushNotifsSDK", msg);
			}
		}
	}

	static void warn(String msg) throws TeldatecPushNotifManagerNotInitializedException {

		if (android.util.Log.WARN >= TeldatecConfig.getInstance()
				.getIntProperty("min_log_level")) {
			if (TeldatecConfig.getInstance().getBooleanProperty("log_activation")) {
				android.util.Log.w("TeldatecPushNotifsSDK", msg);
			}
		}
	}

	
}
