package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.bean.ItemCheckList;
import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.singleton.InitParamsManager;
import com.lorvotra.careers.singleton.RemoteActionController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Rubrique du groupe : l'accueil et ses entrées, les liens gdfc:// (extra "rubric"), chaque page, puis la check list
 * enregistrée et les onglets du processus de recrutement.
 */
public class GDFActivityTest extends WithStandIn {

	private static final int[] ENTRIES = { R.id.metierButton, R.id.nousRejoindreButton, R.id.valeursButton, R.id.portraitsButton,
			R.id.checkListButton, R.id.recrutementButton, R.id.conseilsButton };
	private static final String[] TITLES = { "Nos activités", "Nous rejoindre", "Nos valeurs", "Les profils les plus recherchés",
			"Ma check-list", "Let's connect", "Conseils" };
	private static final String[] LINKS = { "activites", "join", "values", "portraits", "checklist", "recrutement", "conseils" };
	/**
	 * The index of each value button is also the pager position it opens, and ILLUSTRATIONS[i] is
	 * the image shown on that page.
	 */
	private static final int[] VALUES = { R.id.exigenceButton, R.id.engagementButton, R.id.audaceButton, R.id.cohesionButton };
	private static final int[] ILLUSTRATIONS = { R.drawable.nos_valeurs_illu_exigence, R.drawable.nos_valeurs_illu_engagement,
			R.drawable.nos_valeurs_illu_audace, R.drawable.nos_valeurs_illu_cohesion };

