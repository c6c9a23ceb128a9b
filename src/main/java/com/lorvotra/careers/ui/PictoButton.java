package com.lorvotra.careers.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.utils.Utils;

/**
 * Button avec icône en backgroung. Quand le bouton est appuyé, le background change de couleur.
 */
public class PictoButton extends Button {
	
	/**
	 * No attributes are read here, so iconID stays -1 and pressing changes nothing.
	 */
	public PictoButton(Context context) {
		super(context);
	}

	public PictoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute(context, attrs);
	}

	public PictoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttribute(context, attrs);
	}
	
	/**
	 * Id de l'icône à utiliser.
	 */
	private int iconID=-1;
	
	private void initAttribute(Context context, AttributeSet attrs){
		int[] attrsArray = new int[] {android.R.attr.background};
		TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
		// -1 when android:background is absent or is not a resource reference, such as a raw
		// colour.
		iconID = ta.getResourceId(0, -1);
		ta.recycle();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		/*
		 * Si l'id de l'icône n'a pas été spécifié dans le .xml, le background
		 * ne change pas et le code ci-dessous n'est pas utilisé.
		 */
		if(iconID!=-1)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				Utils.setDownBackgroundDrawable(this);
			}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				// Restores the icon on release or cancel; MainActivity.currentContext must be set.
				Utils.setBackgroundDrawable(this,MainActivity.currentContext.getResources().getDrawable(iconID));

			}
		}
		
		// Always delegates so click handling still runs.
		return super.onTouchEvent(event);
	}

	/**
	 * Change l'icône à utiliser.
	 * Cette méthode ne change rien à l'interface passé entrée.
	 * @param newID
	 */
	public void updateIconID(int newID)
	{
		// Nothing is redrawn now; the new id is used at the next release.
		iconID = newID;
	}
}
