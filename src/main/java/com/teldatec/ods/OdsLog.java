/*
 * Wraps Android Log under one fixed tag. A message is written only when the config property
 * log_activation is true and the method's level is at or above min_log_level. Both properties are
 * read again on every call, so config changes apply at once. If OdsConfig is not initialized, the
 * check throws OdsConfigNotInitialized. The message is then dropped and that exception's stack
 * trace is printed instead.
 */
package com.teldatec.ods;

import android.util.Log;

class OdsLog {
	private final static String tag = "ODS";
	
	static void obvious(String message) {
		try {
			// Android levels run VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. For example, with
			// min_log_level 4, d and v are suppressed while i, w and e are written.
			if (Log.DEBUG >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
				Log.d(tag, "*********************************\n" + message + "\n*********************************");
			}
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}
	
	static void d(String message) {
		try {
			if (Log.DEBUG >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
				Log.d(tag, message);
			}
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

    static void i(String message) {
        try {
            if (Log.INFO >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
                Log.i(tag, message);
            }
        } catch (OdsConfigNotInitialized e) {
            e.printStackTrace();
        }
    }

    static void e(String message) {
        try {
            if (Log.ERROR >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
                Log.e(tag, message);
            }
        } catch (OdsConfigNotInitialized e) {
            e.printStackTrace();
        }
    }
	
	static void v(String message) {
		try {
			if (Log.VERBOSE >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")) {
				Log.v(tag, message);
			}
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}
	
	static void w(String message) {
		try {
			if (Log.WARN >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
				Log.w(tag, message);
			}
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats an exception's stack trace as text and does not check the logging config.
	 */
	static String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}
	
	static void w(String message, Exception e) {
		try {
			if (Log.WARN >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")){
				Log.w(tag, message, e);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
			// When config is missing, the caller's exception is printed too, so its trace is not
			// lost with the message.
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same test as d, so callers can skip building expensive debug text. It answers false
	 * when config is not initialized.
	 */
	static boolean canLogDebug() {
		try {
			if (Log.DEBUG >= OdsConfig.getInstance().getPropInt("min_log_level") && OdsConfig.getInstance().getPropBool("log_activation")) {
				return true;
			} else {
				return false;
			}
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
			
			return false;
		}
	}
}
