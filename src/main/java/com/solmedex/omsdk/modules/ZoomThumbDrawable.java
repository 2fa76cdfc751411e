/*
 * Draws the seek bar thumb as a square offscreen bitmap holding a translucent circle and a zoom
 * label such as 3X. setZoomLevel only changes the label text and its measured width. Each draw
 * repaints the bitmap and places it centered on the left edge of the bounds, at a top read once
 * from the position provider. Without fixed position the label is turned -90 degrees, which
 * offsets a bar rotated 90.
 */
package com.solmedex.omsdk.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.solmedex.common.utils.ScreenUtils;

/**
 * 调焦指示效果
 */

public class ZoomThumbDrawable extends BitmapDrawable {


    private static final int DEFAULT_SIZE = ScreenUtils.dpToPx(25);
    Bitmap bitmap;
    Canvas canvas;
    private Paint circlePaint;
    private Paint textPaint;
    private int size;//canvas的大小
    private int textSize = 32;
    private int textWidth = textSize;
    private boolean fixedPosition = false;
    int center = 0;
    String zoomLabel = "1X";
    int textX, textY;
    boolean initialized = false;
    int initialTop = 0;
    private ZoomThumbDrawable.PositionProvider positionListener;
    Rect bounds;


    public ZoomThumbDrawable(Context context) {
        super();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        circlePaint.setColor(Color.parseColor("#bbffffff"));
        circlePaint.setStrokeWidth(this.size);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ff55be50"));
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        setSize(DEFAULT_SIZE);
        setZoomLevel(0);
    }

    public ZoomThumbDrawable(Context context, boolean fixedPosition) {
        this(context);
        this.fixedPosition = fixedPosition;
    }

    /**
     * Skips work when the size is unchanged; otherwise it recycles the old bitmap and builds a new
     * one. For size 75, textY = 32 + (75-32)/2 - 5 = 48.
     */
    public void setSize(int size) {
        if (this.size == size) {
            return;
        }

        this.size = size;
        this.center = size / 2;
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }

        this.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.textY = textSize + (size - this.textSize) / 2 - 5;
        redraw();
    }

    /**
     * Maps 0..100 progress to 1..10: 0 gives 1X, 55 gives 65/10 = 6X, and 100 gives 11, which is
     * capped to 10X.
     */
    public void setZoomLevel(int level) {
        level = level + 10;
        level = level / 10;
        if (level > 10) {
            level = 10;
        }
        if (level <= 0) level = 1;
        this.zoomLabel = level + "X";
        // The 2 px pad widens the measured text width used to center the label in redraw.
        this.textWidth = (int) (this.textPaint.measureText(this.zoomLabel) + 2);
    }

    public void redraw() {
        ScreenUtils.clearCanvas(this.canvas);

        this.canvas.drawCircle(this.center, this.center, this.center, this.circlePaint);
        if (this.fixedPosition) {
            this.textX = (this.size - this.textWidth) / 2 - 3;
            this.canvas.drawText(this.zoomLabel, this.textX, this.textY, this.textPaint);
        } else {
            this.canvas.rotate(-90, this.center, this.center);
            this.textX = (this.size - this.textWidth) / 2 - 3;
            this.canvas.drawText(this.zoomLabel, this.textX, this.textY, this.textPaint);
            this.canvas.rotate(90, this.center, this.center);
        }
    }

    public void setPositionListener(ZoomThumbDrawable.PositionProvider positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Reads the provider only on the first draw after it is set, so later track moves are not
     * followed.
     */
    private void syncPosition() {
        if (!this.initialized && this.positionListener != null) {
            this.initialTop = this.positionListener.getTop();
            this.initialized = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        syncPosition();
        this.bounds = copyBounds();
        this.bounds.top = this.initialTop;
        this.redraw();
        // Offsetting by center puts the circle's middle on the left edge of the bounds and at the
        // captured top.
        canvas.drawBitmap(this.bitmap, this.bounds.left - this.center, this.bounds.top - this.center, circlePaint);
    }

    public interface PositionProvider {
        int getTop();
    }
}
