package com.solmedex.omsdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Blurred-background posters.
 */
public class FastBlur {
    /** How far the background is shrunk before it is stretched back, which blurs it. */
    private static final int BLUR_FACTOR = 16;

    /**
     * A width x height picture: the bitmap, blurred, fills it; the bitmap itself sits in the
     * middle, scaled to fit.
     */
    public static Bitmap blurPoster(Bitmap bitmap, int width, int height) {
        Bitmap poster = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float cover = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.ceil(bitmap.getWidth() * cover / BLUR_FACTOR)),
                Math.max(1, (int) Math.ceil(bitmap.getHeight() * cover / BLUR_FACTOR)), true);
        float bgWidth = small.getWidth() * BLUR_FACTOR, bgHeight = small.getHeight() * BLUR_FACTOR;
        canvas.drawBitmap(small, null, new RectF((width - bgWidth) / 2, (height - bgHeight) / 2,
                (width + bgWidth) / 2, (height + bgHeight) / 2), paint);
        float fit = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int fgWidth = (int) (bitmap.getWidth() * fit), fgHeight = (int) (bitmap.getHeight() * fit);
        canvas.drawBitmap(bitmap, null, new Rect((width - fgWidth) / 2, (height - fgHeight) / 2,
                (width + fgWidth) / 2, (height + fgHeight) / 2), paint);
        return poster;
    }
}
