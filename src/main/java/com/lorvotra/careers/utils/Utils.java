package com.lorvotra.careers.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teldatec.utils.Screen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Méthodes utilitaires de l'application.
 */
public class Utils {

	/** Taille de texte maximale essayée par les ajustements, en pixels. */
	private static final float MAX_TEXT_SIZE = 300f;

	/**
	 * Change le fond d'une vue.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Assombrit le fond d'une vue pour montrer qu'elle est appuyée.
	 * Le fond est copié avant d'être teinté : les autres vues qui l'utilisent ne changent pas.
	 */
	public static void setDownBackgroundDrawable(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			Drawable pressed = background.getConstantState().newDrawable().mutate();
			// Black at alpha 80 of 255, about 31%. SRC_ATOP draws it only over the background's
			// own non-transparent pixels.
			pressed.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			setBackgroundDrawable(view, pressed);
		}
	}

	/**
	 * Largeur de l'écran en pixels.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Hauteur de l'écran en pixels.
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Convertit des dp en pixels.
	 */
	public static int dpToPx(Context context, int dp) {
		return Screen.dpToPx(context, dp);
	}

	/**
	 * Donne au texte la plus grande taille qui le fait tenir sur une ligne dans la largeur donnée.
	 */
	public static void fitTextSizeWithWidth(TextView textView, int width) {
		fitMultilineTextSizeWithWidth(textView, width, 1);
	}

	/**
	 * Donne au texte la plus grande taille qui le fait tenir sur au plus maxLines lignes de la largeur donnée.
	 */
	public static void fitMultilineTextSizeWithWidth(TextView textView, int width, int maxLines) {
		String text = textView.getText().toString();
		// Leaves the size unchanged for empty text or a width of 0 or less.
		if (width <= 0 || text.length() == 0) {
			return;
		}
		// Binary search between 1 and 300 px, stopping once the bounds are within 0.5 px, which
		// takes about 10 steps.
		float low = 1f;
		float high = MAX_TEXT_SIZE;
		while (high - low > 0.5f) {
			float size = (low + high) / 2;
			textView.getPaint().setTextSize(size);
			// Treats maxLines lines as one line maxLines times as wide; breaks at word boundaries
			// are not measured.
			if (textView.getPaint().measureText(text) <= (float) width * maxLines) {
				low = size;
			} else {
				high = size;
			}
		}
		// low is the largest size found to fit, or 1 if none did. It is set in px, so no dp or sp
		// scaling applies.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
	}

	/**
	 * Flou d'une image : moyenne de chaque pixel avec ses voisins dans le rayon donné, en deux passes
	 * (horizontale puis verticale).
	 * @return une copie floutée de l'image
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		// The copy is made even when radius < 1, so the source bitmap is never modified.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Holds w*h ints: a 1000x1000 image takes 4 MB here, and each pass allocates the same
		// again.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The horizontal pass reads rows of w pixels at step 1, one row every w. The vertical pass
		// reads columns of h pixels at step w, one column every 1.
		pixels = blurPass(pixels, w, h, radius, 1, w);
		pixels = blurPass(pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Une passe de flou le long de lignes de longueur length (pas step), lines lignes espacées de lineStep.
	 */
	private static int[] blurPass(int[] in, int length, int lines, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only pixels inside it. With
				// radius 2, pixel 0 averages 3 pixels rather than 5. Each output reads up to
				// 2*radius+1 inputs.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					// The unsigned shift keeps alpha positive; >> would sign-extend alpha values
					// of 0x80 and above.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Each average stays within 0..255, so it fits back in its byte.
				out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	/**
	 * Indique si un fichier de l'application (openFileOutput) existe.
	 */
	public static boolean fileExists(Context context, String fileName) {
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * Vérifie la forme d'une adresse e-mail.
	 */
	public static boolean isValidEmail(String email) {
		// null gives false, and surrounding spaces are ignored for the check.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Lit une liste clé / libellé des ressources xml : &lt;map linked="true"&gt;&lt;entry key="K"&gt;V&lt;/entry&gt;&lt;/map&gt;.
	 * @return les entrées, dans l'ordre du fichier quand linked vaut true
	 */
	public static Map<String, String> getHashMapResource(Context context, int xmlId) {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			String key = null;
			// A key is cleared once its text is stored, so text outside an entry is ignored. A
			// duplicate key keeps its last value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("map")) {
					if ("true".equals(parser.getAttributeValue(null, "linked"))) {
						map = new LinkedHashMap<String, String>();
					}
				} else if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
					key = parser.getAttributeValue(null, "key");
				} else if (event == XmlPullParser.TEXT && key != null) {
					map.put(key, parser.getText());
					key = null;
				}
			}
		} catch (Exception e) {
			GdfLog.e("Lecture de la ressource xml " + xmlId + " : " + e.getMessage());
		} finally {
			parser.close();
		}
		return map;
	}
}
