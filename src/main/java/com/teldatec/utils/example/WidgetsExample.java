package com.teldatec.utils.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.utils.bean.Banniere;
import com.teldatec.utils.drawable.CornerCutDrawable;
import com.teldatec.utils.widget.CornerCutButton;
import com.teldatec.utils.widget.EditTextTypeface;
import com.teldatec.utils.widget.FlippingPop;
import com.teldatec.utils.widget.RelativeLayoutKeyboardCheck;

import net.minidev.json.JSONObject;

/**
 * Exemple : chaque widget de com.teldatec.utils créé et utilisé une fois. Une bannière, un champ de saisie et un
 * bouton ; quand le clavier apparaît, une bulle d'aide s'ouvre en popup.
 */
public class WidgetsExample extends Activity implements RelativeLayoutKeyboardCheck.KeyboardCheckListener {

	/** Image de la bannière (PNG 2 x 2) en base64, telle que le serveur l'envoie. */
	private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAD0lEQVR4nGNgaHAAIQgFABQOAwFgC3rWAAAAAElFTkSuQmCC";

	RelativeLayoutKeyboardCheck root;
	ImageView banner;
	CornerCutButton button;
	/**
	 * Kept as a field so the keyboard callbacks can open and close the same popup.
	 */
	FlippingPop popup;

	/**
	 * setBackgroundDrawable, used for the help bubble below, is deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same shape as the server's banner object: a "type" and the image in base64 under "img".
		JSONObject json = new JSONObject();
		json.put("type", 1);
		json.put("img", IMAGE);
		banner = new ImageView(this);
		banner.setImageDrawable(new Banniere(json).getImageDrawable());

		EditTextTypeface keyword = new EditTextTypeface(this);
		keyword.setHint("Mot-clé");
		// Setting bold can happen before the view is attached.
		keyword.setBold(true);

		button = new CornerCutButton(this);
		button.setText("Rechercher");

		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(banner);
		column.addView(keyword);
		column.addView(button);

		// bulle d'aide, ouverte avec l'animation de FlippingPop
		TextView help = new TextView(this);
		help.setText("Saisissez un métier ou une ville");
		help.setBackgroundDrawable(new CornerCutDrawable());
		// The popup only wraps the bubble here; it is shown later, when the keyboard appears.
		popup = new FlippingPop(help, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The root layout reports the keyboard, so it must receive this activity as its listener
		// and carry the whole content.
		root = new RelativeLayoutKeyboardCheck(this);
		root.setListener(this);
		root.addView(column);
		setContentView(root);
	}

	@Override
	public void onKeyboardAppear(RelativeLayoutKeyboardCheck self) {
		// Anchored at the top of the window that holds the root layout, with no offset.
		popup.showAtLocation(self, Gravity.TOP, 0, 0);
	}

	@Override
	public void onKeyboardDisappear(RelativeLayoutKeyboardCheck self) {
		// Closing the popup whenever the keyboard goes keeps the bubble tied to typing.
		popup.dismiss();
	}
}
