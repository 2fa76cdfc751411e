/*
 * The value is the only state that matters. A drag shifts it by one step for each markSpacing of
 * finger travel since the press. onDraw places every mark relative to the value, so the current
 * value sits under the centre line. setValue clamps and calls the listener only when the clamped
 * value differs from the old one.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler of whole-number marks from MIN to MAX, scrolled under a fixed centre
 * indicator; the mark under the indicator is the value and every change reaches the listener.
 */
public class RulerView extends View {
    private static final int MIN = 1, MAX = 10;

    public interface ScaleListener {
        void onScale(int scale);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp in pixels, which is both the gap between marks and the drag distance per step.
     */
    private final float markSpacing;
    /**
     * Indicator stroke width in dp, converted in onDraw.
     */
    private int indicateWidth = 1;
    private int value = MIN;
    private float downX;
    private int downValue;
    private ScaleListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markSpacing = 40 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicateWidth(int width) {
        indicateWidth = width;
        invalidate();
    }

    public void setOnScaleListener(ScaleListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // Out-of-range values are clamped: 0 becomes 1 and 15 becomes 10.
        int v = Math.max(MIN, Math.min(MAX, value));
        if (v != this.value) {
            this.value = v;
            if (listener != null) listener.onScale(v);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The offset is measured from the press, so rounding never accumulates, and
                // dragging left raises the value. From 5, a 100 px drag left at density 2 (spacing
                // 80) gives 5+round(1.25)=6.
                setValue(downValue + Math.round((downX - e.getX()) / markSpacing));
                return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, h = getHeight();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        for (int v = MIN; v <= MAX; v++) {
            // The mark for value lands at cx, with the others every markSpacing either side; value
            // 3 puts mark 5 two spacings to the right.
            float x = cx + (v - value) * markSpacing;
            canvas.drawLine(x, 0, x, h / 3, paint);
            canvas.drawText(v + "s", x, h * 2 / 3, paint);
        }
        paint.setColor(Color.rgb(85, 190, 80));
        // indicateWidth is scaled from dp here.
        paint.setStrokeWidth(indicateWidth * getResources().getDisplayMetrics().density);
        canvas.drawLine(cx, 0, cx, h / 2, paint);
    }
}
