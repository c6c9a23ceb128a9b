/*
 * Robolectric tests of the favourites screen. Favourites are seeded either directly through the
 * FavorisManager singleton or from an offer's detail page, and then FavorisActivity is opened. The
 * tests compare the adapter's flattened rows, group headers followed by titles, with expected
 * lists. Toasts and alert dialogs are read through Robolectric shadows, and the main looper is
 * idled after launches and back presses so posted UI work has run first. Calling forgetSingletons
 * and then relaunching checks that the favourites and notes are reloaded, not just kept in memory.
 */
package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.singleton.FavorisManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavorisActivityTest extends OffreScreens {

	/**
	 * Header the list shows above favourites added today, formatted as day.month.year from the
	 * clock when the class loads.
	 */
	private static final String DAY = "Ajoutée le " + new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	/** Garde une offre en favori, comme le fait son détail, avec sa note (-1 sans note). */
	private Offre favori(String titre, int note) {
		Offre offre = new Offre();
		// The reference is built from the title, so favourites with different titles get different
		// references.
		offre.setReference("REF-" + titre);
		offre.setTitre(titre);
		// A negative note means no note. For example, favori("x", -1) stores hasNote false and
		// note 0, while favori("x", 2) stores true and 2.
		offre.setHasNote(note >= 0);
		offre.setNote(Math.max(note, 0));
		FavorisManager.getInstance().addFavoris(app, offre);
		return offre;
	}

	private Activity favoris() throws Exception {
		Activity favoris = launch(new Intent(app, FavorisActivity.class));
		// Idles the main looper so work the activity posts during startup, such as filling the
		// list, has run before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
		return favoris;
	}

	/** Les en-têtes et les offres de la liste, dans l'ordre (en-tête : date ou note, -1 sans note). */
	private static List<Object> items(Activity favoris) {
		ListView list = (ListView) favoris.findViewById(R.id.favorisList);
		// Reads the adapter rather than child views, so rows outside the visible window are
		// included.
		Object[] items = new Object[list.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			Object item = list.getAdapter().getItem(i);
			// Offers become their titles, while headers stay as the adapter returns them; the
			// tests expect Long values there, a date offset or a note, with -1 for no note.
			items[i] = item instanceof Offre ? ((Offre) item).getTitre() : item;
		}
		return Arrays.asList(items);
	}

	@Test
	public void favouriteAddedFromDetailIsStarredListedOpenedAndRemoved() throws Exception {
		Activity offres = launch(new Intent(app, OffreActivity.class));
		search(offres);
		String titre = rows(offres, R.id.resultatList).get(0);
		tapRow(offres, R.id.resultatList, titre);
		page(offres, titre).findViewById(R.id.addFavorisButton).performClick();
		assertEquals(app.getString(R.string.offre_favoris_add), ShadowToast.getTextOfLatestToast());
		offres.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After going back, the first result row must show the favourite star icon.
		View firstRow = ((ListView) offres.findViewById(R.id.resultatList)).getChildAt(0);
		assertEquals(View.VISIBLE, firstRow.findViewById(R.id.iconeFavori).getVisibility());

		Activity favoris = menu(offres, R.id.favorisButton);
		assertTrue(favoris instanceof FavorisActivity);
		// A single favourite added today gives the date header followed by its title.
		assertEquals(Arrays.asList(DAY, titre), rows(favoris, R.id.favorisList));
		tapRow(favoris, R.id.favorisList, titre);
		assertEquals(titre, ((TextView) favoris.findViewById(R.id.infosText)).getText().toString());
		// On an offer that is already a favourite, the same addFavorisButton removes it, confirmed
		// by the offre_favoris_del toast.
		click(favoris, R.id.addFavorisButton);
		assertEquals(app.getString(R.string.offre_favoris_del), ShadowToast.getTextOfLatestToast());
		favoris.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// With the only favourite removed, going back shows the noneText empty state.
		assertEquals(View.VISIBLE, favoris.findViewById(R.id.noneText).getVisibility());
	}

	@Test
	public void editModeRemovesTheTickedOnesAndTheListSurvivesARestart() throws Exception {
		favori("Un", -1);
		favori("Deux", -1);
		favori("Trois", -1);
		Activity favoris = favoris();

		// delButton switches the list to edit mode, where taps tick rows instead of opening them;
		// validButton then removes the ticked rows.
		click(favoris, R.id.delButton);
		tapRow(favoris, R.id.favorisList, "Trois");
		tapRow(favoris, R.id.favorisList, "Deux");
		click(favoris, R.id.validButton);
		assertEquals(Arrays.asList(DAY, "Un"), rows(favoris, R.id.favorisList));

		// Dropping the singletons makes the relaunched screen reload favourites, so "Un" alone
		// must have been kept.
		forgetSingletons();
		assertEquals(Arrays.asList(DAY, "Un"), rows(favoris(), R.id.favorisList));
	}

	@Test
	public void noteIsSavedIntoTheFavouritesShownByNoteAndDeletedAfterConfirmation() throws Exception {
		Activity detail = openOffer("1001");
		String titre = "Ingénieur réseaux d'eau potable";
		click(detail, R.id.addNoteButton);
		click(detail, R.id.star3Button);
		((TextView) detail.findViewById(R.id.edittext)).setText("Entretien le 12");
		click(detail, R.id.saveButton);
		// Saving a note on an offer that is not yet a favourite also adds it, so two toasts are
		// expected and the latest is the add confirmation.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.offre_favoris_add), ShadowToast.getTextOfLatestToast());

		Activity favoris = menu(detail, R.id.favorisButton);
		// noteButton groups by note, so the header becomes the note 3 as a Long instead of the
		// date.
		click(favoris, R.id.noteButton);
		assertEquals(Arrays.asList(3L, titre), items(favoris));
		tapRow(favoris, R.id.favorisList, titre);
		click(favoris, R.id.addNoteButton);
		assertEquals("Entretien le 12", ((TextView) favoris.findViewById(R.id.edittext)).getText().toString());
		click(favoris, R.id.delButton);
		// Deleting a note asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.offre_note_del), ShadowToast.getTextOfLatestToast());
		favoris.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After the note is deleted, the offer stays a favourite but moves under the -1 header for
		// no note.
		assertEquals(Arrays.asList(-1L, titre), items(favoris));
	}

	@Test
	public void emptyNoteIsRefusedAndACommentAloneRanksBelowStars() throws Exception {
		favori("Sans note", -1);
		favori("Deux étoiles", 2);
		Activity favoris = favoris();
		tapRow(favoris, R.id.favorisList, "Sans note");
		click(favoris, R.id.addNoteButton);
		// No note is saved yet, so there is nothing to delete and delButton starts disabled.
		assertFalse(favoris.findViewById(R.id.delButton).isEnabled());

		click(favoris, R.id.star1Button);
		// Tapping the first star twice leaves no star chosen, so saving with no stars and no text
		// is refused with the offre_note_empty dialog.
		click(favoris, R.id.star1Button);
		click(favoris, R.id.saveButton);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.offre_note_empty), shadowOf(empty).getMessage().toString());
		empty.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		((TextView) favoris.findViewById(R.id.edittext)).setText("À relancer");
		click(favoris, R.id.saveButton);
		favoris.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		click(favoris, R.id.noteButton);
		// A comment without stars is kept as note 0 and ranks below the two-star favourite, giving
		// headers 2 then 0.
		assertEquals(Arrays.asList(2L, "Deux étoiles", 0L, "Sans note"), items(favoris));
	}

	/** Une offre venue sans référence se cherche, s'ajoute et se retire des favoris sans erreur. */
	@Test
	public void offerWithoutReferenceIsLookedUpAddedAndRemoved() throws Exception {
		Offre avec = favori("Avec référence", -1);
		Offre sans = new Offre();
		sans.setTitre("Sans référence");
		// An offer with no reference is not reported as a favourite, can be added, and
		// removeFavoris returns true for it, leaving only the referenced offer.
		assertFalse(FavorisManager.getInstance().isOfferInFavoris(app, sans));
		FavorisManager.getInstance().addFavoris(app, sans);
		assertTrue(FavorisManager.getInstance().removeFavoris(app, sans));
		assertEquals(Arrays.asList(avec), FavorisManager.getInstance().getAllFavoris(app));
	}

	@Test
	public void favouritesAreNewestFirstUnderTheirDayAndKeepFifty() throws Exception {
		Offre first = favori("Offre 0", -1);
		// Adds NB_MAX_FAVORIS more after "Offre 0", and the assertions below show the oldest is
		// dropped to keep 50.
		for (int i = 1; i <= FavorisManager.NB_MAX_FAVORIS; i++) {
			favori("Offre " + i, -1);
		}
		assertFalse(FavorisManager.getInstance().isOfferInFavoris(app, first));
		List<Offre> all = FavorisManager.getInstance().getAllFavoris(app);
		assertEquals(50, all.size());
		// Moves the 49th entry back two days and gives the 50th the same offset, so both fall
		// under one older header; saveAllFavoris keeps the change before the screen loads.
		all.get(48).setDateOffset(all.get(48).getDateOffset() - 2 * 24 * 3600 * 1000L);
		all.get(49).setDateOffset(all.get(48).getDateOffset());
		FavorisManager.getInstance().saveAllFavoris(app);

		List<Object> byDate = items(favoris());
		// 50 offers plus 2 headers make 52 items: index 0 is today's header and 48 is Offre 3,
		// then comes the older header, then Offre 2 and Offre 1.
		assertEquals(Arrays.asList(all.get(0).getDateOffset(), "Offre 50", "Offre 49"), byDate.subList(0, 3));
		assertEquals(Arrays.asList("Offre 3", all.get(48).getDateOffset(), "Offre 2", "Offre 1"), byDate.subList(48, 52));
	}
}
