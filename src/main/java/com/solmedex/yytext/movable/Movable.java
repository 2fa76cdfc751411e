/*
 * Holds the state shared by every item placed on a canvas. This covers a local width and height, a
 * Matrix that maps that local box to view coordinates, a visible time window, and flags for the
 * gestures that apply. Subclasses supply the drawing and the drawable. The helpers here read
 * scale, angle and bounds back out of the matrix, and contains inverts the matrix for hit testing.
 * setContainer links an item to a View so setShowContent can request a redraw, and release drops
 * that link.
 */
package com.solmedex.yytext.movable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.UUID;

/**
 * Base of everything placed on a MovableView: a box of mWidth x mHeight in its own coordinates,
 * mapped to the view by matrix, shown between mStartDrawTime and mEndDrawTime (-1 means always).
 */
public abstract class Movable {
    /**
     * Each instance gets a fresh random UUID string; the field is public, so callers may replace
     * it.
     */
    public String id = UUID.randomUUID().toString();
    /** Whatever the owning screen attaches to this item (e.g. its timeline range). */
    public Object extraData;
    /** Size of the sketchpad the item was placed on, for scaling it to an output. */
    public int sketchpadWidth;
    public int sketchpadHeight;
    protected int mWidth;
    protected int mHeight;
    /**
     * Maps the local box (0,0)-(mWidth,mHeight) into view coordinates; the getMapped* values and
     * the current scale and angle are all read from it.
     */
    protected Matrix matrix = new Matrix();
    protected View mContainer;
    /**
     * A value of -1 in either bound lifts the time limit; see isInProgress.
     */
    protected int mStartDrawTime = -1;
    protected int mEndDrawTime = -1;
    protected boolean isShowContent = true;
    protected boolean isNeedMultiViewToNormalRatio = true;
    protected boolean isFlippedHorizontally;
    protected boolean isFlippedVertically;
    private boolean isNeedRotate = true;
    private boolean isEqualRatioScale = true;
    private boolean isNeedScale = true;
    private boolean isNeedTransform = true;
    private int posType;

    /**
     * Drafts keep positions as fractions of the edit canvas (MovableView.EDIT_WIDTH x EDIT_HEIGHT)
     * and the view places them in canvas units; these convert in place and return the point.
     */
    public static PointF modelPosition2ViewPosition(PointF point) {
        // Example: (0.5, 0.25) becomes (0.5 * EDIT_WIDTH, 0.25 * EDIT_HEIGHT), and the caller's
        // PointF itself now holds that value.
        point.set(point.x * MovableView.EDIT_WIDTH, point.y * MovableView.EDIT_HEIGHT);
        return point;
    }

    public static PointF viewPosition2ModelPosition(PointF point) {
        // This is the exact inverse of modelPosition2ViewPosition, so a round trip gives back the
        // starting fractions up to float rounding.
        point.set(point.x / MovableView.EDIT_WIDTH, point.y / MovableView.EDIT_HEIGHT);
        return point;
    }

    /** Scales are relative to the text's own size in both, so they pass unchanged. */
    public static float modelScale2ViewScale(float scale) {
        return scale;
    }

    public static float viewScale2ModelScale(float scale) {
        return scale;
    }

    public abstract void draw(Canvas canvas, int curProgress);

    public abstract Drawable getDrawable();

    public abstract void setDrawable(Drawable drawable);

    public abstract void setAlpha(int alpha);

