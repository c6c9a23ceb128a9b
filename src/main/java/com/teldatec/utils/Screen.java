package com.teldatec.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Mesures de l'écran.
 */
public class Screen {

	/** Largeur de référence des maquettes, en dp. */
	private static final float REFERENCE_WIDTH_DP = 320f;

	/**
	 * Convertit des dp en pixels.
	 */
	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel: for example, 3 dp at density 1.5 is 4.5, which gives 5 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Rapport entre la largeur de l'écran et la largeur de référence des maquettes.
	 */
	public static float getRatio(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width in dp divided by 320: for example, 1080 px at density 3 is 360 dp, a ratio of
		// 1.125.
		return metrics.widthPixels / metrics.density / REFERENCE_WIDTH_DP;
	}
}
