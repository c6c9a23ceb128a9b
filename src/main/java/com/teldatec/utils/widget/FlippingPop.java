/*
 * A PopupWindow that applies the MyAnimation style from every constructor, so each instance
 * animates with it unless setFlipping(false) is called. Every overload forwards to the matching
 * PopupWindow constructor first, because the style must be set on a built window.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.teldatec.utils.R;

public class FlippingPop extends PopupWindow {

    public FlippingPop(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFlipping(true);
    }

    public FlippingPop(Context context, AttributeSet attrs, int defStyling) {
        super(context, attrs, defStyling);

        setFlipping(true);
    }

    public FlippingPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setFlipping(true);
    }

    public FlippingPop() {
        setFlipping(true);
    }

    public FlippingPop(View contentView) {
        super(contentView);

        setFlipping(true);
    }

    public FlippingPop(int width, int height) {
        super(width, height);

        setFlipping(true);
    }

    public FlippingPop(View contentView, int width, int height) {
        super(contentView, width, height);

        setFlipping(true);
    }

    public FlippingPop(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);

        setFlipping(true);
    }

    public void setFlipping(boolean flip) {
        // In PopupWindow, -1 selects the platform's default animation, not no animation; turning
        // flipping off therefore restores the default animation.
        setAnimationStyle(flip ? R.style.MyAnimation : -1);
    }
}
