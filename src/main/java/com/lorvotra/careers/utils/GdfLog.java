/*
 * Level-filtered logging under the fixed tag GDF, gated by the GdfConfig singleton. Each method
 * compares its Android level constant with min_log_level and also needs log_activation to read 1
 * or true. GdfConfig.init must have run first; otherwise the GdfConfigNotInitialized is caught and
 * printed, and nothing is logged. A missing min_log_level reads as 0, so every level passes. A
 * missing log_activation reads as false, so nothing is logged.
 */
package com.lorvotra.careers.utils;

import android.util.Log;

public class GdfLog {
	
	private final static String tag = "GDF";

	/**
	 * Log.d pour loger l'obvious !
	 * @param msg message à encadrer
	 */
	public static void obvious(String msg) {
		try {
			// Example: with min_log_level 4, DEBUG (3) fails this test while INFO (4) and ERROR
			// (6) pass; a higher threshold silences more levels.
			if (Log.DEBUG >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.d(tag, "*********************************\n" + msg + "\n*********************************");
			}
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

	public static void d(String msg) {
		try {
			if (Log.DEBUG >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.d(tag, msg);
			}
		} catch (GdfConfigNotInitialized e) {
			Log.d(tag, "debu errorg");
			e.printStackTrace();
		}
	}

	public static void i(String msg) {
		try {

			if (Log.INFO >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.i(tag, msg);
			}
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

	public static void e(String msg) {
		try {
			if (Log.ERROR >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.e(tag, msg);
			}	
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

	public static void v(String msg) {
		try {
			if (Log.VERBOSE >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL)
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.v(tag, msg);
			}
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

	public static void w(String msg) {
		try {
			if (Log.WARN >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.w(tag, msg);
			}
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}
	
	public static String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}
	
	public static void w(String msg, Exception e) {
		try {
			if (Log.WARN >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				Log.w(tag, msg, e);
			}
		} catch (GdfConfigNotInitialized e2) {
			// Prints both traces, so the exception meant for the log is not lost when the config
			// is unavailable.
			e2.printStackTrace();
			e.printStackTrace();
		}
	}
	
	public static boolean canLogDebug() {

		// Uses the same test as the logging methods, so callers can skip building debug messages;
		// returns false when the config is not initialized.
		try {
			if (Log.DEBUG >= GdfConfig.getInstance().getPropInt(GdfConfig.MIN_LOG_LEVEL) 
					&& GdfConfig.getInstance().getPropBool(GdfConfig.LOG_ACTIVATON)) {
				return true;
			}
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
		return false;
	}
}
