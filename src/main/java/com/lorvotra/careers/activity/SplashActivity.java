/*
 * Shows the splash logo and gets the app ready before handing off: it registers for push
 * notifications, syncs the alert opt-in with the push token, starts the init-params and
 * interstitial downloads, and clears every stored search criterion. Leaving is gated by three
 * flags: canContinue is set when the minimum wait ends, and initParamReady and interstitielReady
 * are set by the two download callbacks. Once all three are true, goNextActivity runs. If a
 * download is still pending when the minimum wait ends, a second timer forces the exit after a
 * further delay. goNextActivity cancels the timer, detaches both listeners, and opens the push
 * action, the interstitial or the home screen.
 */
package com.lorvotra.careers.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.singleton.InitParamsManager;
import com.lorvotra.careers.singleton.InterstitielManager;
import com.lorvotra.careers.singleton.PopupMajManager;
import com.lorvotra.careers.singleton.RemoteActionController;
import com.lorvotra.careers.utils.GdfConfig;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsManager;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash activity
 */
public class SplashActivity extends MainActivity implements InitParamsManager.InitParamsListener, InterstitielManager.InterstitielManagerListener {

	/**
	 * The minimum time
	 */
	private final int WAIT_MIN = 2000;
	/**
	 * The maximum time
	 */
	private final int WAIT_MAX = 8000;

	/**
	 * The logo of splash
	 */
	private LinearLayout logoLayout;
	/**
	 * Used to decide if we can continue
	 */
	private boolean canContinue;
	/**
	 * Used to decide if we can continue
	 */
	private boolean initParamReady;
	/**
	 * Used to decide if we can continue
	 */
	private boolean interstitielReady;
	/**
	 * The timer task
	 */
	private TimerTask startTimerTask;
	/**
	 * The timer
	 */
	private Timer startTimer;

