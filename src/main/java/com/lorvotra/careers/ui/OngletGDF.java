/*
 * Custom RelativeLayout showing a numbered tab with a title and a chevron, filled from the
 * ongletLibelle and ongletNumero XML attributes. open and close each turn the chevron by a 100 ms
 * half-turn that stays at its final angle, and initLayout calls close so the chevron starts
 * turned. On phones the title's text size is recomputed from the inflated content's measured width
 * on every measure pass.
 */
package com.lorvotra.careers.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;

public class OngletGDF extends RelativeLayout {

	private View mainView;

	private TextView titreOnglet;
	private TextView numOnglet;
	private ImageView chevronImg;

	public OngletGDF(Context context) {
		super(context);
		initLayout(context);
	}

	public OngletGDF(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
		initAttribute(context, attrs);
	}

	public OngletGDF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
		initAttribute(context, attrs);
	}

	private void initLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Kept in a field so that onMeasure can read its measured width.
		mainView = inflater.inflate(R.layout.item_gdf_onglet, null);
		addView(mainView);
		numOnglet = (TextView) findViewById(R.id.numOnglet);
		titreOnglet = (TextView) findViewById(R.id.titreOnglet);
		chevronImg = (ImageView) findViewById(R.id.chevronImg);
		// Called during construction, so the chevron starts rotated by -180 degrees before open is
		// ever called.
		close();
	}

	private void initAttribute(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.onglet_gdf);

		CharSequence titre = a.getString(R.styleable.onglet_gdf_ongletLibelle);
		if (titre != null) {
			titreOnglet.setText(titre.toString());
		}
		CharSequence num = a.getString(R.styleable.onglet_gdf_ongletNumero);
		if (num != null) {
			numOnglet.setText(num.toString());
		}

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure so that mainView's measured width is current; for example 400
		// px times 2.6 / 100 gives 10.4, which is truncated to a 10 px text size.
		if (!MainActivity.isTabletDevice(getContext())) {
			// Taille du titre en px proportionnelle à la largeur de l'onglet
			titreOnglet.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mainView.getMeasuredWidth() * 2.6 / 100.0));
		}
	}

	public void open() {
		// Rotates about the chevron's center from -180 to 0 degrees; since both angles are fixed,
		// it always starts from -180 whatever angle was last shown.
		RotateAnimation rotateAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		chevronImg.startAnimation(rotateAnimation);
	}

	public void close() {
		// Mirror of open, from 0 to -180 degrees; setFillAfter keeps the chevron at the final
		// angle after the animation ends.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		chevronImg.startAnimation(rotateAnimation);
	}
}
