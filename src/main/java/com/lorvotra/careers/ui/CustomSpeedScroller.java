package com.lorvotra.careers.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Défilement d'un ViewPager, plus lent quand il est demandé par les flèches (forcedScroll).
 */
public class CustomSpeedScroller extends Scroller {

	/** Durée d'un défilement demandé par les flèches, en millisecondes. */
	private static final int FORCED_DURATION = 800;

	/** Le prochain défilement vient des flèches. */
	public static boolean forcedScroll;

	public CustomSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// One-shot and static: the next scroll of any instance takes FORCED_DURATION and clears
		// the flag. Other scrolls keep the duration the ViewPager asked for.
		if (forcedScroll) {
			forcedScroll = false;
			duration = FORCED_DURATION;
		}
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
