/*
 * Stand-in for Google Play services' GoogleCloudMessaging (Google's push service), which no Maven registry serves.
 * It hands out a registration id of its own, kept for this device, and reads a received intent's message type.
 * Only the members the project calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static GoogleCloudMessaging instance;

	private final SharedPreferences store;

	private GoogleCloudMessaging(Context context) {
		store = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/** Registers for the given senders and returns this device's registration id. */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String regId = store.getString("registration_id", null);
		// Kept in preferences and reused without any network call, whereas Google Play services
		// registers with the GCM server over the network.
		if (regId == null) {
			regId = "APA91" + senderIds[0] + "-" + UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("registration_id", regId).commit();
		}
		return regId;
	}

	public synchronized void unregister() throws IOException {
		store.edit().remove("registration_id").commit();
	}

	/** The type of a received message: null unless the intent is a GCM reception. */
	public String getMessageType(Intent intent) {
		if (intent == null || !RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
