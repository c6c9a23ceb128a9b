/*
 * Stand-in for the Flurry analytics SDK, which no Maven registry serves: each session call and event is kept in
 * memory and logged. Only the members the project calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final List<String> events = new ArrayList<String>();
	private static int sessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
		Log.d("Flurry", "session start (" + sessions + ")");
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
		Log.d("Flurry", "session end (" + sessions + ")");
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		String event = parameters == null ? eventId : eventId + " " + parameters;
		// Kept in memory only, whereas Flurry sends events to its servers.
		events.add(event);
		Log.d("Flurry", event);
	}

}
