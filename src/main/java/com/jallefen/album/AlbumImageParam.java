/*
 * Holds the per-image state of a timed image sequence: where the picture comes from (an in-memory
 * bitmap or a file path), its filter, display length, texture ids, crop margins and a transform
 * value driven by playback time. The time window is kept as a start (mDurationBefore) and an end
 * (mDurationInList), which canShow and canTransition test against a playback offset.
 * setTransformType picks a value range for the transform type and passes it to setTransformParam,
 * which evaluates onProgressChanged at once; later onProgressChanged calls with the current offset
 * keep getTransformPercent current. Call setDuration before setDurationBefore, since the end time
 * is computed from the duration held at that moment.
 */
package com.jallefen.album;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.jallefen.mediameta.RatioUtil;

import java.io.File;

public class AlbumImageParam {
    /**
     * Takes precedence over mUrl in isExist; a non-null bitmap counts as present even without a
     * file.
     */
    public Bitmap bitmap;
    private String mUrl;
    private String mFilter;
    private int mDuration;
    /**
     * -1 means no texture has been assigned; isPrepared tests for it.
     */
    private int mImageTexID = -1;
    private int mCombineImageTexID = -1;
    private boolean mIsOpenBlur = true;
    /**
     * -1 means no transition; canTransition returns false for it.
     */
    private int mTransitionType = -1;

    /**
     * Share of the padded frame's width (left) or height (top) left blank on each side, as
     * computed by setWidthHeight; zero until set.
     */
    private float mLeftRatio, mTopRatio;
    private int mCurRatio = 3;

    private int mDurationBefore = 0;
    /**
     * End time of this image on the shared timeline, mDurationBefore + mDuration; stays 0 until
     * setDurationBefore runs, which onProgressChanged and setTransformParam treat as not yet
     * placed.
     */
    private int mDurationInList = 0;

    private float mMinTransformPercent = 0;
    private float mMaxTransformPercent;

    public int mTransformType = 0;
    float transSpan = 0;

    /**
     * Last value computed by onProgressChanged; 0 for types outside the zoom and move groups.
     */
    private float mTransformPercent = 0;

    Bitmap mUniformBitmap;
    Canvas mUniformCanvas;

    @Override
    public String toString() {
        return "mDuration:" + mDuration + " openBlur:"+mIsOpenBlur + " mDurationBefore:" + mDurationBefore + " url:" + mUrl;
    }

    public AlbumImageParam() {
        mMaxTransformPercent = 0.2f;
    }

    public void setIsOpenBlur(boolean isOpenBlur) {
        mIsOpenBlur = isOpenBlur;
    }

    public boolean isOpenBlur() {
        return mIsOpenBlur;
    }

    public int getCombineImageTexID() {
        return mCombineImageTexID;
    }

    public float getLeftRatio() {
        return mLeftRatio;
    }

    public float getTopRatio() {
        return mTopRatio;
    }

    public void setLeftRatio(float leftRatio) {
        mLeftRatio = leftRatio;
    }

    public void setTopRatio(float topRatio) {
        mTopRatio = topRatio;
    }

    public void setCombineImageTexID(int id) {
        mCombineImageTexID = id;
    }

    public void setWidthHeight(int width, int height, int viewWidth, int viewHeight) {
        setWidthHeight(width, height, viewWidth, viewHeight, 3);
    }

    public void setCurRatio(int curRatio) {
        mCurRatio = curRatio;
    }

    public int getCurRatio() {
        return mCurRatio;
    }

