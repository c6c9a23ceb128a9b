/*
 * Receives a GCM push the way the device would, by broadcasting the RECEIVE intent. It then runs
 * the IntentServices that start by hand on the test thread and returns the notification posted.
 * The tests check the acks the server recorded, the notification's text and icon, where its tap
 * leads with and without the app already running, that each library notification keeps its own
 * nid, and that a splash launched with a nid extra sends an ack. The server, waitUntil, launch and
 * next come from WithStandIn.
 */
package com.lorvotra.careers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lorvotra.careers.activity.ActualiteActivity;
import com.lorvotra.careers.activity.GDFActivity;
import com.lorvotra.careers.activity.HomeActivity;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.activity.PushActivity;
import com.lorvotra.careers.activity.SplashActivity;
import com.lorvotra.careers.bean.NotificationPush;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Une push reçue, sa notification, et la page qu'elle ouvre.
 */
public class PushTest extends WithStandIn {

	private final Context app = RuntimeEnvironment.getApplication();

	private boolean acked(String nid, String code) {
		// Locks the ack list while scanning it; returns true only when one ack has both this nid
		// and this code.
		synchronized (server.acks) {
			for (Map<String, String> ack : server.acks) {
				if (nid.equals(ack.get("nid")) && code.equals(ack.get("code"))) {
					return true;
				}
			}
			return false;
		}
	}

	/** Fait tourner le service que le dernier démarrage de service vise, comme le système. */
	@SuppressWarnings("unchecked")
	private void runStartedService() throws Exception {
		// getNextStartedService removes the intent it returns, so each call runs the next queued
		// service start.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// An implicit start has no component, so its class is resolved through the package
		// manager.
		Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(started.getComponent() != null
				? started.getComponent().getClassName() : app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		IntentService running = Robolectric.buildIntentService(service, started).create().get();
		// onHandleIntent is protected; it is invoked by reflection so the work runs synchronously
		// here instead of on the service's worker thread.
		java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(running, started);
	}

	/** Reçoit une push GCM et rend sa notification. */
	private Notification receive(String nid, String url) throws Exception {
		return receive(new Intent().putExtra("url", url).putExtra("nid", nid), true);
	}

	/** Reçoit une push GCM de ces extras ; sans le service de l'app, la bibliothèque la notifie elle-même. */
	private Notification receive(Intent extras, boolean appService) throws Exception {
		if (!appService) {
			// Once the app's service component is removed, the push is left to the library's own
			// handling.
			shadowOf(app.getPackageManager()).removeService(new ComponentName(app, MyReceiver.class));
		}
		TeldatecPushNotifManager.getInstance().init(app, "mobile-push");
		TeldatecPushNotifManager.getInstance().register(app);
		// The push is broadcast only after registration has produced a non-empty id.
		waitUntil(() -> TeldatecPushNotifManager.getInstance().getRegistrationId(app).length() > 0);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes get(0) below the notification of this push.
		manager.cancelAll();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "Nouvelle offre").putExtra("message", "Une offre pour vous").putExtras(extras));
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// With the app's service, two service starts are run in turn; without it, only one.
		runStartedService();
		if (appService) {
			runStartedService();
		}
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void receivedPushIsAckedAndNotified() throws Exception {
		Notification notification = receive("nid-501", "gdfc://offre_detail?id=1015");

		// The code "0" must be recorded for this nid on reception.
		assertTrue(acked("nid-501", "0"));
		assertEquals("Nouvelle offre", shadowOf(notification).getContentTitle().toString());
		assertEquals("Une offre pour vous", shadowOf(notification).getContentText().toString());
	}

	@Test
	public void tapWhileRunningOpensThePage() throws Exception {
		Intent tap = shadowOf(receive("nid-502", "gdfc://offre_detail?id=1015").contentIntent).getSavedIntent();
		// Home is launched before the tap, so the app is running when the tap arrives.
		launch(new Intent(app, HomeActivity.class));
		// The tap goes to PushActivity, which then opens the page of the url.
		assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());

		launch(tap);
		Activity page = next();
		assertTrue(page instanceof OffreActivity);
		// The title comes from the server's offer 1015, so the wait also covers that request.
		waitUntil(() -> ((TextView) page.findViewById(R.id.infosText)).getText().toString().equals("Ingénieur réseaux de chaleur"));
	}

	@Test
	public void tapWhileNotRunningStartsThroughTheSplash() throws Exception {
		for (String[] link : new String[][] { { "gdfc://une_detail?id=1003", ActualiteActivity.class.getName() },
				{ "gdfc://checklist", GDFActivity.class.getName() } }) {
			Intent tap = shadowOf(receive("nid-503", link[0]).contentIntent).getSavedIntent();
			// Cleared after receive, as forgetSingletons does before each test, so the tap takes
			// the path through the splash.
			MainActivity.currentContext = null;
			launch(tap);
			assertTrue(next() instanceof SplashActivity);
			Set<String> started = new HashSet<String>();
			waitUntil(() -> {
				// Drains every started activity on each pass, since several may start before the
				// target appears; the second lambda reports what was seen if the wait times out.
				for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					started.add(intent.getComponent().getClassName());
				}
				return started.contains(link[1]);
			}, () -> link[0] + " : " + started);
			// Home is started on the way as well.
			assertTrue(started.contains(HomeActivity.class.getName()));
		}
	}

	@Test
	public void libraryNotificationKeepsAnIconWhenThePushNamesAnUnknownOne() throws Exception {
		// The library path, given an icon name that matches no resource, must still set a small
		// icon.
		assertNotNull(receive(new Intent().putExtra("nid", "nid-505").putExtra("img_small", "no_such_icon"), false).getSmallIcon());
	}

	@Test
	public void eachLibraryNotificationOpensWithItsOwnNid() throws Exception {
		receive(new Intent().putExtra("nid", "nid-506"), false);
		// Two pushes in a row; the second's tap intent must carry its own nid, not the first's.
		Notification second = receive(new Intent().putExtra("nid", "nid-507"), false);
		assertEquals("nid-507", shadowOf(second.contentIntent).getSavedIntent()
				.getStringExtra(TeldatecPushNotifManager.EXTRA_TELDATEC_PUSHNOTIF_NID));
	}

	@Test
	public void aNotificationBuiltFromItsFieldsKeepsItsCampaign() {
		assertEquals("campagne-9", new NotificationPush("Nouvelle offre", "Une offre", "gdfc://checklist", "campagne-9").getIdCampagne());
	}

	@Test
	public void splashLaunchedFromTheLibraryNotificationAcksTheClick() throws Exception {
		// The nid extra is put under its literal name on the launcher intent, and the ack code
		// awaited for the click is "20".
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("EXTRA_TELDATEC_PUSHNOTIF_NID", "nid-504"));
		waitUntil(() -> acked("nid-504", "20"));
	}
}
