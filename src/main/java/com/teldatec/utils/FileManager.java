package com.teldatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Conversion de fichiers et d'octets.
 */
public class FileManager {

	/**
	 * Décode une image.
	 * @param bytes le contenu de l'image
	 * @return l'image, ou null si les octets ne sont pas une image
	 */
	@SuppressWarnings("deprecation")
	public static Drawable byteToDrawable(byte[] bytes) {
		// Null bytes give null rather than an exception.
		if (bytes == null) {
			return null;
		}
		// decodeByteArray returns null for bytes it cannot decode, hence the check below.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
