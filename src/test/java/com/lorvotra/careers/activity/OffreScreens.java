package com.lorvotra.careers.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Base des tests des écrans d'offres : recherche, détail d'une offre, menu, lignes des listes.
 */
public abstract class OffreScreens extends WithStandIn {

	protected final Context app = RuntimeEnvironment.getApplication();

	/** Appui du doigt : les lignes des listes réagissent au toucher, pas au clic. */
	protected static void tap(View view) {
		// These rows react to touch events, not clicks, so both DOWN and UP are sent. Idling the
		// main looper then runs whatever the touch posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clic sur une vue, puis les fragments qu'il empile. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Fragment transactions from the click are posted to the main looper, so the views they
		// add exist only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Le premier texte affiché de chaque ligne visible de la liste. */
	protected static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(firstText(list.getChildAt(i)));
		}
		return rows;
	}

	/**
	 * Depth-first search for the first TextView that is shown and not empty. Gives null when every
	 * text in the subtree is hidden or empty.
	 */
	private static String firstText(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		// The instanceof test in the loop condition makes a plain view end the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = firstText(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** Touche la ligne de la liste qui montre ce texte. */
	protected static void tapRow(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		// rows() and getChildAt use the same child indices. When no row shows the text, indexOf
		// gives -1, getChildAt(-1) gives null, and tap fails on it.
		tap(list.getChildAt(rows(activity, listId).indexOf(text)));
	}

	/** Lance la recherche de l'écran et attend la liste des résultats. */
	protected static void search(Activity activity) throws Exception {
		click(activity, R.id.searchButton);
		// The result list exists only after the click has been handled, so it is checked for null
		// before its rows are counted.
		waitUntil(() -> activity.findViewById(R.id.resultatList) != null
				&& ((ListView) activity.findViewById(R.id.resultatList)).getChildCount() > 0);
	}

	/** Ouvre une offre par son id, comme le lien gdfc://offre_detail, et attend son détail. */
	protected Activity openOffer(String id) throws Exception {
		// The "idOffre" extra opens the detail straight away. The wait ends once the offer title
		// fills infosText.
		Activity activity = launch(new Intent(app, OffreActivity.class).putExtra("idOffre", id));
		waitUntil(() -> ((TextView) activity.findViewById(R.id.infosText)).getText().length() > 0);
		return activity;
	}

	/** La page du détail (ViewPager) qui montre l'offre de ce titre. */
	protected static View page(Activity activity, String title) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
		// Only the pages the pager currently holds as children are searched, so a page far from
		// the current one gives null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.infosText)).getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Ouvre une entrée du menu et l'écran qu'elle démarre. */
	protected static Activity menu(Activity from, int entry) throws Exception {
		from.findViewById(R.id.menuButton).performClick();
		from.findViewById(entry).performClick();
		Activity next = next();
		// Idling after next() lets the started screen finish the work it posted before the caller
		// reads its views.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(next);
		return next;
	}
}
