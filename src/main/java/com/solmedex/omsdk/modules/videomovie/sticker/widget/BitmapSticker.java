/*
 * Wraps a fixed bitmap as a movable sticker. Construction sizes it to the bitmap's pixel
 * dimensions and builds draw bounds from them. draw applies the sticker's matrix and paints the
 * drawable into those bounds. release drops the drawable, bitmap and decoder.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solmedex.omsdk.base.PhotoManager;
import com.jallefen.gif.GifDecoder;

public class BitmapSticker extends BaseSticker {
    private Bitmap bitmap;
    private Drawable drawable;
    private boolean useIntrinsicSize = false;
    private int screenScale;
    private Rect bounds;
    private GifDecoder decoder;

    public BitmapSticker(Bitmap bitmap, boolean useDynamic) {
        this.bitmap = bitmap;
        Drawable drawable = new BitmapDrawable(bitmap);
        initDrawable(drawable, useDynamic);
    }

    /**
     * Reads its size from the bitmap field, so the constructor must assign the bitmap before
     * calling this.
     */
    private void initDrawable(Drawable drawable, boolean useDynamic) {
        this.useIntrinsicSize = useDynamic;
        screenScale = (int) PhotoManager.getInstance().getDensity();
        this.drawable = drawable;
        // Starts as an identity matrix. draw concatenates it, so any move, zoom or rotation must
        // go through this matrix.
        matrix = new Matrix();
        if (screenScale <= 2) {
            screenScale = 2;
        }
        int imageScale = screenScale / 2;

        mHeight = bitmap.getHeight();
        mWidth = bitmap.getWidth();

        // Computed once, so the drawable always fills this rectangle; on-screen scaling comes from
        // the matrix, not the bounds.
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }


    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }


    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // The save/restore pair keeps this sticker's matrix from leaking into whatever is drawn on
        // the canvas next.
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void release() {
        // Clears the base state first, then drops local references so the bitmap can be collected.
        super.release();
        if (drawable != null) {
            drawable = null;
        }
        if (bitmap != null) {
            bitmap = null;
        }
        if (decoder != null) {
            decoder.free();
            decoder = null;
        }
    }


}
