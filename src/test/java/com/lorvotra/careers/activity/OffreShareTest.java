/*
 * Opens the offer with id 1001 and checks each way its detail page can share it. The forward
 * button and the share panel's mail button each start a chooser that wraps an ACTION_SEND intent;
 * its subject carries the offer title and its text carries the offer link. Each of the three
 * network buttons starts an ACTION_VIEW intent on a web address whose query holds the title and
 * link. The last button is checked only through the toast it shows. The two private helpers click
 * a button and then read back the intent that Robolectric's shadow activity recorded.
 */
package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorvotra.careers.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OffreShareTest extends OffreScreens {

	private static final String TITLE = "Ingénieur réseaux d'eau potable";
	private static final String LINK = "https://careers.example/offres/CAR-FR-1001";

	/** L'intent d'e-mail du sélecteur que le bouton démarre. */
	private static Intent mail(Activity detail, int button) {
		click(detail, button);
		// getNextStartedActivity takes the recorded intent off the queue. Each helper therefore
		// reads its own button's intent right after the click, and never a leftover from an
		// earlier button.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent itself travels inside the chooser as its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
		return mail;
	}

	/** L'adresse web de partage que le bouton ouvre. */
	private static Uri web(Activity detail, int button) {
		click(detail, button);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	@Test
	public void forwardOpensTheMailChooserWithTitleAndLink() throws Exception {
		Activity detail = openOffer("1001");

		assertEquals("À découvrir : " + TITLE, mail(detail, R.id.fwButton).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void sharePanelSendsTheOfferToEachNetwork() throws Exception {
		Activity detail = openOffer("1001");
		click(detail, R.id.shareButton);

		assertEquals("Offre : " + TITLE, mail(detail, R.id.shareMailButton).getStringExtra(Intent.EXTRA_SUBJECT));
		Uri facebook = web(detail, R.id.facebookButton);
		assertEquals("www.facebook.com", facebook.getHost());
		assertEquals(LINK, facebook.getQueryParameter("u"));
		// Only the block made of the title and the next two lines is checked, not the whole quote
		// text.
		assertTrue(facebook.getQueryParameter("quote").contains(TITLE + "\nLorvotra Eau\nCDI\n"));
		Uri twitter = web(detail, R.id.twitterButton);
		assertEquals("twitter.com", twitter.getHost());
		assertEquals(TITLE + " " + LINK, twitter.getQueryParameter("text"));
		Uri linkedin = web(detail, R.id.linkedinButton);
		assertEquals("www.linkedin.com", linkedin.getHost());
		assertTrue(linkedin.getQueryParameter("text").contains(TITLE + "\n") && linkedin.getQueryParameter("text").contains(LINK));

		click(detail, R.id.viadeoButton);
		// The confirmation can come after the click returns, so the test polls until the latest
		// toast text equals the confirmation string.
		waitUntil(() -> detail.getString(R.string.share_viadeo_ok).equals(ShadowToast.getTextOfLatestToast()));
	}
}