	/**
	 * The notification object
	 */
	private NotificationPush notif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bundle extra from push
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Left null unless the launch intent carries a "notif" extra; a non-null value sends
			// goNextActivity down the push path.
			notif = (NotificationPush) getIntent().getExtras().getSerializable("notif");
		}

		// PUSH ACTIVE
		TeldatecPushNotifManager.getInstance().init(this, OdsManager.getInstance().getId(this));
		TeldatecPushNotifManager.getInstance().register(this);
		String registrationId = TeldatecPushNotifManager.getInstance().getRegistrationId(this);
		// The opt-in state is synced only when a non-empty registration token exists; registration
		// or unregistration follows the stored opt-in choice.
		if (registrationId != null && registrationId.length() > 0) {
			GdfLog.d("token " + registrationId);
			if (AlertManager.isOptin(this)) {
				AlertManager.registerODS(this, registrationId);
			} else {
				AlertManager.unregisterODS(this, registrationId);
			}
		}

		// If id in intent, do stat.
		String nid = getIntent().getStringExtra("EXTRA_TELDATEC_PUSHNOTIF_NID");
		// An acknowledgement is sent asynchronously only when the intent carries a non-empty
		// notification id.
		if (nid != null && nid.length() > 0) {
			// Send ack
			TeldatecPushNotifManager.getInstance().sendPngvAckAsync(this, nid, "20");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs an analytics event each time the splash becomes visible.
		FlurryAgent.logEvent("/splash");
	}

	@Override
	protected void setupView() {
		super.setupView();
		GdfConfig.getInstance().init(this);

		navigationView.setVisibility(View.INVISIBLE);

		// Xml
		View splashView = LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
		splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(splashView);
		// Image
		background.setImageDrawable(getResources().getDrawable(R.drawable.fond_splash));

		// Logo
		logoLayout = (LinearLayout) findViewById(R.id.logoLayout);

		// On tablets the menu view is removed from layout.
		if (isTabletDevice(this)) {
			menuView.setVisibility(View.GONE);
		}

		// Inits
		init();
	}

	protected void init() {
		// For each signing certificate of the package, a SHA digest is Base64-encoded and logged;
		// any exception is logged and swallowed so the rest of init still runs.
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo("com.lorvotra.careers", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				GdfLog.d("hash key " + hashKey);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			GdfLog.d("name not found " + e1.toString());
		} catch (NoSuchAlgorithmException e) {
			GdfLog.d("no such an algorithm " + e.toString());
		} catch (Exception e) {
			GdfLog.d("exception " + e.toString());
		}

		// Download paramètre initialisation
		InitParamsManager.getInstance().getInitParams(this);
		InitParamsManager.getInstance().downloadInitParams(this);
		// The listener is set after the download has been started; goNextActivity clears it again
		// with setListener(null).
		InitParamsManager.getInstance().setListener(this);

		// Download Interstitiel
		InterstitielManager.getInstance().getInterstitiel(this);
		InterstitielManager.getInstance().downloadInterstitiel(this);
		InterstitielManager.getInstance().setListener(this);

		// Initialisation langue et critères
		CritereSingleton.getInstance().initialiseLangue();
		// Empties the keywords, then deselects all seven criteria lists so no earlier search
		// selection carries over.
		CritereSingleton.getInstance().setKeywords("");

		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getContratList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getFormationList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getExperienceList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getDomaineList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneGeoList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneRegionList());
		CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneAutreList());

		// Animation de fondu
		Animation animationFadeIn = new AlphaAnimation(0, 1);
		// Fades the logo from fully transparent to opaque over 1.5 seconds.
		animationFadeIn.setDuration(1500);
		logoLayout.startAnimation(animationFadeIn);

		// Lancement du splash screen
		startTimer = new Timer();
		// Runs on the Timer's background thread, so goNextActivity reached through a timer also
		// runs off the UI thread.
		startTimerTask = new TimerTask() {
			@Override
			public void run() {
				canContinue = true;
				// Example: when the params have arrived but the interstitial has not, the old
				// timer is replaced by one that exits after 8000 ms more; an earlier
				// onInterstielFinish exits sooner because canContinue is already true.
				if (!initParamReady || !interstitielReady) {
					startTimer.cancel();
					startTimer = new Timer();
					startTimerTask = new TimerTask() {
						@Override
						public void run() {
							goNextActivity();
						}
					};
					startTimer.schedule(startTimerTask, WAIT_MAX);
				} else {
					goNextActivity();
				}
			}
		};
		startTimer.schedule(startTimerTask, WAIT_MIN);
	}

	/**
	 * Navigate to next page
	 */
	private void goNextActivity() {

		// Launch counter: below NB_LAUNCH_BEFORE_POP it only increments. At exactly that value,
		// and only when not opted in, it moves one past it and raises the opt-in popup flag.
		// Example with a limit of 3: counts 0, 1 and 2 become 1, 2 and 3; at 3 without opt-in it
		// becomes 4 with the flag set, and it stays at 4 afterwards.
		if (AlertManager.getNbLaunch(this) < AlertManager.NB_LAUNCH_BEFORE_POP) {
			AlertManager.setNbLaunch(this, AlertManager.getNbLaunch(this) + 1);
		} else if (AlertManager.getNbLaunch(this) == AlertManager.NB_LAUNCH_BEFORE_POP && !AlertManager.isOptin(this)) {
			AlertManager.setNbLaunch(this, AlertManager.getNbLaunch(this) + 1);
			AlertManager.displayPopOptin = true;
		}

		// Stops any pending timer and detaches both listeners, so later download callbacks can no
		// longer trigger navigation.
		startTimer.cancel();
		InitParamsManager.getInstance().setListener(null);
		InterstitielManager.getInstance().setListener(null);

		if (notif != null) {
			// Home is started first, then the notification's action is executed on top of it.
			startActivity(new Intent(this, HomeActivity.class));
			RemoteActionController.executePushNotification(notif, this);
		} else {
			Intent mainActivityIntent;
			// The interstitial screen is shown only when a cached interstitial exists and reports
			// itself valid.
			if ((InterstitielManager.getInstance().getInterstitiel(this) != null) && InterstitielManager.getInstance().getInterstitiel(this).isValid()) {
				mainActivityIntent = new Intent(this, InterstitielActivity.class);
			} else {
				mainActivityIntent = new Intent(this, HomeActivity.class);
			}

			// Should we display the update pop up ?
			if (PopupMajManager.displayMAJPop(this)) {
				mainActivityIntent.putExtra("displayMAJPop", true);
			}

			startActivity(mainActivityIntent);
		}

	}

	/**
	 * Empty body, so the splash ignores the back button.
	 */
	@Override
	public void onBackPressed() {
		// No back
	}

	/**
	 * Triggered when params are downloaded
	 */
	@Override
	public void onFinish() {
		// Navigates at once only when the minimum wait has passed and the interstitial is ready
		// too; otherwise the timer or the other callback finishes the hand-off.
		initParamReady = true;
		if (canContinue && interstitielReady) {
			goNextActivity();
		}
	}

	/**
	 * Triggered when interstitial is downloaded
	 */
	@Override
	public void onInterstielFinish() {
		// Mirrors onFinish, with the roles of the two ready flags swapped.
		interstitielReady = true;
		if (canContinue && initParamReady) {
			goNextActivity();
		}
	}

}
