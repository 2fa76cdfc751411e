/*
 * Holds one sticker's placement and draws its image onto a canvas, either as a still bitmap or as
 * an animated GIF. Positions and scale are given in a 1280x720 reference space, and
 * initRelativeValue maps them to the real canvas size before any drawing. The live path, draw,
 * loads GIFs on a background thread and shows animated loading text until decoding ends. The
 * export path, bgDraw, decodes synchronously and picks the frame from a caller-given time. Every
 * GIF instance renders into one static full-canvas bitmap, which is then copied onto the target;
 * releaseStatic frees that shared bitmap.
 */
package com.jallefen.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jallefen.gif.GifAction;
import com.jallefen.gif.GifDecoder;
import com.jallefen.gif.GifDecoderManager;
import com.jallefen.gif.GifFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StickerMeta {

    /**
     * Reference canvas size: x, y and scale are expressed against 1280x720 and are multiplied by
     * the ratio of the real canvas size to these values.
     */
    public static final int RELATIVE_SCREEN_WIDTH = 1280;
    public static final int RELATIVE_SCREEN_HEIGHT = 720;

    /**
     * Used by the no-argument updateAnimationTime in place of a GIF duration of zero, so the
     * modulo there never divides by zero.
     */
    private final static int DEFAULT_MOVIE_VIEW_DURATION = 1000;

    /**
     * Centre of the sticker in reference coordinates; the image is drawn centred on this point.
     */
    public float x;
    public float y;
    public float rotate;
    public float scale;
    public String url;
    public int start;
    public int end;
    public boolean isAsset;

    private boolean mIsGif = false;
    public boolean isLoop = false;

    /**
     * When false, initRelativeValue replaces x and y with half of the loaded image's width and
     * height.
     */
    public boolean isCenter = true;

    private GifDecoder mMovie;
    /**
     * Uptime in ms at which the animation started; zero means not started, and the next time
     * update sets it to the current time.
     */
    private long mMovieStart;
    private int mCurrentAnimationTime;
    private Sticker.GetAssetCallback mGetAssetCallback;


    private Paint mPicturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    int loadingTextIndex = 0;
    static final String[] sLoadingPoint = {"", ".", "..", "..."};

    public StickerMeta(int start, int end, float x, float y, float rotate, float scale, boolean isAsset, String url) {
        this.start = start;
        this.end = end;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.scale = scale;
        this.url = url;
        this.isAsset = isAsset;
    }

    @Override
    public String toString() {
        return super.toString() + "x:" + x + " y:" + y + " rotate:" + rotate + " scale:" + scale + " url:" + url + " start:" + start + " end:" + end;
    }

    /**
     * Compares position, transform, asset flag and url only; start, end and the GIF flags are
     * ignored, and this instance's url must be non-null.
     */
    public boolean equals(StickerMeta stickerMeta) {
        return (x == stickerMeta.x) && (y == stickerMeta.y) &&
                (scale == stickerMeta.scale) && (rotate == stickerMeta.rotate) && (isAsset == stickerMeta.isAsset) && (url.equals(stickerMeta.url));
    }

    /**
     * Pixel size of the loaded bitmap or GIF, filled in by load and initGif.
     */
    private int width;
    private int height;

    public Bitmap bitmap;

    private Paint loadingTextPaint;
    /**
     * Canvas size used for the last relative-value computation; starting at zero forces the first
     * computation.
     */
    private int lastViewWidth = 0;
    private int lastViewHeight = 0;

    private float relativeX;
    private float relativeY;

    private float relativeScaleX;
    private float relativeScaleY;

    private float loadTextSize = 28;
    private int gifDrawFrameIndex = 0;

    public void setGetAssetCallback(Sticker.GetAssetCallback getAssetCallback) {
        mGetAssetCallback = getAssetCallback;
    }

    public void setIsGif(boolean isGif) {
        mIsGif = isGif;
    }

    public boolean isGif() {
        return mIsGif;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * The index steps 1, 2, 3, 0, so successive calls append one, two, three and then no dots,
     * repeating.
     */
    private String getLoadingText() {
        loadingTextIndex++;
        if (loadingTextIndex > 3) {
            loadingTextIndex = 0;
        }
        return "正在加载Gif" + sLoadingPoint[loadingTextIndex];
    }


    /**
     * Set on the calling thread in initGif and cleared by the decoding thread once parsing ends or
     * fails.
     */
    private boolean isLoading = false;
    private boolean isGifParseError = false;
    private long mNow = 0;
    private long mLast = 0;
    private long nowLastDistance = 0;

    /**
     * Live drawing: loads with main set to true, so a GIF that is not cached is parsed in the
     * background and this call may only draw loading text.
     */
    public void draw(Canvas canvas, boolean isView) {

        load(true);

        initRelativeValue(canvas.getWidth(), canvas.getHeight());

        if (!mIsGif) {
            if (bitmap != null) {
                // Negative half sizes place the bitmap's centre on the translated origin, so
                // rotation and scale pivot around the sticker centre.
                int halfWidth = -bitmap.getWidth() / 2;
                int halfHeight = -bitmap.getHeight() / 2;

                canvas.translate(relativeX, relativeY);
                canvas.rotate(rotate);
                canvas.scale(relativeScaleX, relativeScaleY);
                canvas.drawBitmap(bitmap, halfWidth, halfHeight, mPicturePaint);
                // Undoes scale, rotate and translate in reverse order to return the canvas matrix
                // to its previous state without save and restore.
                canvas.scale(1 / relativeScaleX, 1 / relativeScaleY);
                canvas.rotate(-rotate);
                canvas.translate(-relativeX, -relativeY);
            } else {
                Log.e("Sticker", "stickModel.bitmap null");
            }
        } else {
            Log.i("StickerDraw", "mMovie:" + mMovie + " isLoading:" + isLoading + " this:" + this);
            // Nothing is drawn while parsing is pending or after it failed; the loading text
            // appears only while the background thread runs.
            if (mMovie == null || !mMovie.parseOk()) {
                if (isLoading) {
                    canvas.save();
                    canvas.translate(relativeX - 60, relativeY);
                    canvas.drawText(getLoadingText(), 0, loadTextSize, loadingTextPaint);
                    canvas.restore();
                }
                return;
            }

            // The shared frame bitmap has the canvas's full size, so the frame is drawn at sticker
            // coordinates there and then copied onto the target at 0,0.
            initMovieCanvas(canvas.getWidth(), canvas.getHeight());

                // Passing -1 makes the frame time come from the uptime clock.
                drawMovieFrame(mMovieCanvas, -1);

            Log.e("StickerMeta", "mMovieFrameBitmap isRecycle:" + mMovieFrameBitmap.isRecycled() + " stick:" + url);

            int movieX = 0;
            int movieY = 0;
            canvas.drawBitmap(mMovieFrameBitmap, movieX, movieY, mPicturePaint);
        }
    }



    /**
     * Export drawing: decodes a GIF synchronously and picks the frame from frameTime in ms instead
     * of the clock.
     */
    public void bgDraw(Canvas canvas, boolean isView, int frameTime) {

        load(false);

        initRelativeValue(canvas.getWidth(), canvas.getHeight());

        if (!mIsGif) {
            if (bitmap != null) {
                int halfWidth = -bitmap.getWidth() / 2;
                int halfHeight = -bitmap.getHeight() / 2;

                canvas.translate(relativeX, relativeY);
                canvas.rotate(rotate);
                canvas.scale(relativeScaleX, relativeScaleY);
                canvas.drawBitmap(bitmap, halfWidth, halfHeight, mPicturePaint);
                canvas.scale(1 / relativeScaleX, 1 / relativeScaleY);
                canvas.rotate(-rotate);
                canvas.translate(-relativeX, -relativeY);
            } else {
                Log.e("Sticker", "stickModel.bitmap null");
            }
        } else {
            // Stays null when the url is empty, so nothing is drawn.
            if (mMovie == null) {
                return;
            }

            initMovieCanvas(canvas.getWidth(), canvas.getHeight());

            drawMovieFrame(mMovieCanvas, frameTime);

            Log.e("StickerMeta", "mMovieFrameBitmap isRecycle:" + mMovieFrameBitmap.isRecycled() + " stick:" + url);

            int movieX = 0;
            int movieY = 0;
            canvas.drawBitmap(mMovieFrameBitmap, movieX, movieY, mPicturePaint);
        }
    }

    /**
     * Only recomputes when the canvas size changes. Example: on a 1920x1080 canvas both ratios are
     * 1.5, so x 640 gives relativeX 960 and scale 0.5 gives relativeScaleX 0.75. Changes to x, y
     * or scale after the first draw take effect only after the size changes.
     */
    private void initRelativeValue(int viewWidth, int viewHeight) {
        if (lastViewWidth != viewWidth || lastViewHeight != viewHeight) {
            float widthRatio = (float) (viewWidth) / (float) RELATIVE_SCREEN_WIDTH;
            float heightRatio = (float) (viewHeight) / (float) RELATIVE_SCREEN_HEIGHT;
            if (!isCenter) {
                x = width / 2;
                y = height / 2;
            }
            relativeX = x * widthRatio;
            relativeY = y * heightRatio;

            relativeScaleX = scale * widthRatio;
            relativeScaleY = scale * heightRatio;

            lastViewWidth = viewWidth;
            lastViewHeight = viewHeight;
        }
    }

    public void load() {
        load(false);
    }

    /**
     * Loads at most once per instance: still images return early once bitmap is set, and initGif
     * skips work once a decoder exists; main selects background (true) or synchronous (false) GIF
     * parsing.
     */
    public void load(boolean main) {
        if (!TextUtils.isEmpty(url)) {
            if (!mIsGif) {
                if (bitmap != null) {
                    return;
                }
                Bitmap bitmap = null;
                // Asset images come from the callback, which must be set first; otherwise url is a
                // file path.
                if (isAsset) {
                    if (mGetAssetCallback != null) {
                        bitmap = mGetAssetCallback.getAssetBitmap(url);
                    } else {
                        Log.e("Sticker", "sticker get asset callback null set callback first");
                    }
                } else {
                    if (new File(url).exists()) {
                        bitmap = BitmapFactory.decodeFile(url);
                    } else {
                        Log.e("Sticker", "stickModel file not exist");
                    }
                }

                // A missing file or failed decode leaves bitmap null, so a later call tries again.
                if (bitmap == null) {
                    return;
                }

                Log.i("PosTrace", "StickerMeta load isAsset:" + isAsset + " width:" + bitmap.getWidth() + " url:" + url);

                this.bitmap = bitmap;

                width = this.bitmap.getWidth();
                height = this.bitmap.getHeight();
            } else {
                // Created lazily since only the GIF loading text uses it.
                if (loadingTextPaint == null) {
                    loadingTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    loadingTextPaint.setTextSize(loadTextSize);
                    loadingTextPaint.setColor(Color.LTGRAY);
                }
                initGif(main);
            }
        } else {
            Log.e("StickerMeta", "url null");
        }
    }

    /**
     * Frees only this sticker's still bitmap; the shared GIF frame bitmap is freed by
     * releaseStatic.
     */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Drops the shared canvas too, so the next initMovieCanvas allocates a new bitmap.
     */
    public static void releaseStatic() {
        if (mMovieFrameBitmap != null && !mMovieFrameBitmap.isRecycled()) {
            mMovieFrameBitmap.recycle();
            mMovieFrameBitmap = null;
            Log.e("StickerMeta", "release()");
        }

        mMovieCanvas = null;
    }

    /**
     * Shared by all instances: one full-canvas ARGB_8888 bitmap and its canvas receive every GIF
     * sticker's frame.
     */
    private static Bitmap mMovieFrameBitmap;

    private static Canvas mMovieCanvas;
    private static Paint mResetPaint;

    /**
     * Reallocates when there is no canvas yet or the requested size differs, recycling the
     * previous bitmap first.
     */
    private void initMovieCanvas(int widthView, int heightView) {
        if (mMovieCanvas == null) {
            if (mMovieFrameBitmap != null && !mMovieFrameBitmap.isRecycled()) {
                mMovieFrameBitmap.recycle();
            }
            mMovieFrameBitmap = Bitmap.createBitmap(widthView, heightView, Bitmap.Config.ARGB_8888);
            mMovieCanvas = new Canvas(mMovieFrameBitmap);
        } else if (mMovieCanvas.getWidth() != widthView || mMovieCanvas.getHeight() != heightView) {
            if (mMovieFrameBitmap != null && !mMovieFrameBitmap.isRecycled()) {
                mMovieFrameBitmap.recycle();
                Log.e("StickerMeta", "initMovieCanvas width:" + widthView + " height:" + heightView);
            }
            mMovieFrameBitmap = Bitmap.createBitmap(widthView, heightView, Bitmap.Config.ARGB_8888);
            mMovieCanvas = new Canvas(mMovieFrameBitmap);
        }
    }

    /**
     * Chooses the frame index for frameTime and draws that frame centred at the relative position
     * with rotation and scale; canvas is normally the shared movie canvas.
     */
    private void drawMovieFrame(Canvas canvas, int frameTime) {
        if (canvas == null) {
            return;
        }
        updateAnimationTime(frameTime);

        // Save and restore bracket the matrix changes, so the inverse transforms below leave the
        // matrix as before.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        int halfWidth = -mMovie.width / 2;
        int halfHeight = -mMovie.height / 2;
        canvas.translate(relativeX, relativeY);
        canvas.rotate(rotate);
        canvas.scale(relativeScaleX, relativeScaleY);
        canvas.drawBitmap(mMovie.getFrame(gifDrawFrameIndex).image, halfWidth, halfHeight, mPicturePaint);

        canvas.scale(1 / relativeScaleX, 1 / relativeScaleY);
        canvas.rotate(-rotate);
        canvas.translate(-relativeX, -relativeY);

        canvas.restore();
    }

    /**
     * Clears the shared canvas, then passes the looping animation time in ms to the decoder before
     * drawing the current frame index.
     */
    private void drawMovieFrame() {
        if (mMovieCanvas == null) {
            return;
        }
        resetMovieCanvas();
        updateAnimationTime();
        mMovie.setTime(mCurrentAnimationTime);

        mMovieCanvas.save(Canvas.MATRIX_SAVE_FLAG);
        int halfWidth = -mMovie.width / 2;
        int halfHeight = -mMovie.height / 2;
        mMovieCanvas.translate(relativeX, relativeY);
        mMovieCanvas.rotate(rotate);
        mMovieCanvas.scale(relativeScaleX, relativeScaleY);
        GifFrame movieFrame = mMovie.getFrame(gifDrawFrameIndex);
        mMovieCanvas.drawBitmap(movieFrame.image, halfWidth, halfHeight, mPicturePaint);

        mMovieCanvas.scale(1 / relativeScaleX, 1 / relativeScaleY);
        mMovieCanvas.rotate(-rotate);
        mMovieCanvas.translate(-relativeScaleX, -relativeScaleY);

        mMovieCanvas.restore();
    }

    /**
     * Drawing with a CLEAR transfer mode sets every pixel of the shared frame bitmap to
     * transparent; the paint's previous transfer mode is put back afterwards.
     */
    public static void resetMovieCanvas() {
        if (mMovieCanvas != null) {
            if (mResetPaint == null) {
                mResetPaint = new Paint();
            }

            Xfermode oldMode = mResetPaint.getXfermode();
            mResetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mMovieCanvas.drawPaint(mResetPaint);
            mResetPaint.setXfermode(oldMode);
        }
    }


    /**
     * main false decodes on the calling thread and caches the decoder; main true reads the decoder
     * cache first and otherwise starts a background parse.
     */
    private void initGif(boolean main) {

        if (!main) {
            if (mMovie == null) {
                if (isAsset) {
                    if (mGetAssetCallback != null) {
                        mGetAssetCallback.getAssetInputStream(url);
                    }
                } else {
                    File file = new File(url);
                    if (file.exists()) {
                        try {
                            new FileInputStream(file).close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.i("GifDM", "decode movie");
                // Blocks until decoding ends; the width and height read next come from the
                // returned decoder.
                mMovie = GifDecoderManager.getInstance().syncInit(!isAsset, mGetAssetCallback, url, new GifAction() {
                    @Override
                    public void parseOk(boolean parseStatus, int timeStamp, GifDecoder decoder) {

                    }
                });

                width = mMovie.width;
                height = mMovie.height;
                gifDrawFrameIndex = 0;
                mMovieStart = 0;

                // Caches by url so later loads of the same url on the main path reuse this
                // decoder.
                GifDecoderManager.getInstance().cacheGifDecoder(url, mMovie);

            }
        } else {
            // Keeps repeated draw calls from starting a second parse while one is running.
            if (isLoading) {
                return;
            }

            if (mMovie == null) {
                // 从内存中读取
                mMovie = GifDecoderManager.getInstance().getGifDecoder(url);
                isGifParseError = false;
                // 如果没有内存缓存则开线程去解析
                if (mMovie == null) {
                    mMovie = GifDecoderManager.getInstance().init(!isAsset, mGetAssetCallback, url, new GifAction() {
                        @Override
                        public void parseOk(boolean parseStatus, int timeStamp, GifDecoder decoder) {
                            if (!parseStatus) {
                                isGifParseError = true;
                            }
                        }
                    });
                    isLoading = true;

                    // The thread runs the decoder, then polls every 50 ms until parsing succeeds
                    // or the callback reports a failure.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            mMovie.run();
                            // 等待解析完成或解析出错
                            while (!isGifParseError && !mMovie.parseOk()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Once the wait ends, size and start time are reset and the decoder is
                            // cached whether parsing succeeded or failed.
                            width = mMovie.width;
                            height = mMovie.height;
                            mMovieStart = 0;

                            GifDecoderManager.getInstance().cacheGifDecoder(url, mMovie);

                            gifDrawFrameIndex = 0;

                            isLoading = false;
                        }
                    }).start();

                } else {
                    width = mMovie.width;
                    height = mMovie.height;
                    // Backdates the start so elapsed time equals the last recorded animation time
                    // and the cached animation continues from there.
                    mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
                }
            }
        }
    }

    /**
     * With a duration, the index is the time within the current loop divided by the delay of the
     * current frame. Example: duration 1000, 2350 ms elapsed, delay 100 gives 350 / 100 = frame 3.
     * A duration of zero advances one frame per call, and any index at or past the frame count
     * wraps to 0.
     */
    private void updateAnimationTime(long now) {
        if (now == -1) {
            now = SystemClock.uptimeMillis();
        }

        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        final int dur = mMovie.duration();
        if (dur == 0) {
            gifDrawFrameIndex++;
        } else {
            gifDrawFrameIndex = Math.abs((int) ((now - mMovieStart) % dur)) / mMovie.getDelay(gifDrawFrameIndex);
        }

        if (gifDrawFrameIndex >= mMovie.getFrameCount()) {
            gifDrawFrameIndex = 0;
        }
    }

    /**
     * Computes the time within the current loop, substituting the default one-second duration when
     * the GIF reports zero.
     */
    private void updateAnimationTime() {
        final long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        int dur = mMovie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }

        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

}
