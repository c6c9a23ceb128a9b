/*
 * Text view that, outside layout edit mode, loads a normal and a bold typeface through
 * FontManager, using font names held in string resources. It passes both to its TextViewTypeface
 * parent and then calls applyFont.
 */
package com.lorvotra.careers.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvotra.careers.R;
import com.teldatec.utils.FontManager;
import com.teldatec.utils.widget.TextViewTypeface;

public class HelveticaTextView extends TextViewTypeface {

	public HelveticaTextView(Context context) {
		super(context);
		
		// Skipped in the layout editor's edit mode, where no fonts are loaded and the default
		// typeface shows.
		if(isInEditMode() == false)
		{
			setTypeFace(FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_normal)), FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_bold)));
			applyFont();
		}
	}

	/**
	 * Same font setup as the first constructor, used when the view is inflated from XML
	 * attributes.
	 */
	public HelveticaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(isInEditMode() == false)
		{
			setTypeFace(FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_normal)), FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_bold)));
			applyFont();
		}
	}

	public HelveticaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(isInEditMode() == false)
		{
			setTypeFace(FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_normal)), FontManager.TYPEFACE.getTypeface(context, context.getResources().getString(R.string.font_bold)));
			applyFont();
		}
	}

}
