/*
 * Animates a GIF as a movable sticker. A decoder is attached either by loadGif, which decodes a
 * file or asset and records the frame count when parsing reports back, or by setDecoder. On each
 * draw, unless built with useDynamic, advanceFrame picks the current frame from wall-clock time
 * and per-frame delays. The frame is then painted through the sticker's matrix into bounds fixed
 * at construction. The constructor's bitmap shows until a decoded frame replaces it.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.gif.GifAction;
import com.jallefen.gif.GifDecoder;
import com.jallefen.gif.GifFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifSticker extends BaseSticker {
    private Drawable drawable;
    private boolean useIntrinsicSize = false;
    private int screenScale;
    private Rect bounds;
    private GifDecoder decoder;
    private Bitmap bitmap;
    /**
     * Stays 0 until a parse callback or setDecoder sets it. At 0, every advance wraps straight
     * back to frame 0.
     */
    private int frameCount = 0;
    private int frameIndex = 0;
    /**
     * A value of 0 marks that no frame has been advanced yet.
     */
    private long frameTime = 0;
    private long lastFrameTime = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set only when loadGif's decoding returns without an exception. release frees the decoder
     * only in that case, so a decoder given through setDecoder is dropped without being freed.
     */
    private boolean gifLoaded = false;
    private boolean isNeedRelease = true;

    /**
     * Moves at most one frame per call, even if several delays have passed, so playback speed also
     * depends on how often draw runs.
     */
    private Bitmap advanceFrame() {
        if (decoder == null) return bitmap;
        // On the first call both timestamps are seeded to now, so frame 0 is held for its full
        // delay.
        if (frameTime == 0) {
            frameTime = System.currentTimeMillis();
            lastFrameTime = frameTime;
        }
        frameTime = System.currentTimeMillis();

        // With a 100 ms delay and the last switch at 1000, a call at 1080 keeps the frame. A call
        // at 1101 advances and records 1101 as the new last switch.
        if ((frameTime - lastFrameTime) > decoder.getDelay(frameIndex)) {
            frameIndex += 1;
            // Wraps to 0 once the index reaches frameCount. A null frame keeps the
            // previous bitmap on screen.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            }
            GifFrame frame = decoder.getFrame(frameIndex);
            if (frame != null) {
                bitmap = frame.image;
            }
            lastFrameTime = frameTime;
        }
        return bitmap;
    }

    /**
     * Logs close failures instead of throwing, so loadGif's finally block cannot replace its
     * result with an exception.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (Exception e) {
            LogUtil.e("test", "close=========" + e.getMessage());
        }
    }


    public GifSticker(Bitmap bitmap, boolean useDynamic) {
        this.bitmap = bitmap;
        Drawable drawable = new BitmapDrawable(bitmap);
        initDrawable(drawable, useDynamic);
    }


    @Override
    public Drawable getDrawable() {
        return drawable;
    }


    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // With useDynamic set, frames are not advanced and whatever bitmap is stored stays on
        // screen.
        if (!useIntrinsicSize) {
            bitmap = advanceFrame();
        }
        // Restores before returning so the earlier save stays balanced.
        if (bitmap == null) {
            canvas.restore();
            return;
        }
        // A null source rect scales the whole frame into bounds, so frames of any pixel size fill
        // the same area.
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Both are set because draw paints through the paint, while getDrawable callers use the
        // drawable.
        paint.setAlpha(alpha);
        drawable.setAlpha(alpha);
    }

    @Override
    public void release() {
        if (isNeedRelease) {
            super.release();

            if (drawable != null) {
                drawable = null;
            }

            if (bitmap != null) {
                bitmap = null;
            }
            if (decoder != null) {
                if (gifLoaded) {
                    decoder.free();
                }
                decoder = null;
            }
        }
    }

    /**
     * Density is truncated to an int and raised to at least 2. Density 2 or less gives a
     * multiplier of 1; above that, the density itself is used. For example, at density 3.0 a
     * 100×80 drawable becomes 300×240, unless useDynamic keeps it at 100×80.
     */
    private void initDrawable(Drawable drawable, boolean useDynamic) {
        this.useIntrinsicSize = useDynamic;
        screenScale = (int) PhotoManager.getInstance().getDensity();
        this.drawable = drawable;
        matrix = new Matrix();
        int imageScale;
        if (screenScale <= 2) {
            screenScale = 2;
            imageScale = screenScale / 2;
        } else {
            imageScale = screenScale;
        }
        if (this.useIntrinsicSize) {
            mHeight = drawable.getIntrinsicHeight();
            mWidth = drawable.getIntrinsicWidth();
        } else {
            mHeight = imageScale * drawable.getIntrinsicHeight();
            mWidth = imageScale * drawable.getIntrinsicWidth();
        }

        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Calls run() directly, so decoding happens on the calling thread before gifLoaded is set and
     * the stream is closed. The file branch forwards every parse callback; the asset branch
     * forwards one only when the decoder reports parseOk. On an exception it logs, leaves
     * gifLoaded false and returns whatever decoder was assigned, possibly null.
     */
    public GifDecoder loadGif(boolean fromFile, final Context context, final String fileName, final GifAction action) {
        if (fromFile) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(new File(fileName));
                decoder = new GifDecoder(is, new GifAction() {
                    @Override
                    public void parseOk(boolean parseStatus, int frameIndex, GifDecoder decoder) {
                        // Reads the field, not the callback parameter. The field is already
                        // assigned before run(), so it refers to this decoder.
                        frameCount = GifSticker.this.decoder.getFrameCount();
                        action.parseOk(parseStatus, frameIndex, decoder);
                    }
                });
                decoder.run();
                gifLoaded = true;
            } catch (Exception e) {
                LogUtil.e("test", "initGif=========" + e.getMessage());
            } finally {
                closeQuietly(is);
            }
            return decoder;
        } else {
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open(fileName);
                decoder = new GifDecoder(is, new GifAction() {
                    @Override
                    public void parseOk(boolean parseStatus, int frameIndex, GifDecoder decoder) {
                        frameCount = GifSticker.this.decoder.getFrameCount();
                        if (GifSticker.this.decoder.parseOk()) {
                            action.parseOk(parseStatus, frameIndex, decoder);
                        }
                    }
                });
                decoder.run();
                gifLoaded = true;
            } catch (Exception e) {
                LogUtil.e("test", "initGif=========" + e.getMessage());
            } finally {
                closeQuietly(is);
            }
            return decoder;
        }
    }

    /**
     * frameCount is taken only if the decoder has already parsed; otherwise it keeps its previous
     * value, 0 on a fresh sticker.
     */
    public void setDecoder(GifDecoder decoder) {
        this.decoder = decoder;
        if (this.decoder.parseOk()) {
            frameCount = this.decoder.getFrameCount();
        }
    }
}
