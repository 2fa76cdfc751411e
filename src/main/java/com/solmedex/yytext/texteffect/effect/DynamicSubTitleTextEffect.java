/*
 * Draws a subtitle that opens with a red underline and then rises into view above it, driven by
 * the value of progress. Below 0.02 the line grows outward from the text centre. Below 0.04 the
 * text slides up to the baseline while the line splits and retracts toward both ends. After that
 * only the plain text is drawn. The background stage lasts 1500 ms and takes its progress values
 * from a shared table.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.solmedex.yytext.texteffect.base.TextEffect;

import java.util.List;

public class DynamicSubTitleTextEffect extends TextEffect {

    private long ANIMA_DURATION = 3000;

    @Override
    protected void initVariables() {
        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFFFF);
        // CLEAR mode turns any shape drawn with this paint into transparent pixels, so it erases
        // rather than paints.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        List<TextParams> list = mTextList;
        TextParams tp = list.get(0);
        float startX = 0, stopX = 0;
        if(progress <  0.02) {
            // At progress 0.02 the offset reaches width/2, so the line spans the full text; with
            // width 200 at 0.01 it runs from startX + 50 to startX + 150.
            float offset = progress * 100 * tp.width/ 4;
            startX = tp.startX + tp.width/2 - offset;
            stopX =  tp.startX + tp.width/2 + offset;
            drawline(canvas, startX, tp.startY, stopX, tp.startY);
        } else if(progress < 0.04) {
            // Draws the text (0.04 - progress) * width below its resting baseline, e.g. 2 px lower
            // at 0.03 for width 200.
            canvas.drawText(tp.text, 0, tp.text.length(), tp.startX, tp.startY + (0.04f - progress)* tp.width, mPaint);
            // Drawn after the text, the eraser rectangle covers the area from the baseline down
            // one line height, so only glyph parts above the line stay visible.
            canvas.drawRect(
                    tp.startX, tp.startY,
                    tp.startX + tp.width, tp.startY + tp.height,
                    eraserPaint);

            // The gap opens from the middle: with width 200 at 0.03 the two pieces cover [0, 50]
            // and [150, 200] and shrink to nothing at 0.04.
            float offset = (progress - 0.02f) * 100 * tp.width / 4;
            startX = tp.startX;
            stopX =  tp.startX + tp.width/2 - offset;
            drawline(canvas, startX, tp.startY, stopX, tp.startY);

            startX = tp.startX + tp.width/2 + offset;
            stopX =  tp.startX + tp.width;
            drawline(canvas, startX, tp.startY, stopX, tp.startY);
        } else {
            canvas.drawText(tp.text, 0, tp.text.length(), tp.startX, tp.startY, mPaint);
        }

    }

    /**
     * Resets colour, style and stroke width on every call, so each segment is red and 2 px wide.
     */
    private void drawline(Canvas canvas, float p_StartX, float p_StartY, float p_StopX, float p_StopY) {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawLine(p_StartX, p_StartY, p_StopX, p_StopY, paint);

    }

    Paint paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);


    private Paint eraserPaint;

    @Override
    protected void bgDrawInitFrameRate() {
        // Half of 3000 ms, so the background stage lasts 1500 ms; the table is cleared first so
        // repeated calls do not append a second copy.
        mBgDrawDuration = ANIMA_DURATION / 2;
        int nCount = TextEffectConstant.TEXT_VALUE_ANIMATION_1500.length;
        mBgDrawProgrssList.clear();
        for (int i = 0; i < nCount; i++) {
            mBgDrawProgrssList.add(TextEffectConstant.TEXT_VALUE_ANIMATION_1500[i]);
        }
        mHasFinishBgStartInit = true;
        duration = mBgDrawDuration;
        mCurDrawIndex = 0;
        prepareAnimate();
    }
}
