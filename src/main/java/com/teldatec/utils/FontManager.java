package com.teldatec.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache des polices chargées depuis les assets.
 */
public enum FontManager {
	/**
	 * A single enum constant serves as the app-wide instance, so one cache is shared by every
	 * caller.
	 */
	TYPEFACE;

	/**
	 * The map is a plain HashMap, so every read and write goes through the synchronized method
	 * below.
	 */
	private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Retourne la police du fichier d'assets donné, chargée une seule fois.
	 * @param context le contexte pour l'accès aux assets
	 * @param fontName le nom du fichier de police
	 * @return la police, ou la police par défaut si le fichier n'est pas dans les assets
	 */
	public synchronized Typeface getTypeface(Context context, String fontName) {
		Typeface typeface = typefaces.get(fontName);
		// A font that failed to load is cached as Typeface.DEFAULT, so later calls with that name
		// never retry the asset.
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), fontName);
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
			typefaces.put(fontName, typeface);
		}
		return typeface;
	}
}
