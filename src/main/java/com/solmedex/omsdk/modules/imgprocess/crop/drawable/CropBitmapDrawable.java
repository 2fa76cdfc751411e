/*
 * Wraps one bitmap as a Drawable whose intrinsic and minimum sizes both equal the bitmap's own
 * width and height.
 */
package com.solmedex.omsdk.modules.imgprocess.crop.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own size with dithering and bitmap filtering.
 */
public class CropBitmapDrawable extends Drawable {
	protected Bitmap bitmap;
	protected Paint paint;

	public CropBitmapDrawable(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;

		this.paint = new Paint();
		this.paint.setDither(true);
		this.paint.setFilterBitmap(true);
	}

	/**
	 * getBounds() is ignored: the bitmap is always drawn unscaled at (0,0), so only the canvas
	 * transform decides where it lands.
	 */
	public void draw(Canvas canvas) {
		canvas.drawBitmap(this.bitmap, 0f, 0f, this.paint);
	}

	/**
	 * Reported as translucent without looking at the bitmap's pixels.
	 */
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and colour filter are stored on the shared paint and apply to every later draw.
	 */
	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter cf) {
		this.paint.setColorFilter(cf);
	}

	public int getIntrinsicWidth() {
		return this.bitmap.getWidth();
	}

	public int getIntrinsicHeight() {
		return this.bitmap.getHeight();
	}

	public int getMinimumWidth() {
		return this.bitmap.getWidth();
	}

	public int getMinimumHeight() {
		return this.bitmap.getHeight();
	}
}
