/*
 * Draws a green shape with its top-right corner cut diagonally and a step in the bottom edge, and
 * a grey glow outside its outline. The Path is built lazily from the current bounds and cached
 * until the bounds change. Both paints are created once, on first draw. Alpha and color filters
 * are ignored.
 */
package com.teldatec.utils.drawable;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CornerCutDrawable extends Drawable {

    Paint paint, paintblur;

    Path path;

    public CornerCutDrawable() {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {

        path = null; // Force path to be recalculated

        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {

        if (path == null) {

            int height = getBounds().height();
            int width = getBounds().width();
            int margin = 20;
            // The cut is 20% of the shorter side, the step is 10% of the height, and the step's
            // slant spans 80% of that height.
            int corner = (int) (0.2f * Math.min(height, width));
            int arrow =  (int) (0.1*height);
            int arrowwidth = (int) (0.8*arrow);

            path = new Path();
            path.moveTo(margin, margin);
            path.lineTo(width - corner, margin);
            path.lineTo(width - margin, corner);
            path.lineTo(width - margin, height - margin - arrow);

            // Integer division centres the slanted step, so the bottom edge sits arrow pixels
            // higher right of centre. For 400x200 bounds (margin 20, corner 40, arrow 20,
            // arrowwidth 16), (400-16-40)/2 is 172, giving points (208,160) then (192,180).
            path.lineTo(margin + arrowwidth +(width-arrowwidth-2*margin)/2, height - margin - arrow);
            path.lineTo(margin + (width-arrowwidth-2*margin)/2, height - margin);
            path.lineTo(margin, height - margin);

            path.close();
        }

        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);

        }

        if (paintblur == null) {

            // OUTER draws the blur only outside the shape, with a fixed 15 px radius that does not
            // scale with density.
            BlurMaskFilter blurfilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER);
            paintblur = new Paint();
            paintblur.setColor(Color.argb(255, 220, 220, 220));
            paintblur.setMaskFilter(blurfilter);

        }

        // The fill is drawn first and the glow second; the glow covers only the outside, so the
        // order does not hide the fill.
        canvas.drawPath(path, paint);
        canvas.drawPath(path, paintblur);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Pixels outside the path and the soft glow edge are transparent, so the drawable cannot
        // report itself opaque.
        return PixelFormat.TRANSLUCENT;
    }

}