    public void draw(Canvas canvas) {
        // isInProgress accepts a progress of -1 for any window.
        draw(canvas, -1);
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void setContainer(View container) {
        mContainer = container;
    }

    public void release() {
        // After this call, setShowContent stops triggering redraws.
        mContainer = null;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setStartEnd(int startTime, int endTime) {
        mStartDrawTime = startTime;
        mEndDrawTime = endTime;
    }

    public int getStart() {
        return mStartDrawTime;
    }

    public int getEnd() {
        return mEndDrawTime;
    }

    public boolean isInProgress(int progress) {
        // The window is inclusive at both ends: with start 1000 and end 3000, progress 3000 is
        // shown and 3001 is not. A single -1 bound is enough to disable the window.
        return progress == -1 || mStartDrawTime == -1 || mEndDrawTime == -1
                || (progress >= mStartDrawTime && progress <= mEndDrawTime);
    }

    private float getMatrixValue(int index) {
        // Copies out all nine matrix entries and returns the one picked by a Matrix index constant
        // such as MSCALE_X.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    public float getCurrentScaleX() {
        // This is the length of the mapped x axis, so rotation does not change it. For example,
        // scale 2 rotated 90 degrees leaves MSCALE_X at 0 and MSKEW_Y at 2, so the result is 2.
        return (float) Math.hypot(getMatrixValue(Matrix.MSCALE_X), getMatrixValue(Matrix.MSKEW_Y));
    }

    public float getCurrentScaleY() {
        return (float) Math.hypot(getMatrixValue(Matrix.MSKEW_X), getMatrixValue(Matrix.MSCALE_Y));
    }

    public float getCurrentScale() {
        // Uses the x scale only, which equals the y scale only when both axes were scaled alike.
        return getCurrentScaleX();
    }

    public float getCurrentAngle() {
        // Angle of the mapped x axis in degrees, between -180 and 180. For example, scale 2
        // rotated 30 degrees gives MSKEW_Y 1 and MSCALE_X about 1.732, so atan2 yields 30.
        return (float) Math.toDegrees(Math.atan2(getMatrixValue(Matrix.MSKEW_Y), getMatrixValue(Matrix.MSCALE_X)));
    }

    public float getCurrentWidth() {
        return getCurrentScaleX() * mWidth;
    }

    public float getCurrentHeight(boolean scaled) {
        // With scaled false this returns the local height, whereas getCurrentWidth always returns
        // a scaled value.
        return scaled ? getCurrentScaleY() * mHeight : mHeight;
    }

    public PointF getCenterPoint() {
        return new PointF(mWidth / 2f, mHeight / 2f);
    }

    public PointF getMappedCenterPoint() {
        // The same centre as getCenterPoint, but mapped through the matrix into view coordinates.
        float[] p = {mWidth / 2f, mHeight / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public RectF getBound() {
        return new RectF(0, 0, mWidth, mHeight);
    }

    public RectF getMappedBound() {
        // mapRect returns the axis-aligned box around the transformed corners, so a rotated item
        // yields a box larger than itself: a 100 x 100 item at 45 degrees spans about 141 x 141.
        RectF bound = new RectF();
        matrix.mapRect(bound, getBound());
        return bound;
    }

    /** Corners in the order top-left, top-right, bottom-left, bottom-right, padded outwards. */
    public float[] getMappedBoundPoints(int xPadding, int yPadding) {
        // Padding is added in local units before mapping, so it grows and turns with the item.
        float[] points = {-xPadding, -yPadding, mWidth + xPadding, -yPadding,
                -xPadding, mHeight + yPadding, mWidth + xPadding, mHeight + yPadding};
        matrix.mapPoints(points);
        return points;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, makes every point miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        // Bringing the point into the local box means rotation and scale need no special handling;
        // RectF.contains excludes the right and bottom edges.
        inverse.mapPoints(p);
        return getBound().contains(p[0], p[1]);
    }

    /** Refuses a scale that would shrink the box below 20 px on either side. */
    public boolean canScale(float scaleX, float scaleY) {
        // Uses the axis-aligned mapped bound. For example, a box 100 px wide with scaleX 0.15
        // gives 15, which is below 20, so the scale is refused.
        RectF bound = getMappedBound();
        return bound.width() * scaleX >= 20 && bound.height() * scaleY >= 20;
    }

    public boolean isNeedRotate() {
        return isNeedRotate;
    }

    public void setIsNeedRotate(boolean needRotate) {
        isNeedRotate = needRotate;
    }

    public boolean isEqualRatioScale() {
        return isEqualRatioScale;
    }

    public void setIsEqualRatioScale(boolean equalRatioScale) {
        isEqualRatioScale = equalRatioScale;
    }

    public boolean isNeedScale() {
        return isNeedScale;
    }

    public void setIsNeedScale(boolean needScale) {
        isNeedScale = needScale;
    }

    public boolean isNeedTransform() {
        return isNeedTransform;
    }

    public void setIsNeedTransform(boolean needTransform) {
        isNeedTransform = needTransform;
    }

    public boolean isNeedMultiViewToNormalRatio() {
        return isNeedMultiViewToNormalRatio;
    }

    public boolean isFlippedHorizontally() {
        return isFlippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flipped) {
        isFlippedHorizontally = flipped;
    }

    public boolean isFlippedVertically() {
        return isFlippedVertically;
    }

    public void setFlippedVertically(boolean flipped) {
        isFlippedVertically = flipped;
    }

    public int getPosType() {
        return posType;
    }

    public void setPosType(int posType) {
        this.posType = posType;
    }

    public boolean isShowContent() {
        return isShowContent;
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        // Redraws only while attached to a container; postInvalidate may be called off the UI
        // thread.
        if (mContainer != null) {
            mContainer.postInvalidate();
        }
    }
}
