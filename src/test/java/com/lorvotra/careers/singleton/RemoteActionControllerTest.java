/*
 * Passes each address through RemoteActionController as a push notification and turns the intent
 * it starts into a short string, so that one table can pair every address with its expected
 * result. route returns "rien" when nothing is started. For an intent without a component it
 * returns the action and data. Otherwise it returns the class's simple name followed by its extras
 * sorted by key.
 */
package com.lorvotra.careers.singleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.activity.HomeActivity;
import com.lorvotra.careers.bean.NotificationPush;

import java.util.HashSet;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Chaque type de page gdfc:// ouvre son écran avec ses paramètres ; toute autre adresse ouvre le navigateur.
 */
public class RemoteActionControllerTest extends WithStandIn {

	/** L'écran et les extras que l'adresse fait ouvrir, écrits "Classe {clé=valeur}". */
	private String route(Activity from, String url) {
		// The title and message are fixed text, so the url is the only input that varies between
		// routes.
		RemoteActionController.executePushNotification(new NotificationPush("titre", "message", url, null), from);
		// getNextStartedActivity returns null when the address started nothing, as happens for the
		// launch address.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return "rien";
		}
		// An intent with no component is identified by its action and data, as the store and plain
		// web addresses are.
		if (intent.getComponent() == null) {
			return intent.getAction() + " " + intent.getDataString();
		}
		// A TreeMap orders the extras by key so the string does not depend on the bundle's
		// iteration order. A missing bundle gives {}.
		TreeMap<String, Object> extras = new TreeMap<String, Object>();
		Bundle bundle = intent.getExtras();
		for (String key : bundle == null ? new HashSet<String>() : bundle.keySet()) {
			extras.put(key, bundle.get(key));
		}
		// The regex strips everything up to the last dot, leaving the simple class name.
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extras;
	}

	@Test
	public void everyPageTypeOpensItsScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity home = launch(new Intent(app, HomeActivity.class));
		// The webview url extra keeps its percent-encoding exactly as received. The store address
		// becomes a market view intent that carries the app id.
		String[][] routes = {
				{ "gdfc://launch", "rien" },
				{ "gdfc://offre", "OffreActivity {}" },
				{ "gdfc://offre_detail?id=1015", "OffreActivity {idOffre=1015}" },
				{ "gdfc://alertes", "AlertesActivity {}" },
				{ "gdfc://alerte_result?id=20261210101010", "AlertesActivity {idAlerte=20261210101010}" },
				{ "gdfc://actualites", "ActualiteActivity {}" },
				{ "gdfc://une", "ActualiteActivity {rubric=1}" },
				{ "gdfc://une_detail?id=1003", "ActualiteActivity {idDetailActu=1003, rubric=1}" },
				{ "gdfc://agenda", "ActualiteActivity {rubric=2}" },
				{ "gdfc://agenda_month?id=202511", "ActualiteActivity {idMois=202511, rubric=2}" },
				{ "gdfc://agenda_detail?id=310008", "ActualiteActivity {idAgenda=310008, rubric=2}" },
				{ "gdfc://emag", "ActualiteActivity {rubric=3}" },
				{ "gdfc://follow_us", "ActualiteActivity {rubric=4}" },
				{ "gdfc://suez", "GDFActivity {}" },
				{ "gdfc://activites", "GDFActivity {rubric=1}" },
				{ "gdfc://join", "GDFActivity {rubric=2}" },
				{ "gdfc://values", "GDFActivity {rubric=3}" },
				{ "gdfc://portraits", "GDFActivity {rubric=4}" },
				{ "gdfc://checklist", "GDFActivity {rubric=5}" },
				{ "gdfc://recrutement", "GDFActivity {rubric=6}" },
				{ "gdfc://conseils", "GDFActivity {rubric=7}" },
				{ "gdfc://live", "LiveActivity {}" },
				{ "gdfc://webview?url=https%3A%2F%2Fcareers.example%2Fa%3Fb%3D1", "WebviewActivity {url=https%3A%2F%2Fcareers.example%2Fa%3Fb%3D1}" },
				{ "gdfc://store?appid=com.lorvotra.careers", "android.intent.action.VIEW market://details?id=com.lorvotra.careers" },
				{ "https://careers.example/offres", "android.intent.action.VIEW https://careers.example/offres" } };
		for (String[] route : routes) {
			// The address is used as the assertion message, so a failure names the route that
			// broke.
			assertEquals(route[0], route[1], route(home, route[0]));
		}
	}
}
