/*
 * Stand-in for the MultiSlider widget (io.apptik.widget), which no registry serves. Written from
 * its callers, with the library's names where it has the member (Thumb, its listeners, getThumb)
 * and plain names for the fork's extras: addThumb(), showValueTip() / hideValueTip().
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    /** One thumb: its value, its image, the range drawable painted from the thumb before it. */
    public class Thumb {
        int value;
        Drawable thumb, range;
        boolean enabled = true, free;

        public void setRange(Drawable range) { this.range = range; invalidate(); }

        public void setThumb(Drawable thumb) { this.thumb = thumb; invalidate(); }

        public void setValue(int value) {
            // The lower bound is fixed at 0 in this stub, whereas the library's MultiSlider has a
            // settable minimum.
            int v = Math.max(0, Math.min(max, value));
            if (v == this.value) return;
            this.value = v;
            invalidate();
            if (valueListener != null) valueListener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), v);
        }

        public int getValue() { return value; }

        public Drawable getThumb() { return thumb; }

        /** false: the thumb no longer follows touches. */
        public void setEnabled(boolean enabled) { this.enabled = enabled; }

        /** true: the thumb neither limits nor is limited by its neighbours. */
        public void setFree(boolean free) { this.free = free; }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private int max = 100;
    private Drawable track;
    private OnThumbValueChangeListener valueListener;
    private OnTrackingChangeListener trackingListener;
    private Thumb dragged;
    private String tip;
    private Thumb tipThumb;
    private int tipOffset, offsetLeft, offsetRight;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context) { this(context, null); }

    /**
     * The stub reads none of the slider's own XML attributes and always starts with two thumbs, at
     * 0 and at max; the library takes the thumb count, range and drawables from its styled
     * attributes.
     */
    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        addThumb();
        addThumb().value = max;
        tipPaint.setTextSize(28);
    }

    public Thumb getThumb(int index) { return index < thumbs.size() ? thumbs.get(index) : null; }

    public Thumb addThumb() {
        Thumb t = new Thumb();
        thumbs.add(t);
        invalidate();
        return t;
    }

    public int getMax() { return max; }

    public void setMax(int max) { setMax(max, false, false); }

    /** Thumbs beyond the new max are pulled back; extendMaxThumb moves the last thumb to it. */
    public void setMax(int max, boolean extendMaxThumb, boolean repositionThumbs) {
        this.max = Math.max(1, max);
        for (Thumb t : thumbs) t.value = Math.min(t.value, this.max);
        if ((extendMaxThumb || repositionThumbs) && !thumbs.isEmpty()) thumbs.get(thumbs.size() - 1).value = this.max;
        invalidate();
    }

    public void setTrackDrawable(Drawable d) { track = d; invalidate(); }

    public void setThumbOffsetOther(int left, int right) { offsetLeft = left; offsetRight = right; invalidate(); }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener l) { valueListener = l; }

    public void setOnTrackingChangeListener(OnTrackingChangeListener l) { trackingListener = l; }

    public void showValueTip(Thumb thumb, String text, int offset) { tipThumb = thumb; tip = text; tipOffset = offset; invalidate(); }

    public void hideValueTip() { tip = null; invalidate(); }

    private int available() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    private int toX(int value) { return getPaddingLeft() + (int) ((long) available() * value / max); }

    private int toValue(float x) {
        int w = Math.max(1, available());
        return (int) Math.max(0, Math.min(max, (long) (x - getPaddingLeft()) * max / w));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        if (track != null) {
            track.setBounds(getPaddingLeft(), 0, getWidth() - getPaddingRight(), h);
            track.draw(canvas);
        }
        int prev = getPaddingLeft();
        for (Thumb t : thumbs) {
            int x = toX(t.value);
            if (t.range != null) {
                t.range.setBounds(Math.min(prev, x), 0, Math.max(prev, x), h);
                t.range.draw(canvas);
            }
            if (t.thumb != null) {
                int tw = Math.max(t.thumb.getIntrinsicWidth(), 1) / 2;
                t.thumb.setBounds(x - tw - offsetLeft, 0, x + tw + offsetRight, h);
                t.thumb.draw(canvas);
            }
            prev = x;
        }
        if (tip != null && tipThumb != null) canvas.drawText(tip, toX(tipThumb.value), tipOffset + tipPaint.getTextSize(), tipPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                int best = Integer.MAX_VALUE;
                for (Thumb t : thumbs) {
                    int d = Math.abs(toX(t.value) - (int) e.getX());
                    if (t.enabled && d < best) { best = d; dragged = t; }
                }
                if (dragged == null) return false;
                if (trackingListener != null) trackingListener.onStartTrackingTouch(this, dragged, dragged.value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) dragged.setValue(limit(dragged, toValue(e.getX())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setValue(limit(dragged, toValue(e.getX())));
                    if (trackingListener != null) trackingListener.onStopTrackingTouch(this, dragged, dragged.value);
                }
                dragged = null;
                return true;
        }
        return false;
    }

    /** A thumb stays between its nearest non-free neighbours. */
    private int limit(Thumb t, int v) {
        if (t.free) return v;
        int i = thumbs.indexOf(t);
        for (int j = i - 1; j >= 0; j--) if (!thumbs.get(j).free) { v = Math.max(v, thumbs.get(j).value); break; }
        for (int j = i + 1; j < thumbs.size(); j++) if (!thumbs.get(j).free) { v = Math.min(v, thumbs.get(j).value); break; }
        return v;
    }
}
