package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * Envoie en tâche de fond un formulaire au serveur de push (token, acquittement).
 */
class StoreRegistrationTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String url;
	private Map<String, String> params;

	StoreRegistrationTask(Context context, String url, Map<String, String> params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// postSync blocks, so it runs here off the UI thread, and its result is discarded.
		TeldatecPushNotifManager.postSync(context, url, params);
		return null;
	}
}
