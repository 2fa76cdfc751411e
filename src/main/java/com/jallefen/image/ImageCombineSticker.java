/*
 * Builds a slideshow-style frame from an array of bitmaps by drawing the current one through a
 * page-turn effect onto one reused ARGB_8888 output bitmap. Callers set the bitmaps, optionally
 * call resizeBitmap so each one matches the output size, then call getCurImage once per frame.
 * Each call clears the canvas, advances the effect and draws, then moves on to the next bitmap
 * once the effect reports it has finished. setSize rebuilds the output bitmap, the canvas and the
 * effect, so it also restarts the effect.
 */
package com.jallefen.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

public class ImageCombineSticker {

    public static enum EffectMode {
        eShutterL2R
    }

    private static final String IMAGE_COMBINE_STICKER = "iamgeCombineSticker.png";

    public static final int DEFAULT_WIDTH = 720;
    public static final int DEFAULT_HEIGHT = 1280;

    private ITurnPage mTurnPage;

    private Bitmap[] mBitmaps;
    private Bitmap mFinalBitmap;
    private Canvas mCanvas;
    private Paint mResetPaint;

    private int mBitmapIndex;
    private int mWidth;
    private int mHeight;

    private EffectMode mCurEffectMode;
    private boolean mIsLoop = false;

    public ImageCombineSticker() {
        this.mResetPaint = new Paint();
        this.mCurEffectMode = EffectMode.eShutterL2R;
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public ImageCombineSticker(int width, int height) {
        this.mResetPaint = new Paint();
        this.mCurEffectMode = EffectMode.eShutterL2R;
        setSize(width, height);
    }

    public void setBitmaps(final Bitmap[] bitmaps) {
        this.mBitmaps = bitmaps;
    }


    /**
     * Replaces each slot in place with a copy scaled to mWidth x mHeight; null slots stay null,
     * and the originals are recycled by scaleBitmap.
     */
    public void resizeBitmap() {
        if (mBitmaps == null) {
            return;
        }
        for (int i = 0; i < mBitmaps.length; i++) {
            mBitmaps[i] = scaleBitmap(mBitmaps[i], mWidth, mHeight);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();

        // 计算缩放比例
        float sx = ((float) dstWidth / width);
        // The two ratios are independent, so a 1080x1920 source going to 720x1280 gets 0.6667 on
        // both axes, while a source with another aspect ratio is stretched.
        float sy = ((float) dstHeight / height);
        // 取得想要缩放的matrix参数
        matrix.postScale(sx, sy);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                false);

        // The input bitmap is recycled here unless it was returned as is, so callers must draw
        // only the returned bitmap.
        if (newbmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return newbmp;
    }

    public void setEffectMode(EffectMode mode) {
        mCurEffectMode = mode;
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        init();
    }

    /**
     * Recycles the previous output first, so a bitmap returned earlier by getCurImage must not be
     * used after setSize. The effect is picked from mCurEffectMode only here, so setEffectMode
     * takes hold at the next setSize.
     */
    private void init() {
        if (mFinalBitmap != null) {
            mFinalBitmap.recycle();
        }
        if (mCurEffectMode == EffectMode.eShutterL2R) {
            mTurnPage = new ShutterLeft2Right();
        }
        mFinalBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mFinalBitmap);
    }

    private void clearDraw() {
        if (mCanvas != null) {
            // Swaps in CLEAR for this single draw, making every pixel transparent, then restores
            // the earlier mode so the shared paint is unchanged.
            final Xfermode transferMode = mResetPaint.getXfermode();
            mResetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mCanvas.drawPaint(mResetPaint);
            mResetPaint.setXfermode(transferMode);
        }
    }

    public static boolean isImageCombineSticker(String stickerPath) {
        return IMAGE_COMBINE_STICKER.equals(stickerPath);
    }

    public String getImageCombineSticker(int index) {
        return "@blend mix " + IMAGE_COMBINE_STICKER + " 100";
    }

    /**
     * Needs a non-empty array. After the last bitmap's effect finishes, the index passes the end
     * and is pulled back: with three bitmaps it goes from 2 to 3 and back to 2, so the last image
     * keeps replaying with a restarted effect.
     */
    public Bitmap getCurImage() {
        if (mBitmaps == null) {
            return null;
        }
        clearDraw();
        mTurnPage.proceed();
        mTurnPage.onTurnPageDraw(mCanvas, mBitmaps[mBitmapIndex], null, mBitmaps[mBitmapIndex].getWidth(), mBitmaps[mBitmapIndex].getHeight());
        if (mTurnPage.hasFinish()) {
            mBitmapIndex++;
            mTurnPage.stop();
            mTurnPage.start();
        }

        if (mBitmapIndex >= mBitmaps.length) {
            mBitmapIndex = mBitmaps.length - 1;
        }

        return mFinalBitmap;
    }
}
