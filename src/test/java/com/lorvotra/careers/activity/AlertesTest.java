package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Alertes : création depuis les résultats, recherches push, alertes e-mail, ouverture par id ; fichiers des alertes,
 * fusion avec le serveur et validations du formulaire. Le stand-in garde les alertes de chaque appareil pour toute
 * la série : chaque test ne regarde que les alertes qu'il a nommées.
 * Nombres d'offres (offers.json) : FR et IDF ou ES 4 ; FR "eau" 15 ; FR "énergie" 10 ; EN "water" 10 ; EN 16.
 */
public class AlertesTest extends WithStandIn {

	/**
	 * Criteria JSON with two locations joined by ';'. The search form shows them as
	 * "Île-de-France, Espagne".
	 */
	private static final String IDF_ES = "{\"langue\":\"FR\",\"localisation\":\"IDF;ES\"}";
	/**
	 * Static and only incremented, so each push search gets a fresh 14-digit phone id for the
	 * whole run. Searches subscribed by earlier tests are never overwritten.
	 */
	private static long lastPhoneId = 20200101000000L;

	private final Context app = RuntimeEnvironment.getApplication();

	/** Tâche 1 : le bouton d'alerte des résultats ouvre le formulaire prérempli ; e-mail, push ou les deux s'abonnent. */
	@Test
	public void alertButtonOfResultsSubscribesMailPushOrBoth() throws Exception {
		// The saved email must prefill the form, then be replaced by the last address submitted.
		prefs().edit().putString(app.getString(R.string.saved_email), "avant@example.com").commit();
		Activity results = results();
		results.findViewById(R.id.alertButton).performClick();
		Date today = new Date(); // le mois est écrit dans la langue où l'écran a été chargé la première fois
		// The default name is the template, the day, a month word and the year. The month is
		// matched as \S+ because its language depends on the first load.
		assertTrue(text(results, R.id.nameEditText).matches(app.getString(R.string.offre_resultat_push_titre_tmp) + " "
				+ new SimpleDateFormat("dd").format(today) + " \\S+ " + new SimpleDateFormat("yyyy").format(today)));
		assertEquals("avant@example.com", text(results, R.id.mailEditText));

		// Each row holds a name, a mail and a push flag (a non-empty third field). The mail-only
		// alert must create no server push search.
		for (String[] alert : new String[][] { { "Par mail", "marie@example.com", "" }, { "Par push", "", "push" }, { "Les deux", "marie@example.com", "push" } }) {
			Thread.sleep(1000); // l'id téléphone d'une recherche push est à la seconde
			fill(results, alert[0], alert[1], alert[2].length() > 0);
			results.findViewById(R.id.saveButton).performClick();
			waitUntil(() -> app.getString(R.string.offre_resultat_push_add).equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the next round's wait cannot match this toast.
			ShadowToast.reset();
			// A successful save closes the form, so the button reopens it for the next round.
			assertFalse(results.findViewById(R.id.nameEditText).isShown());
			results.findViewById(R.id.alertButton).performClick();
		}

		Map<String, JSONObject> searches = serverSearches();
		// Searches made from the results use the device language, which is EN here.
		assertEquals("EN", searches.get("Par push").getJSONObject("criteres").getString("langue"));
		assertTrue(searches.containsKey("Les deux") && !searches.containsKey("Par mail"));
		List<String> mailIds = new ArrayList<String>();
		for (Alert mail : AlertManager.getInstance().getAllEmailAlert(app)) {
			mailIds.add(mail.getIdAlerteMail());
			assertEquals("marie@example.com", mail.getEmail());
		}
		// Two of the three alerts have an email.
		assertEquals(2, mailIds.size());
		// The mail ids go as the request list. The server answers one state per id, and each must
		// be active.
		JSONArray states = (JSONArray) ask("/gdf/checkMailAlert", null, mailIds).getData();
		for (int i = 0; i < states.length(); i++) {
			assertEquals(1, states.getJSONObject(i).getInt("active"));
		}
		assertEquals("marie@example.com", prefs().getString(app.getString(R.string.saved_email), null));
	}

	/** Le formulaire refuse un nom vide, un e-mail invalide, ni e-mail ni push : son message, rien d'abonné. */
	@Test
	public void alertFormRefusesEmptyNameBadMailAndNoChannel() throws Exception {
		Activity results = results();
		results.findViewById(R.id.alertButton).performClick();
		// Each step clears the previous error and introduces the next one: empty name, then bad
		// mail with push on, then no mail with push off.
		results.findViewById(R.id.delNameButton).performClick();
		refused(results, R.string.offre_resultat_push_error_nom);
		fill(results, "Refusée", "marie@example", true);
		refused(results, R.string.offre_resultat_push_invalid_email);
		results.findViewById(R.id.delEmailButton).performClick();
		// fill left push checked, so this click turns it off, leaving neither channel.
		results.findViewById(R.id.switchButton).performClick();
		refused(results, R.string.offre_resultat_push_error_email);

		assertFalse(serverSearches().containsKey("Refusée"));
		assertTrue(AlertManager.getInstance().getAllPushAlert(app).isEmpty() && AlertManager.getInstance().getAllEmailAlert(app).isEmpty());
		assertFalse(AlertManager.isOptin(results));
	}

	/** Tâche 2 : l'entrée Alertes du menu montre les recherches push du serveur ; résultats, compte, push coupé et remis, suppression. */
	@Test
	public void menuShowsServerPushSearchesThatOpenSwitchAndDelete() throws Exception {
		// Subscribed only on the server, so the menu list must come from the server check.
		pushSearch("IDF et Espagne", "criteres", IDF_ES);
		pushSearch("Eau", "keywords", "eau", "langue", "FR");
		pushSearch("Énergie", "keywords", "énergie", "langue", "FR");
		Activity home = launch(new Intent(app, HomeActivity.class));
		home.findViewById(R.id.menuButton).performClick();
		home.findViewById(R.id.alerteButton).performClick();
		Activity alertes = next();
		assertTrue(alertes instanceof AlertesActivity);

		tap(row(alertes, R.id.pushList, "IDF et Espagne").findViewById(R.id.itemLayout));
		assertEquals("4", resultCount(alertes));
		alertes.onBackPressed();
		// The row count appears once the results have loaded and back returns to the list.
		waitUntil(() -> "4 offres".equals(rowText(alertes, R.id.pushList, "IDF et Espagne")));
		assertEquals("15 offres", rowText(alertes, R.id.pushList, "Eau"));

		row(alertes, R.id.pushList, "Eau").findViewById(R.id.alertButton).performClick();
		// Switching push off removes the search from the server, and switching it on again
		// restores it with the same keywords.
		row(alertes, R.id.pushList, "Eau").findViewById(R.id.switchButton).performClick();
		assertFalse(serverSearches().containsKey("Eau"));
		row(alertes, R.id.pushList, "Eau").findViewById(R.id.switchButton).performClick();
		assertEquals("eau", serverSearches().get("Eau").getString("keywords"));

		// Delete mode: rows are selected by tapping, and validation deletes only those. The list
		// must then match the server exactly.
		alertes.findViewById(R.id.delButton).performClick();
		tap(row(alertes, R.id.pushList, "Eau").findViewById(R.id.itemLayout));
		tap(row(alertes, R.id.pushList, "Énergie").findViewById(R.id.itemLayout));
		alertes.findViewById(R.id.validButton).performClick();
		waitUntil(() -> app.getString(R.string.offre_resultat_push_del).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, JSONObject> searches = serverSearches();
		assertTrue(searches.containsKey("IDF et Espagne") && !searches.containsKey("Eau") && !searches.containsKey("Énergie"));
		assertEquals(searches.keySet(), shown(alertes, R.id.pushList));
	}

	/** Tâche 3 : "modifier" ouvre les critères ou les mots clés de la recherche ; "Sauver et voir" la remplace sur le serveur. */
	@Test
	public void modifierFillsTheSearchAndSauverEtVoirReplacesIt() throws Exception {
		pushSearch("IDF et Espagne", "criteres", IDF_ES);
		pushSearch("Eau", "keywords", "eau", "langue", "FR");
		// Kept to prove that saving replaces the search under a new server id instead of editing
		// it.
		String oldId = serverSearches().get("Eau").getString("id_search_server");
		Activity alertes = launch(new Intent(app, AlertesActivity.class));

		tap(row(alertes, R.id.pushList, "IDF et Espagne").findViewById(R.id.itemLayout));
		resultCount(alertes);
		alertes.findViewById(R.id.modifyButton).performClick();
		waitUntil(() -> alertes.findViewById(R.id.lieuButton) != null);
		assertEquals("Île-de-France, Espagne", selection(alertes, R.id.lieuButton));
		assertEquals(app.getString(R.string.offre_save_voir), text(alertes, R.id.searchButtonText));
		// Two backs leave the form and then the results, returning to the list.
		alertes.onBackPressed();
		alertes.onBackPressed();

		tap(row(alertes, R.id.pushList, "Eau").findViewById(R.id.itemLayout));
		resultCount(alertes);
		alertes.findViewById(R.id.modifyButton).performClick();
		waitUntil(() -> alertes.findViewById(R.id.keywordsEditText) != null);
		assertEquals("eau", selection(alertes, R.id.keywordButton));
		alertes.findViewById(R.id.keywordButton).performClick();
		// Advances the main looper by one second so that delayed work of the keyword editor runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("eau", text(alertes, R.id.keywordsEditText));
		((EditText) alertes.findViewById(R.id.keywordsEditText)).setText("énergie");
		alertes.findViewById(R.id.validButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		alertes.findViewById(R.id.searchButton).performClick();
		// "énergie" in FR gives 10 offers, against 15 for "eau".
		assertEquals("10", resultCount(alertes));

		JSONObject replaced = serverSearches().get("Eau");
		assertEquals("énergie", replaced.getString("keywords"));
		assertNotEquals(oldId, replaced.getString("id_search_server"));
		// The local copy must follow the replacement: new server id and new keyword.
		for (Alert alert : AlertManager.getInstance().getAllPushAlert(app)) {
			if (alert.getNom().equals("Eau")) {
				assertEquals(replaced.getString("id_search_server"), alert.getIdAlertePush());
				assertEquals("énergie", alert.getKeyword());
			}
		}
	}

	/** Tâche 4 : l'onglet e-mail montre les alertes que le serveur tient actives, avec leur compte ; les autres disparaissent. */
	@Test
	public void mailTabShowsActiveAlertsWithCountAndDropsGoneOnes() throws Exception {
		Activity alertes = launch(new Intent(app, AlertesActivity.class));
		// Stored only on the phone with an id the server does not hold as active, so the mail tab
		// must drop it.
		Alert gone = new Alert();
		gone.setNom("Disparue");
		gone.setEmail("marie@example.com");
		gone.setIdAlerteMail("999999999");
		List<Alert> mails = AlertManager.getInstance().getAllEmailAlert(app);
		mails.add(gone);
		AlertManager.getInstance().saveEmailAlert(app, mails);
		subscribe(alertes, "Water", "marie@example.com", false, "water");

		alertes.findViewById(R.id.emailButton).performClick();
		waitUntil(() -> "10 offres".equals(rowText(alertes, R.id.mailList, "Water")));
		assertEquals(Collections.singleton("Water"), shown(alertes, R.id.mailList));
		tap(row(alertes, R.id.mailList, "Water").findViewById(R.id.itemLayout));
		assertEquals("10", resultCount(alertes));
		// Mail alerts cannot be modified from their results.
		assertFalse(alertes.findViewById(R.id.modifyButton).isEnabled());
	}

	/** Tâche 5 : AlertesActivity avec l'id téléphone d'une recherche push (lien gdfc://alerte_result) en montre les résultats. */
	@Test
	public void idAlerteOpensThatPushSearchKeywordOrCriteria() throws Exception {
		String keyword = pushSearch("Eau", "keywords", "eau", "langue", "FR");
		String criteria = pushSearch("IDF et Espagne", "criteres", IDF_ES);
		// la première par la vérification du serveur, les suivantes par le fichier des recherches
		for (String[] open : new String[][] { { keyword, "15" }, { criteria, "4" }, { keyword, "15" } }) {
			assertEquals(open[1], resultCount(launch(new Intent(app, AlertesActivity.class).putExtra("idAlerte", open[0]))));
		}
	}

	/** Une alerte e-mail et push est gardée en deux copies, critères et ids compris, au redémarrage de l'application. */
	@Test
	public void alertFilesKeepMailAndPushCopiesAcrossARestart() throws Exception {
		Activity offres = launch(new Intent(app, OffreActivity.class));
		CritereSingleton criteres = CritereSingleton.getInstance();
		// Region index 1 and contract index 0, read back below as "IDF" and "CDI".
		criteres.getZoneRegionList().get(1).setSelected(true);
		criteres.getContratList().get(0).setSelected(true);
		subscribe(offres, "Deux canaux", "marie@example.com", true, null);

		// Drops the in-memory managers, so the lists below are read back from the alert files.
		forgetSingletons();
		List<Alert> push = AlertManager.getInstance().getAllPushAlert(app);
		List<Alert> mail = AlertManager.getInstance().getAllEmailAlert(app);
		// Push and mail are separate objects, not one shared alert.
		assertTrue(push.get(0) != mail.get(0));
		for (Alert alert : Arrays.asList(push.get(0), mail.get(0))) {
			assertEquals(Arrays.asList("Deux canaux", "EN", "CDI", "IDF", "IDF", false, true), Arrays.asList(alert.getNom(), alert.getIdLang(),
					alert.getContratIds(), alert.getZoneGeoIds(), alert.getZoneGeoRegionIds(), alert.isKeyword(), alert.isPushActive()));
			assertTrue(alert.getIdAlerteMail().matches("\\d+") && alert.getIdAlertePush().matches("\\d+") && alert.getIdAlertePushPhone().matches("\\d{14}"));
		}
	}

	/** La vérification du serveur met à jour les recherches connues, ajoute les nouvelles, coupe les absentes, trie par date. */
	@Test
	public void serverCheckUpdatesAddsDisablesAndSorts() throws Exception {
		launch(new Intent(app, OffreActivity.class));
		Alert known = new Alert();
		// Phone ids are 14 digits. After the check, the list is sorted newest first: 03, then 02,
		// then 01.
		known.setIdAlertePushPhone("20200101000001");
		known.setPushActive(true);
		known.setKeyword(true);
		Alert missing = new Alert();
		missing.setIdAlertePushPhone("20200103000000");
		missing.setPushActive(true);
		AlertManager.getInstance().savePushAlert(app, new ArrayList<Alert>(Arrays.asList(known, missing)));
		// A server-only search is added. null, "null" and "" all become empty ids.
		// "BELGIQUE;IDF;ES" is kept whole and also split into region "IDF" and other "ES".
		JSONObject added = new JSONObject().put("id_search_phone", "20200102000000").put("id_search_server", "7").put("search_name", "Nouvelle")
				.put("criteres", new JSONObject("{\"langue\":\"FR\",\"type_contrat\":\"CDI\",\"niveau_etude\":null,\"experience\":\"\","
						+ "\"domaine_activite\":\"null\",\"localisation\":\"BELGIQUE;IDF;ES\"}"));
		// A known phone id takes the server's keywords and language and stays active.
		JSONObject update = new JSONObject().put("id_search_phone", "20200101000001").put("id_search_server", "3").put("search_name", "Connue")
				.put("keywords", "énergie").put("langue", "FR");

		AlertManager.getInstance().refreshAlertInfo(new JSONObject().put("search_critere", new JSONArray().put(added))
				.put("search_keyword", new JSONArray().put(update)), app);
		forgetSingletons();

		List<Alert> alerts = AlertManager.getInstance().getAllPushAlert(app);
		assertEquals(Arrays.asList("20200103000000", "20200102000000", "20200101000001"),
				Arrays.asList(alerts.get(0).getIdAlertePushPhone(), alerts.get(1).getIdAlertePushPhone(), alerts.get(2).getIdAlertePushPhone()));
		// A search missing from the server is disabled, not removed.
		assertFalse(alerts.get(0).isPushActive());
		Alert nouvelle = alerts.get(1);
		assertEquals(Arrays.asList("Nouvelle", "7", true, false, "FR", "CDI", "", "", "BELGIQUE;IDF;ES", "IDF", "ES"),
				Arrays.asList(nouvelle.getNom(), nouvelle.getIdAlertePush(), nouvelle.isPushActive(), nouvelle.isKeyword(), nouvelle.getIdLang(),
						nouvelle.getContratIds(), nouvelle.getFormationIds(), nouvelle.getDomaineIds(), nouvelle.getZoneGeoIds(),
						nouvelle.getZoneGeoRegionIds(), nouvelle.getZoneGeoAutreIds()));
		assertEquals(Arrays.asList(true, true, "énergie", "FR"),
				Arrays.asList(alerts.get(2).isPushActive(), alerts.get(2).isKeyword(), alerts.get(2).getKeyword(), alerts.get(2).getIdLang()));
	}

	/** Une réponse de vérification illisible (entrée sans "active") ne supprime pas les alertes e-mail. */
	@Test
	public void mailAlertsStayWhenTheCheckAnswerCannotBeRead() throws Exception {
		Activity alertes = launch(new Intent(app, AlertesActivity.class));
		subscribe(alertes, "Gardée", "marie@example.com", false, "water");
		alertes.findViewById(R.id.emailButton).performClick();
		waitUntil(() -> "10 offres".equals(rowText(alertes, R.id.mailList, "Gardée")));
		int id = Integer.parseInt(AlertManager.getInstance().getAllEmailAlert(app).get(0).getIdAlerteMail());
		// Its only entry lacks "active", so the answer cannot be read as alert states.
		JSONObject answer = new JSONObject().put("serial", 1).put("state", 200).put("data", new JSONArray().put(new JSONObject().put("idAlerte", id)));
		((OdsListener) ((MainActivity) alertes).getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.onRequestSuccess(new OdsResponse(answer), 1);
		forgetSingletons();
		assertEquals(1, AlertManager.getInstance().getAllEmailAlert(app).size());
	}

	/** La liste e-mail recréée sous les résultats d'une alerte (rotation), puis retrouvée, remontre le nombre d'offres. */
	@Test
	public void mailListRecreatedUnderResultsShowsItsCountsAgain() throws Exception {
		// The controller is kept so the activity can be recreated as on rotation.
		ActivityController<AlertesActivity> alertes = Robolectric.buildActivity(AlertesActivity.class, new Intent(app, AlertesActivity.class)).setup();
		subscribe(alertes.get(), "Water", "marie@example.com", false, "water");
		alertes.get().findViewById(R.id.emailButton).performClick();
		tap(row(alertes.get(), R.id.mailList, "Water").findViewById(R.id.itemLayout));
		resultCount(alertes.get());
		alertes.recreate();
		alertes.get().onBackPressed();
		waitUntil(() -> "10 offres".equals(rowText(alertes.get(), R.id.mailList, "Water")));
	}

	/** Écrans des alertes quittés avant les réponses du serveur (lien d'une recherche push, liste push, onglet e-mail) : aucune ne les atteint. */
	@Test
	public void alertScreensLeftBeforeTheirAnswers() throws Exception {
		Intent intent = new Intent(app, AlertesActivity.class);
		String phoneId = pushSearch("Eau", "keywords", "eau", "langue", "FR");
		assertEquals(Collections.emptyList(), answersAfterClosing(() -> Robolectric.buildActivity(AlertesActivity.class,
				new Intent(intent).putExtra("idAlerte", phoneId)).setup()));
		assertEquals(Collections.emptyList(), answersAfterClosing(() -> Robolectric.buildActivity(AlertesActivity.class, intent).setup()));

		ActivityController<AlertesActivity> alertes = Robolectric.buildActivity(AlertesActivity.class, intent).setup();
		subscribe(alertes.get(), "Water", "marie@example.com", false, "water");
		assertEquals(Collections.emptyList(), answersAfterClosing(() -> {
			alertes.get().findViewById(R.id.emailButton).performClick();
			return alertes;
		}));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
	}

	/** L'écran des résultats d'une recherche par critères (langue de l'appareil), après "Rechercher". */
	private Activity results() throws Exception {
		Activity offres = launch(new Intent(app, OffreActivity.class));
		offres.findViewById(R.id.searchButton).performClick();
		resultCount(offres);
		return offres;
	}

	/** Le nombre d'offres de l'écran des résultats, une fois chargés. */
	private static String resultCount(Activity screen) throws Exception {
		waitUntil(() -> screen.findViewById(R.id.resultLayout) != null && screen.findViewById(R.id.resultLayout).isShown());
		return text(screen, R.id.nbOffreText);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Ce que montre un bouton de critère du formulaire de recherche. */
	private static String selection(Activity screen, int buttonId) {
		return ((TextView) screen.findViewById(buttonId).findViewById(R.id.menu_offre_text_selec)).getText().toString();
	}

	/** Remplit le formulaire d'alerte. */
	private static void fill(Activity screen, String name, String mail, boolean push) {
		((EditText) screen.findViewById(R.id.nameEditText)).setText(name);
		((EditText) screen.findViewById(R.id.mailEditText)).setText(mail);
		// performClick toggles the box, so it is clicked only when the state differs.
		if (((CheckBox) screen.findViewById(R.id.switchButton)).isChecked() != push) {
			screen.findViewById(R.id.switchButton).performClick();
		}
	}

	/** Enregistre et attend le message refusant le formulaire, qui reste ouvert. */
	private static void refused(Activity screen, int message) throws Exception {
		screen.findViewById(R.id.saveButton).performClick();
		// A refusal shows a dialog. Dismissing it lets the next refusal be the latest dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		assertTrue(screen.findViewById(R.id.nameEditText).isShown());
	}

	/** Crée une alerte comme le formulaire, sur ces mots clés ou sinon sur les critères choisis, et attend sa confirmation. */
	private void subscribe(Activity screen, String name, String mail, boolean push, String keywords) throws Exception {
		// Null keywords mean a criteria alert, and the boolean below follows the same rule.
		CritereSingleton.getInstance().setKeywords(keywords);
		Alert alert = new Alert();
		alert.setNom(name);
		alert.setEmail(mail);
		alert.setPushActive(push);
		AlertManager.getInstance().subscribeAndAddAlerte(screen, alert, keywords != null);
		waitUntil(() -> app.getString(R.string.offre_resultat_push_add).equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so a later wait cannot match this toast.
		ShadowToast.reset();
	}

	/** Touche une vue du doigt (appui puis relâche). */
	private static void tap(View view) {
		// Down and up at (1,1), both at time 0, so views reacting to touch rather than to clicks
		// respond.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** La ligne d'une liste d'alertes qui porte ce nom, amenée à l'écran. */
	private static View row(Activity screen, int listId, String name) throws Exception {
		View[] row = new View[1];
		waitUntil(() -> {
			ListView list = (ListView) screen.findViewById(listId);
			for (int i = 0; list != null && list.isShown() && i < list.getCount(); i++) {
				if (name.equals(((Alert) list.getItemAtPosition(i)).getNom())) {
					// Only visible positions have child views. An off-screen row is scrolled to,
					// and the next poll finds it.
					row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
					if (row[0] == null) {
						list.setSelection(i);
					}
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Les noms des alertes de la liste. */
	private static Set<String> shown(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Alert) list.getItemAtPosition(i)).getNom());
		}
		return names;
	}

	/** Le nombre d'offres que montre la ligne de cette alerte ("" s'il est caché). */
	private static String rowText(Activity screen, int listId, String name) throws Exception {
		TextView count = (TextView) row(screen, listId, name).findViewById(R.id.nbOffreText);
		// A hidden count reads as "", so waits keep polling until it shows.
		return count.isShown() ? count.getText().toString() : "";
	}

	/** Abonne sur le serveur, pour cet appareil, une recherche push nommée ; rend son id côté téléphone. */
	private String pushSearch(String name, String... query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// query is read as key/value pairs, so an odd length throws.
		for (int i = 0; i < query.length; i += 2) {
			map.put(query[i], query[i + 1]);
		}
		String phoneId = String.valueOf(++lastPhoneId);
		map.put("search_name", name);
		map.put("search_id", phoneId);
		map.put("token", "");
		map.put("langage", "FR");
		// The endpoint follows the presence of "criteres".
		assertEquals(200, ask("/gdf/subscribePushSearchBy" + (map.containsKey("criteres") ? "Criteres" : "Keywords"), map, null).getState());
		return phoneId;
	}

	/** Les recherches push que le serveur tient pour cet appareil, par nom. */
	private Map<String, JSONObject> serverSearches() throws Exception {
		JSONObject data = (JSONObject) ask("/gdf/checkPushSearch", null, null).getData();
		Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
		for (String kind : new String[] { "search_critere", "search_keyword" }) {
			for (int i = 0; i < data.getJSONArray(kind).length(); i++) {
				// Keyed by name only, so a keyword search replaces a criteria search of the same
				// name.
				byName.put(data.getJSONArray(kind).getJSONObject(i).getString("search_name"), data.getJSONArray(kind).getJSONObject(i));
			}
		}
		return byName;
	}

	/** Envoie une requête au serveur par le client ODS de l'application (donc pour cet appareil) et attend sa réponse. */
	private OdsResponse ask(String target, Map<String, String> map, List<String> list) throws Exception {
		OdsRequest request = new OdsRequest();
		request.setTarget(target);
		request.setMap(map);
		request.setList(list);
		OdsResponse[] answer = new OdsResponse[1];
		// Goes through the app's client, so the request is made for this device.
		OdsManager.getInstance().send(app, new OdsCall(new OdsListener() {
			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				answer[0] = response;
			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
				// Any server error fails the test from inside the listener.
				throw new AssertionError(target + " : " + error.getType());
			}
		}, request, 1));
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}
}
