/*
 * Plays one animated GIF sticker into an offscreen bitmap. setStickerMeta decodes the GIF into a
 * Movie, from an asset stream or from a file path. combine then allocates a transparent ARGB
 * bitmap of the target size with a canvas over it, but only once a Movie exists. Each getBitmap
 * call advances the playback clock, clears the bitmap and draws the current frame placed by the
 * meta's position, rotation and scale. release recycles the bitmap, after which getBitmap returns
 * null until combine runs again.
 */
package com.jallefen.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifSticker
{


    /**
     * Fallback playback length in ms, used when the decoded movie reports a duration of 0.
     */
    private final static int DEFAULT_MOVIE_VIEW_DURATION = 1000;

    public static final String LOOP_GIF_STICKER_NAME = "jallefen_sticker_.gifloop";
    public static final String GIF_STICKER_NAME = "jallefen_sticker_.gif";


    /**
     * Playback position in ms within the movie, recomputed by updateAnimationTime before each
     * frame is drawn.
     */
    private int mCurrentAnimationTime;
    private Movie mMovie;
    public int width;
    public int height;

    private int start;
    private int end;

    /**
     * Counts frames drawn; once it is above zero, a non-looping sticker whose time is back at 0 is
     * no longer drawn.
     */
    private int mPlayCount = 0;
    private int mFps = 24;
    private int mFpsTime = 1000 / mFps;
    String temp = "@blend mix bg.jpg 100";

    private  Canvas mCanvas;
    private  Bitmap mFinalBitmap;


    private Paint mResetPaint;


    private StickerMeta mMeta;
    private Sticker.GetAssetCallback mGetAssetCallback;
    private String mFilterConfig = "@blend mix jallefen_sticker_.gif 100";

    /**
     * Uptime in ms of the first frame request; 0 means playback has not started.
     */
    private long mMovieStart;
    private boolean isloop;


    public GifSticker( Sticker.GetAssetCallback getAssetCallback,boolean isloop)
    {
        this.mGetAssetCallback = getAssetCallback;

        this.isloop = isloop;
    }

    public void setStickerMeta( StickerMeta meta , int start , int end)
    {
        this.mMeta = meta;
        this.start = start;
        this.end = end;

        decodeGif();

    }

    public String getGifFilterConfig( int layer , int id)
    {
        // Layer and id are appended after the file name, e.g. non-looping, layer 2, id 0 gives
        // "@blend mix jallefen_sticker_.gif2_0 100".
        return "@blend mix " + (isloop ? LOOP_GIF_STICKER_NAME : GIF_STICKER_NAME) + layer+"_"+id+" 100";
    }

    /**
     * Drawing is skipped while no canvas exists. Because combine creates the canvas only after a
     * Movie is decoded, this also keeps updateAnimationTime away from a null Movie. Clearing
     * before drawing stops the previous frame from showing through transparent pixels.
     */
    public  Bitmap getBitmap()
    {
        if ( mCanvas != null) {
            updateAnimationTime();


            resetCanvas();

            drawMovieFrame(mCanvas);
        }

        return mFinalBitmap ;
    }

    private void decodeGif()
    {
        if ( mMeta != null) {
            InputStream inputStream = null;
            if (mMeta.isAsset) {
                if (mGetAssetCallback != null) {
                    inputStream = mGetAssetCallback.getAssetInputStream(mMeta.url);
                }
            } else {
                File file = new File(mMeta.url);
                if (file.exists()) {
                    try {
                        inputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached with a null stream when the file is missing, the callback is absent or the
            // open failed.
            mMovie = Movie.decodeStream(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void combine( int width , int height)
    {

        Log.e("GifSticker","combine width:"+width+" height:"+height);
        if ( width == 0 || height == 0) {
            return;
        }

        // Any existing bitmap is released here, so every call with a nonzero size allocates a
        // fresh bitmap and canvas.
        if(this.width != width || this.height != height || mFinalBitmap != null){
            release();
        }
        this.width = width;
        this.height = height;

        if ( mFinalBitmap == null  && mMovie != null) {
            mFinalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mFinalBitmap);
            mCanvas.drawColor(Color.TRANSPARENT);
        }

    }

    private  void resetCanvas()
    {
        if ( mCanvas != null) {
            if (mResetPaint == null) {
                mResetPaint = new Paint();
            }

            // Drawing with CLEAR makes every pixel transparent; the paint's previous transfer mode
            // is put back afterwards.
            Xfermode xfermode = mResetPaint.getXfermode();
            mResetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mCanvas.drawPaint(mResetPaint);
            mResetPaint.setXfermode(xfermode);
        }
    }

    public void release()
    {
        if ( mFinalBitmap != null && !mFinalBitmap.isRecycled()) {
            mFinalBitmap.recycle();
            mFinalBitmap = null;
            mCanvas = null;
        }
    }

    private void updateAnimationTime()
    {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }

        // For example, a looping 1000 ms movie 2350 ms after start is drawn at 350 ms; a
        // non-looping movie past its duration stays at 0.
        mCurrentAnimationTime = (!isloop && now - mMovieStart >= dur) ? 0 : (int) ((now - mMovieStart) % dur);
    }


    private void drawMovieFrame(Canvas canvas)
    {
        // a non-looping sticker is drawn only through its first pass
        if ( mCurrentAnimationTime == 0 && mPlayCount > 0&&!isloop) {
            return;
        }

        mMovie.setTime(mCurrentAnimationTime);
        canvas.save( Canvas.MATRIX_SAVE_FLAG);

        int scaleX = 0;
        int scaleY = 0;

        // Offsets of minus half the movie size put the frame's centre on the translated origin, so
        // rotation and scale turn around the sticker centre at mMeta.x, mMeta.y.
        scaleX = - mMovie.width() /2;
        scaleY = - mMovie.height() /2;

        canvas.translate(mMeta.x, mMeta.y);
        canvas.rotate( mMeta.rotate);

        canvas.scale(mMeta.scale, mMeta.scale);

        mMovie.draw(canvas, scaleX, scaleY);

        canvas.scale(1.0f / mMeta.scale, 1.0f / mMeta.scale);

        canvas.rotate( -mMeta.rotate);
        canvas.translate(-mMeta.x, -mMeta.y);
        canvas.restore();

        mPlayCount ++;
    }

}
