/*
 * Drives the offer search screens under Robolectric. It covers choosing the language, contract and
 * place criteria and reading the offer count on each row, keyword search, the latest-offers list
 * opened from the home screen, the detail pager, lookup by offer id, result paging across blocks,
 * the seen-offers store and the criteria JSON. The helpers build rows straight from list adapters
 * and send a bare ACTION_UP to stand for a tap. waitUntil then polls until the asynchronous
 * answers arrive. The activity field holds the screen under test for the private view readers.
 * Criteria and offer state live in the CritereSingleton and OffreManager singletons, and several
 * tests set these directly.
 */
package com.lorvotra.careers.fragment.offre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.activity.HomeActivity;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.singleton.OffreManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OffreSearchTest extends WithStandIn {

	private final Context app = RuntimeEnvironment.getApplication();
	private Activity activity;

	/** Touche la ligne d'une liste, comme le doigt qui se lève. */
	static void tap(ListView list, int position) {
		// The row is built fresh from the adapter with no view to recycle. The tap therefore works
		// for any position, even one the ListView has not laid out.
		View row = list.getAdapter().getView(position, null, list);
		// Only ACTION_UP is sent, so the row's touch handling has to act on the lift alone.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Le texte d'une vue d'une ligne de liste. */
	static String rowText(ListView list, int position, int id) {
		// Like tap, this builds a fresh row for the position instead of reading a visible child.
		// It works the same for rows that are off screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Touche une vue et laisse passer ses animations. */
	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		// idleFor moves the main looper's clock forward by 500 ms and runs all work due by then.
		// Delayed posts caused by the click have therefore run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Attend le nombre d'offres de chaque ligne de la liste des critères ouverte. */
	private List<String> counts(String... expected) throws Exception {
		List<String> counts = new ArrayList<String>();
		// The rows are read again on every poll because the counts arrive asynchronously. The
		// match is exact and ordered, so the number of rows must equal the number of expected
		// values.
		waitUntil(() -> {
			counts.clear();
			for (int i = 0; i < list(R.id.critereList).getCount(); i++) {
				counts.add(rowText(list(R.id.critereList), i, R.id.nb_offre_text));
			}
			return counts.equals(Arrays.asList(expected));
		}, () -> "nombres " + counts);
		return counts;
	}

	/** Les titres des offres de la liste de résultats, une fois qu'elle en a autant. */
	static List<String> results(ListView list, int size) throws Exception {
		List<String> titles = new ArrayList<String>();
		waitUntil(() -> {
			titles.clear();
			ListAdapter adapter = list.getAdapter();
			// The adapter != null check covers the time before the search answer sets an adapter.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Entries whose item is null are not offers, so they are skipped and the wait
				// counts only real offer rows.
				if (adapter.getItem(i) != null) {
					titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.posteText)).getText().toString());
				}
			}
			// The wait stops at exactly size titles, not at size or more.
			return titles.size() == size;
		}, () -> "offres " + titles);
		return titles;
	}

	@Test
	public void searchByCriteria() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class));
		// The total appears only once the first count answer arrives, so it is awaited before any
		// criterion is opened.
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("16"));
		assertTrue(activity.findViewById(R.id.contratButton).getGlobalVisibleRect(new Rect())); // la langue laisse voir les critères suivants

		click(R.id.langueButton);
		// Each row shows the number of offers for one language. Choosing row 0 makes the total
		// equal that row's count: 22.
		counts("22", "8", "16");
		tap(list(R.id.critereList), 0);
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("22"));

		click(R.id.contratButton);
		// These counts already reflect the chosen language. Taking the first contract row narrows
		// the total to its 12.
		counts("12", "3", "3", "2", "2");
		tap(list(R.id.critereList), 0);
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("12"));

		click(R.id.lieuButton);
		counts("9", "1", "2");
		tap(list(R.id.critereList), 1);
		tap(list(R.id.critereList), 0);
		// After the taps on row 1 and then row 0, the list is rebuilt with 9 rows. That rebuild is
		// awaited before its counts are read.
		waitUntil(() -> list(R.id.critereList).getCount() == 9);
		counts("9", "3", "1", "0", "1", "1", "1", "1", "1");
		tap(list(R.id.critereList), 1);
		// Row taps and validButton clicks alternate in this exact order. The awaited row counts, 9
		// and then 8, show which list is open before each tap.
		click(R.id.validButton);
		tap(list(R.id.critereList), 2);
		waitUntil(() -> list(R.id.critereList).getCount() == 8);
		tap(list(R.id.critereList), 1);
		click(R.id.validButton);
		// After the last validation the first row shows the chosen place, and the total narrows to
		// 5 offers.
		assertEquals("France (Île-de-France)", rowText(list(R.id.critereList), 0, R.id.nom_text));
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("5"));
		click(R.id.validButton);

		click(R.id.searchButton);
		// These are the five offers that match all three criteria, in the order the results list
		// shows them. nbOffreText must agree with that count.
		assertEquals(Arrays.asList("Ingénieur réseaux d'eau potable", "Chef de projet systèmes d'information",
				"Responsable contrôle de gestion", "Ingénieur réseaux de chaleur", "Directeur de site de valorisation des déchets"),
				results(list(R.id.resultatList), 5));
		assertEquals("5", text(R.id.nbOffreText));

		// Back returns to the criteria screen. There, delButton takes the total back to 16, the
		// figure shown before any criterion was chosen.
		activity.onBackPressed();
		click(R.id.delButton);
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("16"));
	}

	@Test
	public void searchByKeywords() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class).putExtra("displayKeywords", true));
		click(R.id.langueButton);
		counts("22", "8", "16");
		tap(list(R.id.critereList), 0);
		click(R.id.keywordButton);
		EditText keywords = (EditText) activity.findViewById(R.id.keywordsEditText);
		keywords.setText("Ingénieur");
		// The Done editor action submits the keywords, and the total drops from 22 to 8.
		keywords.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(() -> text(R.id.nbTotalOffreTxt).equals("8"));
		click(R.id.validButton);
		click(R.id.searchButton);
		assertTrue(results(list(R.id.resultatList), 8).contains("Ingénieur procédés usine de dessalement"));

		activity.onBackPressed();
		click(R.id.keywordButton);
		((EditText) activity.findViewById(R.id.keywordsEditText)).setText("");
		click(R.id.validButton);
		click(R.id.searchButton);
		results(list(R.id.resultatList), 20);
		assertEquals("22", text(R.id.nbOffreText));
	}

	/** Les dernières offres : toutes les pages de la même recherche, quels que soient les critères restés choisis. */
	@Test
	public void latestOffersFromHomeLoadEveryPageOfTheSameSearch() throws Exception {
		// The JVM default locale outlives a single test, so it is restored in finally.
		Locale.setDefault(Locale.FRANCE);
		try {
			Activity home = launch(new Intent(app, HomeActivity.class));
			waitUntil(() -> true);
			// A contract criterion is left selected on purpose, and the latest-offers list must
			// still load all 22 offers.
			CritereSingleton.getInstance().getContratList().get(0).setSelected(true);
			home.findViewById(R.id.nbOffreText).performClick();
			// Robolectric only records the intent the home screen started, so that intent is
			// launched here by hand.
			activity = launch(shadowOf(home).getNextStartedActivity());
			assertEquals(app.getString(R.string.offre_last_offers), text(R.id.pageTitle));
			List<String> titles = results(list(R.id.resultatList), 20);
			assertEquals("Ingénieur réseaux d'eau potable", titles.get(0));
			// Asking for the view at position 20, just past the 20 loaded offers, triggers loading
			// the next page. The results helper then waits for 22 offers.
			list(R.id.resultatList).getAdapter().getView(20, null, list(R.id.resultatList));
			assertEquals("Stage ressources humaines international", results(list(R.id.resultatList), 22).get(21));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	/** La page d'une offre : ses champs, le défilement vers les suivantes, et la mention "vue" dans la liste. */
	@Test
	public void offerDetailSwipesAndLoadsMore() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class).putExtra("displayKeywords", true));
		click(R.id.langueButton);
		counts("22", "8", "16");
		tap(list(R.id.critereList), 0);
		click(R.id.validButton);
		click(R.id.searchButton);
		results(list(R.id.resultatList), 20);
		// Tapping result row 1 opens the detail pager on the second offer, whose position text
		// reads 2/22.
		tap(list(R.id.resultatList), 1);
		waitUntil(() -> page("2/22") != null);
		View page = page("2/22");
		assertEquals("Technicien d'exploitation station d'épuration", pageText(page, R.id.infosText));
		assertEquals(app.getString(R.string.menu_gdf) + " Lorvotra Eau", pageText(page, R.id.societeText));
		for (int id : new int[] { R.id.referenceText, R.id.contratText, R.id.localisationText, R.id.descPosteText }) {
			assertTrue(pageText(page, id).length() > 0);
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(2);
		waitUntil(() -> page("3/22") != null);
		// Item 20 is offer 21 of 22, which lies beyond the 20 loaded results. The pager has to
		// load more offers before this page appears.
		pager.setCurrentItem(20);
		waitUntil(() -> page("21/22") != null);

		// After going back, the row of the offer opened earlier must be drawn with the grey
		// background.
		activity.onBackPressed();
		waitUntil(() -> true);
		View row = list(R.id.resultatList).getAdapter().getView(1, null, list(R.id.resultatList));
		assertEquals(app.getResources().getColor(R.color.offre_gris),
				((ColorDrawable) row.findViewById(R.id.itemLayout).getBackground()).getColor());
	}

	/**
	 * Only the pager's current child views are searched. The pager or its position text can be
	 * null before the detail is shown, and the method then returns null.
	 */
	private View page(String position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			TextView pageText = (TextView) pager.getChildAt(i).findViewById(R.id.pageText);
			if (pageText != null && pageText.getText().toString().equals(position)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String pageText(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void offerById() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class).putExtra("idOffre", "1015"));
		waitUntil(() -> text(R.id.infosText).equals("Ingénieur réseaux de chaleur"));
		// An offer opened by id shows an empty position text instead of an n/total marker.
		assertEquals("", text(R.id.pageText));

		// An id with no matching offer ends with the error text visible and holding the
		// internal-error string.
		activity = launch(new Intent(app, OffreActivity.class).putExtra("idOffre", "9999"));
		waitUntil(() -> activity.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.error_intern), text(R.id.errorText));
	}

	/** L'offre ouverte par son id, écran quitté avant la réponse : la réponse n'atteint plus l'écran fermé. */
	@Test
	public void offerByIdLeftBeforeItsAnswer() throws Exception {
		assertEquals(Collections.emptyList(), answersAfterClosing(() -> Robolectric.buildActivity(OffreActivity.class,
				new Intent(app, OffreActivity.class).putExtra("idOffre", "1015")).setup()));
	}

	/** Une ligne d'offre recyclée en ligne de chargement n'ouvre plus son ancienne offre. */
	@Test
	public void loadRowMadeFromARecycledOfferRowOpensNoOffer() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class).putExtra("displayKeywords", true));
		for (int i = 0; i < 3; i++) {
			// The languages are set directly in the singleton, with only the first of the three
			// selected, instead of going through the criteria screen.
			CritereSingleton.getInstance().getLangueList().get(i).setSelected(i == 0); // le français : 22 offres
		}
		click(R.id.searchButton);
		results(list(R.id.resultatList), 20);
		ListView resultats = list(R.id.resultatList);
		// The row built for offer 0 is passed as the view to recycle at position 20. A lift on the
		// resulting row must open no detail, so no viewpager may exist afterwards.
		View offerRow = resultats.getAdapter().getView(0, null, resultats);
		resultats.getAdapter().getView(20, offerRow, resultats).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.viewpager));
	}

	/** Une offre vue avant toute relecture de la liste des offres vues garde celles vues avant. */
	@Test
	public void offerSeenBeforeTheSeenListIsReadKeepsTheEarlierOnes() throws Exception {
		// forgetSingletons drops the managers held in memory, so each getInstance starts a fresh
		// instance. The second add runs on an instance that has not yet read the seen list, and
		// offer 1001 must still be there afterwards.
		OffreManager.getInstance().addAlreadySeenOffers(app, "1001", "REF-1001");
		forgetSingletons();
		OffreManager.getInstance().addAlreadySeenOffers(app, "1002", "REF-1002");
		forgetSingletons();
		assertTrue(OffreManager.getInstance().isInAlreadySeenOffers(app, "1001", "REF-1001"));
	}

	/** Le changement de bloc de 25 pages : le bloc suivant demande la page 26, le bouton précédent revient à la page 1. */
	@Test
	public void pagingAcrossABlock() throws Exception {
		activity = launch(new Intent(app, OffreActivity.class));
		click(R.id.searchButton);
		// With no criteria the search returns 16 offers.
		results(list(R.id.resultatList), 16);
		OffreResultatFragment results = (OffreResultatFragment) ((MainActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// Loading the next page moves to block 1. The list then holds a single row that carries
		// the previous button.
		results.onLoadNextPage();
		waitUntil(() -> list(R.id.resultatList).getAdapter() != null && list(R.id.resultatList).getAdapter().getCount() == 1);
		assertEquals(1, OffreManager.getInstance().getCurrentBlock());
		View prev = list(R.id.resultatList).getAdapter().getView(0, null, list(R.id.resultatList));
		// The previous button goes back to block 0 and the same 16 offers.
		prev.findViewById(R.id.prevButton).performClick();
		results(list(R.id.resultatList), 16);
		assertEquals(0, OffreManager.getInstance().getCurrentBlock());
	}

	/** Les critères envoyés : clés jointes par ";", la Belgique puis les régions puis les pays, champs vides absents. */
	@Test
	public void criteriaJsonCarriesTheSelectedKeys() throws Exception {
		launch(new Intent(app, HomeActivity.class));
		CritereSingleton criteria = CritereSingleton.getInstance();
		// Indices are positions in each singleton list. Zone item 1 gives the first key, region
		// items 1 and 7 give the next two in list order, and other-zone item 2 gives the last.
		criteria.getZoneGeoList().get(1).setSelected(true);
		criteria.getZoneRegionList().get(1).setSelected(true);
		criteria.getZoneRegionList().get(7).setSelected(true);
		criteria.getZoneAutreList().get(2).setSelected(true);
		criteria.getContratList().get(1).setSelected(true);
		assertEquals("BELGIQUE;IDF;BRE;IT", criteria.getSelectedZoneGeoKeys());
		// Only the contract and place fields are set, so the sent JSON leaves out the language key
		// entirely.
		ODSCritere json = new ODSCritere();
		json.setType_contrat(criteria.getSelectedContratKeys());
		json.setLocalisation(criteria.getSelectedZoneGeoKeys());
		JSONObject sent = new JSONObject(json.getJsonString());
		assertEquals("CDD", sent.getString("type_contrat"));
		assertEquals("BELGIQUE;IDF;BRE;IT", sent.getString("localisation"));
		assertTrue(!sent.has("langue"));
	}
}
