/*
 * Draws the seek bar's track as a translucent bar 3 dp high. The bar is centered vertically in the
 * bounds the drawable had at its first draw, and that center is exposed so the thumb can line up
 * with it.
 */
package com.solmedex.omsdk.modules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.solmedex.common.utils.ScreenUtils;

public class ProgressTrackDrawable extends ColorDrawable {
    Rect bounds;
    Rect indicatorRect;
    int height = ScreenUtils.dpToPx(3);
    private Paint paint;
    private int centerY;

    public ProgressTrackDrawable(Context context) {
        bounds = new Rect(0, 30, 300, 840);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.parseColor("#55ffffff"));
        paint.setStrokeWidth(10);
    }

    public int getCenterY() {
        return this.centerY;
    }

    /**
     * Runs once, so later bound changes are ignored. Example: bounds from top 30 to bottom 90 give
     * center 60, and a 9 px height yields a bar from 56 to 65.
     */
    private void initBounds() {
        if (this.indicatorRect == null) {
            this.indicatorRect = copyBounds();
            this.centerY = (this.indicatorRect.bottom - this.indicatorRect.top) / 2 + this.indicatorRect.top;
            Log.i("ParentPos", "initBound outRect:" + this.indicatorRect + " center:" + this.centerY + " boundHeight:" + height);
            this.indicatorRect.top = (this.centerY - this.height / 2);
            this.indicatorRect.bottom = this.indicatorRect.top + height;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        initBounds();
        canvas.drawRect(indicatorRect, paint);
    }
}
