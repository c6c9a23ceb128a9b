package com.lorvotra.careers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Lanceur de l'application (pas un test) : démarre le stand-in du serveur, l'activité de lancement trouvée par le
 * gestionnaire de paquets, laisse le splash mener à l'écran suivant et affiche cet écran.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends WithStandIn {

	@Test
	public void start() throws Exception {
		// This is the launch intent the system would use for the app icon.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(launcher);
		System.out.println("Lancé : " + splash.getClass().getName());
		// The splash starts the next screen; it is launched here because Robolectric does not
		// start it.
		Activity screen = next();
		// Real time lets background threads answer. The single waitUntil pass then runs their
		// results on the main looper for 20 ms.
		Thread.sleep(1500);
		waitUntil(() -> true);
		System.out.println("Écran : " + screen.getClass().getName());
		// The screen must have a pageTitle view.
		System.out.println("Titre : " + ((TextView) screen.findViewById(R.id.pageTitle)).getText());
		print(screen.findViewById(R.id.content), "  ");
	}

	/** Affiche les textes visibles d'une vue et de ses enfants. */
	private static void print(View view, String indent) {
		// Both GONE and INVISIBLE views are skipped, along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so that only visible wording is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent stays the same, so the output is a flat list in layout order.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
