/*
 * Draws a white shape with its top-right corner cut, a grey outer glow, and a dark translucent
 * overlay while pressed or disabled. Paints are built once in init. The Path is cached and rebuilt
 * on the next draw after a size change. onTouchEvent asks for a redraw on every touch event, so
 * the pressed overlay follows the finger.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.teldatec.utils.Screen;

public class CornerCutButton extends Button {

    Paint paint, paintblur, paintPressed, paintDisabled;

    Path path;

    public CornerCutButton(Context context) {
        super(context);
        init();
    }

    public CornerCutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerCutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {

        // BlurMaskFilter is not applied under hardware acceleration, so the view is put on a
        // software layer where layers exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The glow radius is 8 dp, further scaled by Screen.getRatio, matching the scaling applied
        // to the path below.
        BlurMaskFilter blurfilter = new BlurMaskFilter(Screen.dpToPx(getContext(), 8)*Screen.getRatio(getContext()), BlurMaskFilter.Blur.OUTER);
        paintblur = new Paint();
        paintblur.setColor(Color.argb(255, 220, 220, 220));
        paintblur.setMaskFilter(blurfilter);

        paintPressed = new Paint();
        // The pressed overlay is black at alpha 25. The disabled overlay below uses alpha 15, so
        // it is lighter.
        paintPressed.setColor(Color.argb(25, 0, 0, 0));
        paintPressed.setStyle(Paint.Style.FILL);

        paintDisabled = new Paint();
        paintDisabled.setColor(Color.argb(15, 0, 0, 0));
        paintDisabled.setStyle(Paint.Style.FILL);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        path = null; // Force path to be recalculated

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.d("HomeButton", "onDraw");

        if (path == null) {

            // Margin and cut size are converted from dp and then multiplied by the ratio. With
            // ratio 1, margin 10 and corner 25 on a 300x100 view, the points are (10,10),
            // (275,10), (290,25), (290,90) and (10,90).
            float ratio = Screen.getRatio(getContext());
            int margin = Screen.dpToPx(getContext(), 10);
            int corner = Screen.dpToPx(getContext(), 25);

            path = new Path();
            path.moveTo(margin * ratio, margin * ratio);
            // Math.max keeps the start of the cut at x >= 0 when the view is narrower than the
            // cut.
            path.lineTo(Math.max(getWidth() - corner * ratio, 0f * ratio), margin * ratio); //Attention: getWidth() retourne 0 dans onCreate()
            // Math.min keeps the end of the cut inside the view's height on very short buttons.
            path.lineTo(getWidth() - margin * ratio, Math.min(corner * ratio, getHeight()));
            path.lineTo(getWidth() - margin * ratio, getHeight() - margin * ratio);
            path.lineTo(margin * ratio, getHeight() - margin * ratio);
            path.close();
        }

        canvas.drawPath(path, paint);
        canvas.drawPath(path, paintblur);
        // The pressed overlay is drawn only while enabled. A disabled button always gets the
        // lighter overlay, whatever its pressed state.
        if (isPressed() && isEnabled()) {
            Log.d("HomeButton", "IS PRESSED");

            canvas.drawPath(path, paintPressed);
        } else if (!isEnabled()) {
            Log.d("HomeButton", "IS Disabled");

            canvas.drawPath(path, paintDisabled);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);

        // The result of the base Button handling is returned unchanged. The redraw is only added
        // on top of it.
        postInvalidate();
        return result;

    }

}