    /**
     * Only one of mTopRatio and mLeftRatio is written per call and the other keeps its earlier
     * value; viewWidth and viewHeight are only logged.
     */
    public void setWidthHeight(int width, int height, int viewWidth, int viewHeight, int curRatio) {
        float radio = RatioUtil.getRatioValue(curRatio);

        // Image wider than the target ratio, so its height is padded: with width 1000, height 500
        // and a ratio value of 1.0, 2.0 > 1.0, bmRawHeight is 1000 and mTopRatio becomes (1000 -
        // 500) / 2 / 1000 = 0.25.
        if (width / (float) height > radio) {
            float bmRawHeight = width / radio;
            mTopRatio = (bmRawHeight - height) / 2 / bmRawHeight;
        }
        else {
            // Otherwise the width is padded: width 500, height 1000 and ratio 1.0 give bmRawWidth
            // 1000 and mLeftRatio 0.25.
            float bmRawWidth = height * radio;
            mLeftRatio = (bmRawWidth - width) / 2 / bmRawWidth;
        }

        Log.d("AlbumParam", "viewWidth leftRatio:" + mLeftRatio + " topRatio:" + mTopRatio
                + " width:" + width + " height:" + height + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
    }

    public void uniformBitmap() {
        if (mUniformCanvas != null) {

        }
    }

    public void release() {
        if (mUniformBitmap != null) {

        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getFilter() {
        return mFilter;
    }

    public void setFilter(String filter) {
        this.mFilter = filter;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getDurationInList() {
        return mDurationInList;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    public int getmTransformType() {
        return mTransformType;
    }

    /**
     * True once a transition is set and fewer than 1200 remain between offset and this image's
     * end; with an end of 5000, offset 4000 leaves 1000 and passes. An offset past the end gives a
     * negative gap and also passes.
     */
    public boolean canTransition(int offset) {
        return mTransitionType != -1 && (mDurationInList - offset) < 1200;
    }

    public void setTransitionType(int transitionType) {
        this.mTransitionType = transitionType;
    }

    /**
     * Stores the range and type, then evaluates the transform at once so getTransformPercent is
     * valid before playback reaches this image.
     */
    public void setTransformParam(float minPercent, float maxPercent, int transformType) {
        Log.i("AlbumParam", "setTransformParam minPercent:" + minPercent + " maxPercent:" + maxPercent + " transformType:" + transformType);
        mMinTransformPercent = minPercent;
        mMaxTransformPercent = maxPercent;
        mTransformType = transformType;
        // A zero mDurationInList, as before setDurationBefore runs, passes -mDuration, which puts
        // ZoomIn at 0 and ZoomOut at the full span.
        if (mDurationInList == 0) {
            onProgressChanged(-mDuration);
        }
        else {
            // Evaluates at this image's start: ZoomIn gives 0, ZoomOut the full span, the move
            // types their minimum.
            onProgressChanged(mDurationBefore);
        }
    }

    /**
     * MoveRight and MoveBottom run from -0.05 to 0.05, MoveLeft and MoveTop the other way, all
     * others from 0 to 0.2. transSpan is set only here, so the move types need this path rather
     * than setTransformParam alone.
     */
    public void setTransformType(int transformType) {
        float minPercent = ZoomTransformParam.MIN_TRANS_VALUE, maxPercent = ZoomTransformParam.MAX_TRANS_VALUE;
        switch (transformType) {
            case AlbumTransformType.MoveRight:
            case AlbumTransformType.MoveBottom:
                minPercent = TransTransformParam.MIN_TRANS_VALUE;
                maxPercent = TransTransformParam.MAX_TRANS_VALUE;
                break;
            case AlbumTransformType.MoveLeft:
            case AlbumTransformType.MoveTop:
                minPercent = TransTransformParam.MAX_TRANS_VALUE;
                maxPercent = TransTransformParam.MIN_TRANS_VALUE;
                break;
        }
        transSpan = maxPercent - minPercent;
        setTransformParam(minPercent, maxPercent, transformType);
    }


    public float getTransformPercent() {
        return mTransformPercent;
    }

    public float getInitTransValue() {
        // ZoomOut starts from the maximum; all others from the minimum.
        if (mTransformType == AlbumTransformType.ZoomIn) {
            return mMinTransformPercent;
        }
        else if (AlbumTransformType.ZoomOut == mTransformType) {
            return mMaxTransformPercent;
        }
        return mMinTransformPercent;
    }

    /**
     * ZoomIn and ZoomOut give a share of the span without adding the minimum: ZoomIn rises from 0
     * at the start to the full span at the end, ZoomOut falls back. With mDuration 1000,
     * mDurationBefore 2000 and progress 2500, ZoomIn gives half the span. The move types add the
     * minimum, so MoveLeft at halfway gives 0.05 + 0.5 * -0.1 = 0. A zero mDuration yields
     * infinity or NaN, not an exception.
     */
    public void onProgressChanged(int progress) {
        Log.i("AlbumParam", "onProgressChanged progress:" + progress + " mTransformType:" + mTransformType);
        if (mTransformType == AlbumTransformType.ZoomIn) {
            mTransformPercent = (1 - (mDurationInList - progress) / (float) mDuration) * (mMaxTransformPercent - mMinTransformPercent);
        }
        else if (mTransformType == AlbumTransformType.ZoomOut) {
            mTransformPercent = (mDurationInList - progress) / (float) mDuration * (mMaxTransformPercent - mMinTransformPercent);
        }
        else if (mTransformType == AlbumTransformType.MoveRight || mTransformType == AlbumTransformType.MoveBottom
                || mTransformType == AlbumTransformType.MoveTop || mTransformType == AlbumTransformType.MoveLeft) {
            // Move types stay at their start value until the image has been placed on the
            // timeline.
            if (mDurationInList == 0) {
                mTransformPercent = mMinTransformPercent;
            }
            else {
                // Time elapsed since this image began; 0 gives the minimum, mDuration gives the
                // minimum plus transSpan.
                float curValue = progress - mDurationBefore;
                mTransformPercent = mMinTransformPercent + (curValue / mDuration ) * transSpan;
                Log.e("AlbumParam", "onProgressChanged curValue:" + curValue+ " mDuration:" + mDuration
                        + " mMinTransformPercent:" + mMinTransformPercent + " mTransformPercent:" + mTransformPercent + " transSpan:" + transSpan);
            }
        }
        else {
            mTransformPercent = 0f;
        }
    }


    public int getImageTexID() {
        return mImageTexID;
    }

    public void setImageTexID(int imageTexID) {
        this.mImageTexID = imageTexID;
    }

    /**
     * A bitmap already in memory counts even without a path; otherwise the path must be non-null
     * and name an existing file.
     */
    public boolean isExist() {
        if (bitmap != null) {
            return true;
        }
        return mUrl != null && new File(mUrl).exists();

    }

    public int getDurationBefore() {
        return mDurationBefore;
    }

    /**
     * Half-open window: with mDurationBefore 2000 and mDuration 1000 it covers offsets 2000
     * through 2999.
     */
    public boolean canShow(int offset) {
        return offset >= mDurationBefore && offset < (mDuration + mDurationBefore);
    }

    /**
     * mDurationInList is derived from mDuration as it stands now, so a later setDuration leaves
     * the end time unchanged until this runs again.
     */
    public void setDurationBefore(int durationBefore) {
        this.mDurationBefore = durationBefore;
        this.mDurationInList = mDurationBefore + mDuration;
    }

    /**
     * Ready for drawing once a texture id other than -1 has been set.
     */
    public boolean isPrepared () {
        return mImageTexID != -1;
    }
}
