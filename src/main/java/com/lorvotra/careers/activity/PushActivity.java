package com.lorvotra.careers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.singleton.RemoteActionController;

/**
 * Cible d'une notification push : ouvre la page de son url dans l'application lancée,
 * sinon démarre l'application par le splash, qui ouvrira la page ensuite.
 */
public class PushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null if the intent lacks the extra. It is passed on unchanged.
		NotificationPush notif = (NotificationPush) getIntent().getSerializableExtra("notif");
		// currentContext outlives its activity, hence the isFinishing check.
		if (MainActivity.currentContext != null && !MainActivity.currentContext.isFinishing()) {
			RemoteActionController.executePushNotification(notif, MainActivity.currentContext);
		} else {
			Intent splash = new Intent(this, SplashActivity.class);
			splash.putExtra("notif", notif);
			startActivity(splash);
		}
		// Finished in both cases, as this activity has no screen of its own.
		finish();
	}
}
