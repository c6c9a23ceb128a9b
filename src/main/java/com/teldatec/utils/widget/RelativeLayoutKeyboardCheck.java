/*
 * Guesses whether the soft keyboard is shown by comparing the layout's current height with the
 * height offered in each measure pass. A smaller offer marks it opened and a larger one marks it
 * closed; each change notifies the optional listener.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutKeyboardCheck extends RelativeLayout {

    private KeyboardCheckListener listener;
    private boolean keyboardOpened = false;

    public RelativeLayoutKeyboardCheck(Context context) {
        super(context);
    }

    public RelativeLayoutKeyboardCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight is 0 before the first layout, so the first measure with a positive height
        // reports the keyboard as closed.
        final int actualHeight = getHeight();
        // An offer of 1100 px against a current 1800 px counts as opening. Equal heights change
        // nothing and call no listener.
        if (actualHeight > proposedheight) {
            keyboardOpened = true;
            if (listener != null) {
                listener.onKeyboardAppear(this);
            }
        } else if (actualHeight < proposedheight) {
            keyboardOpened = false;
            if (listener != null) {
                listener.onKeyboardDisappear(this);
            }
        }
        // The listener is called before the real measure runs, so getHeight still returns the old
        // size inside the callbacks.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface KeyboardCheckListener {
        void onKeyboardAppear(RelativeLayoutKeyboardCheck self);

        void onKeyboardDisappear(RelativeLayoutKeyboardCheck self);
    }

    public KeyboardCheckListener getListener() {
        return listener;
    }

    public void setListener(KeyboardCheckListener listener) {
        this.listener = listener;
    }

    public boolean isKeyboardOpened() {
        return keyboardOpened;
    }
}
