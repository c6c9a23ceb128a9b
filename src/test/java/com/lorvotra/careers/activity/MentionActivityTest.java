/*
 * Checks that the legal-notice screen is reached from the home screen's menu, and that it shows
 * its title and a legal text that begins with the publisher line.
 */
package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Mentions légales, ouvertes par le bouton d'informations du menu.
 */
public class MentionActivityTest extends WithStandIn {

	@Test
	public void infoButtonShowsTheLegalTextUnderItsTitle() throws Exception {
		Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.menuButton).performClick();
		home.findViewById(R.id.infoButton).performClick();
		// The menu button is clicked before the info entry, and next() is then taken as the screen
		// those two clicks started; the class assertion below confirms which screen it is.
		Activity mention = next();

		assertEquals(MentionActivity.class, mention.getClass());
		assertEquals("Mentions légales", ((TextView) mention.findViewById(R.id.pageTitle)).getText().toString());
		assertTrue(((TextView) mention.findViewById(R.id.mentionText)).getText().toString().startsWith("Éditeur : Lorvotra"));
	}
}
