/*
 * Draws a combined record cover and a pointer with Canvas, turning the cover around the view
 * centre while spinning is on. setSoundReadingParam builds the combined bitmap through
 * SoundReadingParam from a default cover, the pointer and an image file. Each onDraw recomputes
 * the layout, draws the rotated cover and then the unrotated pointer, and re-invalidates itself
 * while spinning.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solmedex.common.utils.ScreenUtils;
import com.jallefen.R;
import com.jallefen.soundReading.SoundReadingParam;
import com.jallefen.utils.ImageUtil;

public class SoundReadingView extends View {

    public SoundReadingView(Context context) {
        super(context);
    }

    public SoundReadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundReadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap pointerBitmap;
    private Bitmap combinedBitmap;
    Rect srcRect;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    Rect destRect = new Rect();
    Rect pointerDestRect = new Rect();
    Rect pointerSrcRect;

    int size = ScreenUtils.dpToPx(260);
    int pointerSize = ScreenUtils.dpToPx(70);


    Point center = new Point();

    public void setSoundReadingParam(String coverImgUrl) {
        Log.i("SetParamSound", "coverImgUrl:" + coverImgUrl);
        Bitmap coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sw_cover);

        if (pointerBitmap == null) {
            pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sw_pointer);
        }

        // The pointer bitmap is decoded once and reused, but its source rect is rebuilt on every
        // call.
        pointerSrcRect = new Rect(0, 0, pointerBitmap.getWidth(), pointerBitmap.getHeight());


        SoundReadingParam readingParam = new SoundReadingParam();

        Bitmap imgCoverBitmap = BitmapFactory.decodeFile(coverImgUrl);
        readingParam.initParam(coverBitmap, pointerBitmap, imgCoverBitmap, false);

        combinedBitmap = readingParam.getCombineBitmap();

        postInvalidate();
        // The default cover is recycled right after combining; only combinedBitmap and
        // pointerBitmap stay in fields.
        coverBitmap.recycle();
        // decodeFile returns null when the image cannot be read
        if (imgCoverBitmap != null) {
            imgCoverBitmap.recycle();
        }
    }

    public void releaseBitmaps() {
        ImageUtil.releaseBitmap(pointerBitmap);
        pointerBitmap = null;

        ImageUtil.releaseBitmap(combinedBitmap);
        combinedBitmap = null;
    }

    private synchronized void updateLayout() {


        // This rect is made once from the first combined bitmap, and later bitmaps are drawn with
        // it.
        if (srcRect == null) {
            srcRect = new Rect(0, 0, combinedBitmap.getWidth(), combinedBitmap.getHeight());
        }


        // size can only shrink. For example, 260dp at 3x is 780 px; in a 600 px high view it
        // becomes 600 and stays there.
        if (size > getHeight()) {
            size = getHeight();
        }

        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;

        destRect.set(left, top, left + size, top + size);


        // Example: for a 600 px wide destRect starting at 0, pLeft = 600 - 400 = 200, which is two
        // thirds of the width left of the right edge.
        int pLeft = destRect.right - destRect.width() * 16 / 24;
        int pRight = pLeft + pointerSize;
        // pBottom is the pointer's scaled height: pointerSize times the bitmap's height/width
        // ratio, so 210 px for a 100 x 200 bitmap gives 420. The top then sits at top - 140 + 10 =
        // top - 130, and the bottom at top + 290 - 15.
        int pBottom = pointerSize * pointerBitmap.getHeight() / pointerBitmap.getWidth();
        int pTop2 = destRect.top - pBottom / 3;
        pTop2 = pTop2 + 10;
        int pBottom2 = pTop2 + pBottom;
        pointerDestRect = new Rect(pLeft, pTop2, pRight, pBottom2 - 15);

        center.set(getWidth() / 2, getHeight() / 2);

    }

    /**
     * rotation is in degrees, and rotationStep is added on each frame drawn while spinning.
     */
    float rotation = 0;
    boolean spinning = false;

    private float rotationStep = 0.4f;

    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    /**
     * The redraw loop ends at the next onDraw, which no longer re-invalidates.
     */
    public void stopSpinning() {
        spinning = false;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (combinedBitmap != null) {
            updateLayout();
            canvas.save();
            // Rotation is applied before the increment, so the new value shows on the next frame.
            // restore keeps the pointer unrotated.
            canvas.rotate(rotation, center.x, center.y);
            if (spinning) {
                rotation += rotationStep;
            }

            canvas.drawBitmap(combinedBitmap, srcRect, destRect, paint);

            canvas.restore();
            canvas.drawBitmap(pointerBitmap, pointerSrcRect, pointerDestRect, paint);
        }

        if (spinning) {
            postInvalidate();
        }

    }
}
