/*
 * Runs GCM registration off the UI thread. doInBackground registers with the sender id from
 * TeldatecConfig, saves the registration id with the extras, sends it to the push backend and
 * returns a PushResult. onPostExecute then runs on the UI thread and reports to the manager's
 * register listener, if one is set: success with the id, or failure with the exception message.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Map;

/**
 * Enregistre l'appareil auprès de GCM, sauvegarde le token obtenu et l'envoie au serveur de push.
 */
class RegisterTask extends AsyncTask<Void, Void, TeldatecPushNotifManager.PushResult> {

	private TeldatecPushNotifManager manager;
	private Context context;
	private Map<String, String> extras;

	RegisterTask(TeldatecPushNotifManager manager, Context context, Map<String, String> extras) {
		this.manager = manager;
		// The application context keeps the task from holding an activity while it runs in the
		// background.
		this.context = context.getApplicationContext();
		this.extras = extras;
	}

	@Override
	protected TeldatecPushNotifManager.PushResult doInBackground(Void... params) {
		try {
			String regId = GoogleCloudMessaging.getInstance(context).register(TeldatecConfig.getInstance().getSenderId());
			PushLog.info("Device registered, registration ID=" + regId);
			// The id is saved before it is sent to the backend. An IOException from register skips
			// both steps.
			manager.saveRegistration(context, regId, extras);
			manager.sendRegistrationIdToBackend(regId, extras, context);
			return manager.new PushResult(true, regId, null);
		} catch (IOException e) {
			PushLog.warnWithException("Echec de l'enregistrement GCM", e);
			// On failure the message slot of PushResult carries the exception text instead of a
			// registration id.
			return manager.new PushResult(false, e.getMessage(), null);
		}
	}

	@Override
	protected void onPostExecute(TeldatecPushNotifManager.PushResult result) {
		TeldatecPushRegisterListener listener = manager.getRegisterListener();
		if (listener != null) {
			if (result.isSuccess()) {
				listener.onRegisterSuccess(result.getMessage());
			} else {
				listener.onRegisterFailure(result.getMessage());
			}
		}
	}
}