	private static ActivityController<GDFActivity> rubric(int rubric) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GDFActivity.class).putExtra("rubric", Integer.valueOf(rubric));
		// setup() runs create, start and resume, so views exist when the method returns.
		ActivityController<GDFActivity> controller = Robolectric.buildActivity(GDFActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static Activity open(int rubric) {
		return rubric(rubric).get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next intent started from the application off Robolectric's queue; each call
	 * returns the following one, and null when none remain.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void menuEntryOpensLandingWhoseEntriesAndGdfcLinksOpenEachPage() throws Exception {
		Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		click(home, R.id.menuButton);
		click(home, R.id.gdfLayout);
		Activity gdf = next();
		assertEquals(GDFActivity.class, gdf.getClass());
		assertEquals("Lorvotra", title(gdf));

		for (int i = 0; i < ENTRIES.length; i++) {
			click(gdf, ENTRIES[i]);
			assertEquals(TITLES[i], title(gdf));
			// Going back from a page returns to the landing page within the same activity.
			gdf.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Lorvotra", title(gdf));
			RemoteActionController.executePushNotification(new NotificationPush(null, null, "gdfc://" + LINKS[i], null), gdf);
			assertEquals(TITLES[i], title(next()));
		}
	}

	@Test
	public void eachValueOpensItsSwipeablePageWithArrows() {
		Activity gdf = open(GDFActivity.RUBRIC_VALUES);
		for (int i = 0; i < VALUES.length; i++) {
			click(gdf, VALUES[i]);
			ViewPager pager = (ViewPager) gdf.findViewById(R.id.viewpager);
			// The pager always holds all four values, whichever value was tapped, and starts at
			// that value's position.
			assertEquals(4, pager.getAdapter().getCount());
			assertEquals(i, pager.getCurrentItem());
			View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
			// Drawables loaded from one resource share a ConstantState, so assertSame checks which
			// illustration the page shows.
			assertSame(gdf.getResources().getDrawable(ILLUSTRATIONS[i]).getConstantState(),
					((ImageView) page.findViewById(R.id.image_view)).getDrawable().getConstantState());
			// The first page hides the previous arrow, and the last page hides the next arrow.
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, page.findViewById(R.id.flech_prec).getVisibility());
			assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, page.findViewById(R.id.flech_suiv).getVisibility());

			// On the last page only the previous arrow is visible, so it is clicked instead; for
			// example, i=3 moves to page 2 and i=1 moves to page 2.
			page.findViewById(i == 3 ? R.id.flech_prec : R.id.flech_suiv).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i == 3 ? 2 : i + 1, pager.getCurrentItem());
			gdf.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void portraitsButtonOpensTheProfilesLink() {
		Activity gdf = open(GDFActivity.RUBRIC_PORTRAITS);
		click(gdf, R.id.redirectBtn);
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://careers.example/profils", intent.getDataString());
	}

	@Test
	public void checkListKeepsItsTicksWhenLeftAndComeBack() {
		ActivityController<GDFActivity> first = rubric(GDFActivity.RUBRIC_CHECK_LIST);
		ListView list = (ListView) first.get().findViewById(R.id.checkList);
		assertEquals("Mettre à jour mon CV", ((TextView) list.getChildAt(0).findViewById(R.id.checktext)).getText().toString());
		list.getChildAt(1).findViewById(R.id.check).performClick();
		// The first instance is fully torn down, so the ticks seen next must come from kept state
		// rather than the old views.
		first.pause().stop().destroy();

		list = (ListView) open(GDFActivity.RUBRIC_CHECK_LIST).findViewById(R.id.checkList);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check)).isChecked());
	}

	@Test
	public void joinUsLeadsToTheRecruitmentProcessWithTabsAndVideo() {
		Activity gdf = processus();
		assertEquals("Processus de recrutement", title(gdf));
		// Tab containers start empty, and clicking a tab fills its container with that tab's text.
		assertEquals(0, ((ViewGroup) gdf.findViewById(R.id.fragment_container_2)).getChildCount());
		click(gdf, R.id.onglet2);
		assertTrue(((TextView) ((ViewGroup) gdf.findViewById(R.id.fragment_container_2)).getChildAt(0)).getText().toString()
				.startsWith("Un chargé de recrutement"));

		click(gdf, R.id.videoButton);
		assertEquals("https://video.example/processus-recrutement", started().getDataString());
	}

	@Test
	public void activitiesOpenTheMatchingAddressAndAdviceShowsItsText() throws Exception {
		// The matching address depends on the init params, so the download is started and awaited
		// before the button is clicked.
		InitParamsManager.getInstance().downloadInitParams(RuntimeEnvironment.getApplication());
		waitUntil(() -> !InitParamsManager.getInstance().isDownloading());

		click(open(GDFActivity.RUBRIC_ACTIVITIES), R.id.matchingButton);
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://matching.example/careers", intent.getDataString());

		assertTrue(text(open(GDFActivity.RUBRIC_CONSEILS), R.id.conseilsText).startsWith("Votre CV"));
	}

	@Test
	public void checkListTicksSurviveScrollingAndAppRestart() throws Exception {
		ActivityController<GDFActivity> first = rubric(GDFActivity.RUBRIC_CHECK_LIST);
		ListView list = (ListView) first.get().findViewById(R.id.checkList);
		int last = list.getCount() - 1;
		list.getChildAt(0).findViewById(R.id.check).performClick();
		list.setSelection(last);
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling, the last item's child index is its position minus the first visible
		// position, because ListView recycles its row views.
		list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(R.id.check).performClick();
		first.pause().stop().destroy();

		// Clearing singletons makes the new screen reload its ticks, and only items 0 and last
		// must be selected.
		forgetSingletons();
		list = (ListView) open(GDFActivity.RUBRIC_CHECK_LIST).findViewById(R.id.checkList);
		for (int i = 0; i <= last; i++) {
			assertEquals("élément " + i, i == 0 || i == last, ((ItemCheckList) list.getItemAtPosition(i)).isSelected());
		}
		// Checks that the row view itself, not just the item, shows the reloaded tick.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.check)).isChecked());
	}

	@Test
	public void onlyOneRecruitmentTabIsOpenAtATime() {
		Activity gdf = processus();
		click(gdf, R.id.onglet1);
		click(gdf, R.id.onglet3);
		// Opening tab 3 closes tab 1.
		assertEquals(0, ((ViewGroup) gdf.findViewById(R.id.fragment_container_1)).getChildCount());
		assertEquals(1, ((ViewGroup) gdf.findViewById(R.id.fragment_container_3)).getChildCount());

		// Clicking the open tab again closes it, leaving all four containers empty.
		click(gdf, R.id.onglet3);
		for (int id : new int[] { R.id.fragment_container_1, R.id.fragment_container_2, R.id.fragment_container_3, R.id.fragment_container_4 }) {
			assertEquals(0, ((ViewGroup) gdf.findViewById(id)).getChildCount());
		}
	}

	private static Activity processus() {
		Activity gdf = open(GDFActivity.RUBRIC_JOIN);
		click(gdf, R.id.processusButton);
		return gdf;
	}
}
