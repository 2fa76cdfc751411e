/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: an ImageView
 * that fits its picture and zooms it by pinching (1x to 3x) or by a double tap (1x / 2x).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float zoom = 1f;
    private final Matrix base = new Matrix(), shown = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector tapper;

    public PhotoView(Context context) { this(context, null); }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                setZoom(zoom * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        tapper = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // PhotoView's own double tap steps through its minimum (1), medium (1.75) and
                // maximum (3) scales; this one only toggles between 1x and 2x.
                setZoom(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public float getScale() { return zoom; }

    private void setZoom(float z, float fx, float fy) {
        float next = Math.max(1f, Math.min(3f, z));
        shown.postScale(next / zoom, next / zoom, fx, fy);
        zoom = next;
        if (zoom == 1f) shown.set(base);
        setImageMatrix(shown);
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        shown.set(base);
        zoom = 1f;
        setImageMatrix(shown);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        tapper.onTouchEvent(event);
        // No drag is handled, so a zoomed picture cannot be panned with one finger, as PhotoView
        // allows.
        return super.onTouchEvent(event) || true;
    }
}
