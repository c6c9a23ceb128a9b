/*
 * Drawable that paints a bitmap inside a shape whose top two corners are rounded by 5 dp while the
 * bottom corners stay square.
 */
package com.lorvotra.careers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;

public class RoundCornersBitmap extends PaintDrawable {

	private Bitmap mBitmap;
	private final Paint mPaint;
	private final BitmapShader mShader;

    public RoundCornersBitmap(Bitmap bmp, Context context) {
    	mBitmap = bmp;
    	
    	mPaint = new Paint();
        // The shader draws the bitmap unscaled from the origin, and CLAMP repeats edge pixels past
        // its size, so bounds should match the intrinsic width and height.
        mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    	
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setShader(mShader);
        mPaint.setFlags(mPaint.getFlags() | Paint.FILTER_BITMAP_FLAG);
        
        int rounded =  Utils.dpToPx(context, 5);
		// coins arrondis en haut uniquement
		float[] radii = { rounded, rounded, rounded, rounded, 0.0f, 0.0f, 0.0f, 0.0f };
		// Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
		// first four values round only the top corners.
		setCornerRadii(radii);
    }
    
	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
    }

	@Override
	public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

	@Override
	public Paint getPaint() {
        return mPaint;
    }

	@Override
	public void draw(Canvas canvas) {
		getShape().draw(canvas, mPaint);
	}
}
