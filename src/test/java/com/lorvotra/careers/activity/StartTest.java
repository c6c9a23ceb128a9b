package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.InitParamsManager;
import com.lorvotra.careers.singleton.PopupMajManager;
import com.teldatec.ods.OdsManager;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends WithStandIn {

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		// The preference file is named by a string resource; the saved launch count and offer
		// count live in it.
		return app.getSharedPreferences(app.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
	}

	/** Démarre l'application par son activité de lancement et rend l'écran où le splash mène. */
	private Activity startApp() throws Exception {
		// The same intent the launcher uses, so the manifest must make the splash the launch
		// activity.
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(splash instanceof SplashActivity);
		// Back must not finish the splash: it ignores back and still moves on to the next screen.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		return next();
	}

	/** Le nombre d'offres de l'accueil, une fois qu'il correspond au motif. */
	private String offerCount(String pattern) throws Exception {
		// Each call launches a new home screen and polls its count until the text matches the
		// pattern.
		TextView count = (TextView) launch(new Intent(app, HomeActivity.class)).findViewById(R.id.nbOffreText);
		waitUntil(() -> count.getText().toString().matches(pattern));
		return count.getText().toString();
	}

	@Test
	public void splashRegistersDownloadsAndLeadsHome() throws Exception {
		Activity home = startApp();

		assertTrue(home instanceof HomeActivity);
		String token = TeldatecPushNotifManager.getInstance().getRegistrationId(app);
		assertTrue(token.length() > 0);
		// The push token must reach the server's push registrations, not only be issued locally.
		waitUntil(() -> server.pushTokens.values().stream().anyMatch(sent -> token.equals(sent.get("token"))));
		assertEquals("https://matching.example/careers", InitParamsManager.getInstance().getInitParams(app).getMatchingEnergyUrl());
		assertEquals(1, AlertManager.getNbLaunch(home));
		ActivityInfo splash = app.getPackageManager().getActivityInfo(new ComponentName(app, SplashActivity.class), 0);
		// The splash is declared noHistory, so back from the following screen never returns to it.
		assertTrue((splash.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
	}

	@Test
	@Config(qualifiers = "fr")
	public void interstitialShowsThenCloseLeadsHome() throws Exception {
		// Under the "fr" qualifier, the first screen after the splash is the interstitial instead
		// of home.
		Activity inter = startApp();

		assertTrue(inter instanceof InterstitielActivity);
		assertNotNull(((ImageView) inter.findViewById(R.id.image_view)).getDrawable());
		assertEquals(0xFF1B3F6B, ((ColorDrawable) ((ImageView) inter.findViewById(R.id.background)).getBackground()).getColor());
		inter.findViewById(R.id.closeButton).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(inter).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void initParamsWithoutMapEndTheirDownload() throws Exception {
		JSONObject params = server.initParams;
		// An empty object has none of the init fields. The download must still end, and the start
		// must still reach home.
		server.initParams = new JSONObject();
		try {
			assertTrue(startApp() instanceof HomeActivity);
			assertFalse(InitParamsManager.getInstance().isDownloading());
		} finally {
			// The server is shared by the tests, so its original parameters are put back even when
			// an assertion fails.
			server.initParams = params;
		}
	}

	@Test
	@Config(qualifiers = "fr")
	public void interstitialLeftByBackLeadsNowhere() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The splash's next screen is built by hand from its intent so that it can be paused,
		// stopped and destroyed below.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<InterstitielActivity> inter = Robolectric.buildActivity(InterstitielActivity.class, shown).setup();
		inter.get().onBackPressed();
		assertTrue(inter.get().isFinishing());
		inter.pause().stop().destroy();
		// The interstitial's timer gets time to fire. Once it has been left by back and destroyed,
		// no screen may start.
		Thread.sleep(3500);
		waitUntil(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "fr")
	public void interstitialImageFollowsItsLinkAndTimerEndsIt() throws Exception {
		Activity inter = startApp();

		inter.findViewById(R.id.image_view).performClick();
		Set<String> started = new HashSet<String>();
		// Every started intent is drained. A set is used because only which screens start is
		// asserted, not their order.
		for (Intent intent; (intent = shadowOf(inter).getNextStartedActivity()) != null;) {
			started.add(intent.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(HomeActivity.class.getName(), OffreActivity.class.getName())), started);

		// A second start shows the interstitial again, and this time its timer alone leads on to
		// home.
		assertTrue(startApp() instanceof InterstitielActivity);
		assertTrue(next() instanceof HomeActivity);
	}

	@Test
	public void homeCountFollowsLanguageAndFallsBackToTheSavedOne() throws Exception {
		// The count is read under the English default, then under a French default, where it must
		// differ.
		String english = offerCount("[0-9]+");
		Locale.setDefault(Locale.FRANCE);
		try {
			assertFalse(offerCount("[0-9]+").equals(english));
		} finally {
			Locale.setDefault(Locale.US);
		}

		// The ODS server URL is pointed at port 1 on loopback, where the count request gets no
		// answer. The home screen must then fall back to the saved count.
		OdsManager.getInstance().init(app);
		Field url = OdsManager.class.getDeclaredField("odsServerUrl");
		url.setAccessible(true);
		url.set(OdsManager.getInstance(), "http://127.0.0.1:1/ods");
		prefs().edit().putInt(app.getString(R.string.saved_totel_offers), 123).commit();
		offerCount("123");
		// With no saved count and no answer, the count shows "-".
		prefs().edit().clear().commit();
		TextView count = (TextView) launch(new Intent(app, HomeActivity.class)).findViewById(R.id.nbOffreText);
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals("-", count.getText().toString());
	}

	@Test
	public void homePausedAndResumedKeepsOneBackground() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		ViewGroup main = (ViewGroup) home.get().findViewById(R.id.mainView);
		int views = main.getChildCount();
		// Each resume must not add another background view, so the child count stays the same
		// through two cycles.
		home.pause().resume().pause().resume();
		assertEquals(views, main.getChildCount());
		Thread.sleep(1500);
		waitUntil(() -> home.get().findViewById(R.id.homeLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void thirdLaunchAsksForNotifications() throws Exception {
		// A saved count of 2 makes this start the third launch, which asks for notifications.
		prefs().edit().putInt(app.getString(R.string.saved_nb_launch), 2).commit();
		Activity home = startApp();

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.pop_optin), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !ask.isShowing());
		assertTrue(AlertManager.isOptin(home));
		String token = TeldatecPushNotifManager.getInstance().getRegistrationId(app);
		waitUntil(() -> server.odsTokens.values().stream().anyMatch(sent -> token.equals(sent.get("token"))));
	}

	@Test
	public void newerVersionShowsTheUpdatePopup() throws Exception {
		// The popup treats this announced version as newer. The finally block puts back "1.0",
		// which shows no popup.
		server.initParams.put("newAndroidVersion", "1.2");
		try {
			AlertDialog popup = updatePopup();
			popup.findViewById(R.id.laterButton).performClick();
			assertFalse(popup.isShowing());

			popup = updatePopup();
			popup.findViewById(R.id.updateButton).performClick();
			assertEquals("market://details?id=com.lorvotra.careers",
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

			popup = updatePopup();
			popup.findViewById(R.id.closeButton).performClick();
			assertFalse(popup.isShowing());
			// Unlike "later", closing the popup stops it from being shown again.
			assertFalse(PopupMajManager.displayMAJPop(MainActivity.currentContext));
		} finally {
			server.initParams.put("newAndroidVersion", "1.0");
		}
	}

	private AlertDialog updatePopup() throws Exception {
		// Clearing the launch count keeps every start away from the third launch, so the latest
		// dialog is the update popup and not the notification question.
		prefs().edit().remove(app.getString(R.string.saved_nb_launch)).commit();
		startApp();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void menuOpensClosesAndLeadsToSections() throws Exception {
		Activity home = launch(new Intent(app, HomeActivity.class));
		View menu = home.findViewById(R.id.menuView);
		home.findViewById(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		home.findViewById(R.id.menuButton).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		home.findViewById(R.id.offreLayout).performClick();
		assertEquals(OffreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.alerteButton).performClick();
		assertEquals(AlertesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.homeButton).performClick();
		// The home button on the home screen starts nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
