/*
 * Builds the WidgetsExample activity with Robolectric and checks its widgets in one pass: the
 * banner's bitmap size, the button's path drawing, and that measuring the root 300 px shorter than
 * its laid-out height makes it report an open keyboard and show the popup with the MyAnimation
 * style, whose content also draws paths.
 */
package com.teldatec.utils.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.teldatec.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsExampleTest {

	@Test
	public void widgetsDrawAndTheKeyboardOpensTheFlippingPopup() {
		// setup() takes the activity through create, start, resume and visible, so the root is
		// laid out and its width and height below are not zero.
		WidgetsExample activity = Robolectric.buildActivity(WidgetsExample.class).setup().get();
		assertEquals(2, ((BitmapDrawable) activity.banner.getDrawable()).getBitmap().getWidth());

		// the button draws in its own software layer
		activity.root.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		activity.button.draw(canvas);
		// The shadow canvas records each drawPath call with its paint, so this needs at least two
		// paths drawn on this canvas.
		assertTrue(shadowOf(canvas).getPathPaintHistoryCount() >= 2);

		// the keyboard takes 300 px: the layout is measured shorter
		int width = activity.root.getWidth(), height = activity.root.getHeight();
		// Both specs are EXACTLY, so a 480 by 800 root, for example, is measured at 480 by 500.
		activity.root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height - 300, View.MeasureSpec.EXACTLY));
		assertTrue(activity.root.isKeyboardOpened());
		assertTrue(activity.popup.isShowing());
		assertEquals(R.style.MyAnimation, activity.popup.getAnimationStyle());

		// A fresh canvas keeps the button's paths out of this count.
		Canvas bubble = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		activity.popup.getContentView().draw(bubble);
		assertTrue(shadowOf(bubble).getPathPaintHistoryCount() >= 2);
	}
}
