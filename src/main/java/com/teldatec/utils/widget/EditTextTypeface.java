/*
 * An EditText that sets a regular or bold typeface, using fonts given to the instance first and
 * class-wide defaults second. The bold choice comes from android:textStyle in XML or from setBold.
 * Defaults are static and shared, so they must be set before views are constructed, or the views
 * will not pick them up until applyFont runs again.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextTypeface extends EditText {

    protected Typeface typeface;
    protected Typeface typefaceBold;
    boolean isBold = false;


    /**
     * These defaults are shared by every instance and are only read, never copied, by applyFont.
     */
    protected static Typeface defaultTypeface;
    protected static Typeface defaultTypefaceBold;

    public static void setDefaultTypeFace(Typeface t_ct, Typeface t_ct_bold) {
        defaultTypeface = t_ct;
        defaultTypefaceBold = t_ct_bold;
    }

    /**
     * Passing null for either typeface makes that style fall back to the class default.
     */
    public void setTypeFace(Typeface t, Typeface tb) {
        this.typeface = t;
        this.typefaceBold = tb;
        applyFont();
    }

    public EditTextTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            int textStyle = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL
            );

            // Bold is a bit test: BOLD_ITALIC (3) & BOLD (1) is nonzero and so counts as bold,
            // while ITALIC (2) does not.
            isBold = (textStyle & Typeface.BOLD) != 0;
        }

        init();
    }

    public EditTextTypeface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            int textStyle = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL
            );

            isBold = (textStyle & Typeface.BOLD) != 0;
        }

        init();
    }

    /**
     * Built from code, the view has no attributes, so isBold stays false until setBold is called.
     */
    public EditTextTypeface(Context context) {
        super(context);

        init();
    }

    protected void init() {
        applyFont();
    }

    public void setBold(boolean bold) {
        this.isBold = bold;

        applyFont();
    }

    public boolean isBold() {
        return isBold;
    }

    public void applyFont() {
        // When neither an instance nor a default typeface exists for the chosen style, the current
        // typeface is left untouched.
        if (isBold) {
            if (typefaceBold != null) {
                setTypeface(typefaceBold);
            } else if (defaultTypefaceBold != null) {
                setTypeface(defaultTypefaceBold);
            }
        } else {
            if (typeface != null) {
                setTypeface(typeface);
            } else if (defaultTypeface != null) {
                setTypeface(defaultTypeface);
            }
        }
    }
}
