/*
 * Unregisters the device from GCM in the background. The saved registration is cleared only when
 * that call returns without error. An IOException is logged and leaves the stored registration in
 * place, and nothing is reported back.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Désenregistre l'appareil auprès de GCM et efface le token sauvegardé.
 */
class UnregisterTask extends AsyncTask<Void, Void, Void> {

	private TeldatecPushNotifManager manager;
	private Context context;

	UnregisterTask(TeldatecPushNotifManager manager, Context context) {
		this.manager = manager;
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			GoogleCloudMessaging.getInstance(context).unregister();
			manager.clearRegistration(context);
		} catch (IOException e) {
			PushLog.warnWithException("Echec du désenregistrement GCM", e);
		}
		return null;
	}
}
