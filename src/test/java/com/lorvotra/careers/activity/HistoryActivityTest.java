/*
 * Tests HistoryActivity, the list of past searches. One test runs a criteria search and a keyword
 * search through OffreActivity and checks that the history lists both newest first. Rerunning each
 * search must show the same result count on the cyan background, and newButton and modifyButton
 * must reopen the search screen in the matching mode. Another test fills the history past its
 * limit through HistoryManager and checks that only the newest twenty come back after the
 * singletons are dropped.
 */
package com.lorvotra.careers.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.SearchHistory;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.singleton.HistoryManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HistoryActivityTest extends OffreScreens {

	/** Vrai quand le fond de la page est ce dégradé. */
	private boolean background(Activity activity, int gradient) {
		GradientDrawable shown = (GradientDrawable) ((ImageView) activity.findViewById(R.id.background)).getDrawable();
		// GradientDrawable instances are compared by their colour arrays, since two loads of one
		// gradient are separate objects.
		return Arrays.equals(((GradientDrawable) app.getDrawable(gradient)).getColors(), shown.getColors());
	}

	private static String count(Activity activity) {
		return ((TextView) activity.findViewById(R.id.nbOffreText)).getText().toString();
	}

	/** Relance une recherche de la liste et attend ses résultats, sur le fond des offres. */
	private Activity rerun(String row) throws Exception {
		Activity history = launch(new Intent(app, HistoryActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(history, R.id.historyList, row);
		// Waits until the result list exists and the count text is filled, which means the rerun
		// search has answered.
		waitUntil(() -> history.findViewById(R.id.resultatList) != null && count(history).length() > 0);
		assertTrue(background(history, R.drawable.gradient_cyan));
		return history;
	}

	@Test
	public void lastSearchesListBothNewestFirstRunAgainAndLeadBackToTheSearch() throws Exception {
		Activity criteres = launch(new Intent(app, OffreActivity.class));
		search(criteres);
		String criteresCount = count(criteres);
		Activity motsCles = launch(new Intent(app, OffreActivity.class).putExtra("displayKeywords", true));
		click(motsCles, R.id.keywordButton);
		// Lets work the keyword panel queued up to a second ahead run before typing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((TextView) motsCles.findViewById(R.id.keywordsEditText)).setText("engineer");
		click(motsCles, R.id.validButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		search(motsCles);

		Activity history = menu(motsCles, R.id.lastSearchLayout);
		assertTrue(history instanceof HistoryActivity);
		assertTrue(background(history, R.drawable.gradient_last_research_orange));
		// Newest first: the keyword search, shown in quotes, sits above the earlier criteria
		// search, which is shown by its language criterion.
		assertEquals(Arrays.asList("\"engineer\"", "Langue : English"), rows(history, R.id.historyList));

		Activity criteresAgain = rerun("Langue : English");
		assertEquals(criteresCount, count(criteresAgain));
		click(criteresAgain, R.id.newButton);
		assertTrue(criteresAgain.isFinishing());
		Intent nouvelle = shadowOf(criteresAgain).getNextStartedActivity();
		assertEquals(OffreActivity.class.getName(), nouvelle.getComponent().getClassName());
		// The default is true, so a missing extra fails the check; a rerun criteria search must
		// reopen in criteria mode.
		assertFalse(nouvelle.getBooleanExtra("displayKeywords", true));

		Activity motsClesAgain = rerun("\"engineer\"");
		assertEquals(count(motsCles), count(motsClesAgain));
		click(motsClesAgain, R.id.modifyButton);
		assertTrue(motsClesAgain.isFinishing());
		// The default is false, so the extra must really be set for a rerun keyword search.
		assertTrue(shadowOf(motsClesAgain).getNextStartedActivity().getBooleanExtra("displayKeywords", false));
		assertEquals("engineer", CritereSingleton.getInstance().getKeywords());
	}

	@Test
	public void historyKeepsTheTwentyNewestFirstAcrossARestart() throws Exception {
		Activity empty = launch(new Intent(app, HistoryActivity.class));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noneText).getVisibility());
		// Adds one more than the limit, mot1 to mot21, so mot1 must be the one dropped.
		for (int i = 1; i <= HistoryManager.NB_MAX_HISTORY + 1; i++) {
			CritereSingleton.getInstance().setKeywords("mot" + i);
			HistoryManager.getInstance().addSearch(true, app);
		}
		// Makes getHistory reload the history instead of returning the in-memory list.
		forgetSingletons();

		List<SearchHistory> history = HistoryManager.getInstance().getHistory(app);
		String[] keywords = new String[history.size()];
		for (int i = 0; i < keywords.length; i++) {
			keywords[i] = history.get(i).getKeyword();
		}
		assertArrayEquals(new String[] { "mot21", "mot20", "mot19", "mot18", "mot17", "mot16", "mot15", "mot14", "mot13", "mot12",
				"mot11", "mot10", "mot9", "mot8", "mot7", "mot6", "mot5", "mot4", "mot3", "mot2" }, keywords);
		Activity screen = launch(new Intent(app, HistoryActivity.class));
		assertEquals(20, ((ListView) screen.findViewById(R.id.historyList)).getAdapter().getCount());
	}
}
