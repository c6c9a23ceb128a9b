package com.lorvotra.careers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.singleton.AlertManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Base des tests : lance une fois le stand-in du serveur ODS et de la passerelle de push, démarre les écrans
 * comme le système et attend les réponses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

	/**
	 * Static, so the server is started once per test class and shared by its tests.
	 */
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server starts before any activity of the class asks it for data.
		server = StandInServer.start();
	}

	/** Les singletons de l'application, oubliés avant chaque test. */
	private static final String[] SINGLETONS = { "com.teldatec.ods.OdsManager", "com.teldatec.pushnotifs.TeldatecPushNotifManager",
			"com.lorvotra.careers.singleton.InitParamsManager", "com.lorvotra.careers.singleton.BGManager",
			"com.lorvotra.careers.singleton.FavorisManager", "com.lorvotra.careers.singleton.InterstitielManager",
			"com.lorvotra.careers.singleton.CritereSingleton", "com.lorvotra.careers.singleton.OffreManager",
			"com.lorvotra.careers.singleton.AlertManager", "com.lorvotra.careers.singleton.HistoryManager",
			"com.lorvotra.careers.singleton.ChecklistManager", "com.lorvotra.careers.singleton.ArticleManager",
			"com.lorvotra.careers.singleton.AgendaManager" };

	/** Chaque test démarre comme un nouveau processus de l'application. */
	@Before
	public void forgetSingletons() throws Exception {
		// Only static fields whose type is the singleton class itself are cleared. The next
		// getInstance then builds a fresh one.
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// This static state is not a singleton field, so it is reset by hand.
		MainActivity.currentContext = null;
		AlertManager.displayPopOptin = false;
	}

	/** Fait tourner la boucle principale et son horloge jusqu'à ce que la condition soit vraie (15 s au plus). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(condition, () -> "délai dépassé");
	}

	/** Attend la condition ; en cas d'échec, le message dit ce qui a été vu. */
	public static void waitUntil(Callable<Boolean> condition, Callable<String> seen) throws Exception {
		// The deadline uses the wall clock, 15 s from now.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// This advances the Robolectric clock by 20 ms and runs the main looper tasks that are
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked before the deadline, so if it is true on the last pass the
			// wait still succeeds.
			if (condition.call()) {
				return;
			}
			// seen is called on every pass, not only on failure, so it must have no lasting
			// effect.
			assertTrue(seen.call(), System.currentTimeMillis() < end);
			// Real sleep lets the other threads, such as network and sensors, make progress.
			Thread.sleep(20);
		}
	}

	/** Démarre l'activité que vise l'intent, jusqu'à l'état "resumed". */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The intent must name its component; an implicit intent has none here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create and resume, then makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Retient les requêtes que lance l'ouverture, ferme l'écran ouvert, puis laisse passer leurs réponses :
	 * rend les exceptions que le client ODS a attrapées dans les écouteurs (un écran fermé n'en reçoit aucune).
	 */
	public static List<String> answersAfterClosing(Callable<ActivityController<?>> open) throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are queued instead of run, so their answers come only after the screen is
		// closed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<?> screen = open.call();
		// The executor is reset at once, so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		screen.pause().stop().destroy();
		// The held tasks run off the main thread, as their background work would; join waits for
		// them all.
		Thread answers = new Thread(() -> held.forEach(Runnable::run));
		answers.start();
		answers.join();
		// Results posted to the main looper reach the listeners only once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> caught = new ArrayList<String>();
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ODS")) {
			// The prefix must match the ODS client's log message exactly.
			if (log.msg.startsWith("Exception occured trying to call listener")) {
				// A log item without a throwable is recorded as "null".
				caught.add(String.valueOf(log.throwable));
			}
		}
		return caught;
	}

	/** Attend l'écran suivant qu'une activité démarre et le démarre. */
	public static Activity next() throws Exception {
		// The activity is peeked first, so the wait does not consume it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
