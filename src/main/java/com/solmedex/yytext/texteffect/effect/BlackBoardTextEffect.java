/*
 * Draws the first text line in timed phases measured from the mCurProgress seen on the first
 * frame. From 0 to 1400 ms a clearing rectangle shrinks to zero height. From 1400 to 2400 the text
 * is held unchanged. From 2400 to 3800 a second clearing rectangle grows upward from below the
 * text. After 3800 nothing is drawn.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class BlackBoardTextEffect extends TextEffect {
    private float ANIMA_DURATION = 3800;

    @Override
    protected void animateStart(CharSequence text) {

    }

    @Override
    protected void animatePrepare(CharSequence text) {

    }

    Path path = new Path();
    Paint eraserPaint;
    /**
     * lastDrawTime holds the latest mCurProgress and firstDrawTime the first one, so their
     * difference is the elapsed time that picks the phase.
     */
    private long lastDrawTime = 0;
    private long firstDrawTime = 0;
    private int DRAW_SPAN = 100;

    @Override
    protected void initVariables() {
        mIsNeedShaderLayer = true;
        eraserPaint = new Paint();
        eraserPaint.setColor(Color.BLACK);
        // CLEAR mode turns every pixel this paint covers transparent, so drawing it after the text
        // removes that part of the text.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // mHeight is read only here, so it must already be set when initVariables runs.
        eraserPaint.setStrokeWidth(mHeight);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        if (firstDrawTime == 0) {
            firstDrawTime = mCurProgress;
        }
        lastDrawTime = mCurProgress;

        System.out.println("+++++++time " + (lastDrawTime - firstDrawTime));

        TextParams text = mTextList.get(0);

        // 书写0-1400ms
        if (lastDrawTime - firstDrawTime <= 1400) {
            canvas.drawText(text.text, 0, text.text.length(),
                    text.startX, text.startY,
                    mPaint);

            // 画黑板擦
            path.reset();
            // The bottom edge rises from startY - mHeight/2 to startY - 1.5*mHeight while the top
            // stays fixed; e.g. with mHeight 100, startY 200 and 700 ms elapsed, top is 50 and
            // bottom 100.
            float bottom = text.startY - mHeight / 2 - (lastDrawTime - firstDrawTime) * mHeight / 1400;
            float top = text.startY - mHeight / 2 - mHeight;
            eraserPaint.setShadowLayer(12, 10, 10, Color.WHITE);
            canvas.drawRect(text.startX, top, text.startX + text.width, bottom, eraserPaint);

        } else if (lastDrawTime - firstDrawTime < 2400) {
            // 2400ms停留
            canvas.drawText(text.text, 0, text.text.length(),
                    text.startX, text.startY,
                    mPaint);
        } else if (lastDrawTime - firstDrawTime >= 2400 && lastDrawTime - firstDrawTime <= ANIMA_DURATION) {
            // 2400-3800ms擦除
            canvas.drawText(text.text, 0, text.text.length(),
                    text.startX, text.startY,
                    mPaint);

            // 画黑板擦
            path.reset();

            // The top edge moves up by mHeight over 1400 ms; e.g. with mHeight 100, startY 200 and
            // 3100 ms elapsed, the top is 200.
            canvas.drawRect(0, (text.startY + mHeight / 2) - ((lastDrawTime - firstDrawTime - 2400) * mHeight / 1400),
                    text.startX + text.width, text.startY + text.height,
                    eraserPaint);

        }
    }

    @Override
    protected void bgDrawInitFrameRate() {
        super.bgDrawInitFrameRate();
    }
}
