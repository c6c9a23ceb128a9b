/*
 * Button whose font signals its enabled state: the normal typeface while enabled and the bold one
 * while disabled. Each constructor loads both fonts by name from string resources and starts with
 * the normal one. drawableStateChanged then swaps between them whenever the view's state changes.
 */
package com.lorvotra.careers.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvotra.careers.R;
import com.teldatec.utils.FontManager;

public class OffreCriteriaButton extends Button {

	/**
	 * Cached per instance, so state changes only call setTypeface and never look fonts up again.
	 */
	protected Typeface typeface = null;
	protected Typeface typefaceBold = null;
	
	public OffreCriteriaButton(Context context) {
		super(context);
		
		typeface = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_normal));
		typefaceBold = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_bold));
		
		setTypeface(typeface);
	}
	
	public OffreCriteriaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		typeface = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_normal));
		typefaceBold = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_bold));
		
		setTypeface(typeface);
	}
	
	public OffreCriteriaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		typeface = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_normal));
		typefaceBold = FontManager.TYPEFACE.getTypeface(getContext(),context.getResources().getString(R.string.font_bold));
		
		setTypeface(typeface);
	}
	
	
	@Override
	protected void drawableStateChanged() {
		
		// The typeface is chosen before super runs, so the font switch happens within the same
		// state update.
		if(isEnabled())
			setTypeface(typeface);
		else
			setTypeface(typefaceBold);
		
		super.drawableStateChanged();
	}

}
