/*
 * Reveals the first text line from its centre outward between two vertical bars that move apart.
 * Each frame the revealed span runs from length/2 - currentLength to length/2 + currentLength.
 * currentLength grows by one at most once every 300 ms, timed against lastDrawTime. animateStart
 * resets it, and when it reaches length/2 the whole text is shown with the bars just outside it.
 * For an endless animation (mAnimateCount -1) the reveal restarts from the centre.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class OnBothSidesTextEffect extends TextEffect {

    private int currentLength;
    Paint paint;
    /**
     * Set by pause and cleared by resume.
     */
    public boolean isPause = false;

    @Override
    public void pause() {
        isPause = true;
    }

    @Override
    public void resume() {
        isPause = false;
    }

    @Override
    protected void bgDrawInitFrameRate() {
        super.bgDrawInitFrameRate();
    }

    @Override
    protected void initVariables() {
        mIsNeedShaderLayer = true;
        paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
        // Bar paint takes mTextColor as it is when initVariables runs.
        paint.setColor(mTextColor);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(3f);
    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {
        currentLength = 0;
    }

    private long lastDrawTime = 0;
//    最小间隔时间(ms)
    private int DRAW_SPAN = 300;

    @Override
    protected void drawFrame(Canvas canvas) {
        boolean isCanNextFrame = false;

        // The first call stamps the time and may advance at once; later calls advance only once
        // more than DRAW_SPAN ms have passed since the last advance.
        if(lastDrawTime == 0) {
            isCanNextFrame = true;
            lastDrawTime = System.currentTimeMillis();
        } else {
            Log.d("==", lastDrawTime + " " + (System.currentTimeMillis() - lastDrawTime));
            if( (System.currentTimeMillis() - lastDrawTime) <= DRAW_SPAN ) {
                isCanNextFrame = false;
            } else {
                lastDrawTime = System.currentTimeMillis();
                isCanNextFrame = true;
            }
        }

        String string = mTextList.get(0).text;
        int length = string.length();
        // Nothing is drawn on the first frame, but the step counter below still advances.
        if (!mIsFirstFrame) {
            // An empty string gives length 0, and 0 >= 0, so it takes this branch without reaching
            // the divisions below.
            if (currentLength >= length / 2) {
                canvas.drawText(mTextList.get(0).text, 0, mTextList.get(0).text.length(), mTextList.get(0).startX, mTextList.get(0).startY, mPaint);

                // Bars stand 10 px outside the text edges and reach from half the text height plus
                // 10 above the baseline to 10 below it.
                canvas.drawLine(mTextList.get(0).startX - 10,
                        mTextList.get(0).startY - mHeight / 2 - 10,
                        mTextList.get(0).startX - 10,
                        mTextList.get(0).startY + 10,
                        paint);
                canvas.drawLine(mTextList.get(0).startX + mWidth + 10,
                        mTextList.get(0).startY - mHeight / 2 - 10,
                        mTextList.get(0).startX + mWidth + 10,
                        mTextList.get(0).startY + 10,
                        paint);
            } else {
                // For "ABCDEF" (length 6) with currentLength 1, this draws characters 2 to 4,
                // "CD", starting two per-character widths (width / length) right of startX.
                canvas.drawText(string, 0 + length / 2 - currentLength , length / 2 + currentLength,
                        mTextList.get(0).startX + mTextList.get(0).width / (length) * (length / 2 - currentLength),
                        mTextList.get(0).startY, mPaint);

                canvas.drawLine(mTextList.get(0).startX - 10 + mTextList.get(0).width / (length) * (length / 2 - currentLength),
                        mTextList.get(0).startY - mHeight / 2 - 10,
                        mTextList.get(0).startX - 10 + mTextList.get(0).width / (length) * (length / 2 - currentLength),
                        mTextList.get(0).startY + 10,
                        paint);

                // The right bar is placed with mWidth rather than the line's width, at the
                // per-character offset of the span's end plus 10.
                canvas.drawLine(mTextList.get(0).startX + 10 + mWidth /(length) * (currentLength + length / 2),
                        mTextList.get(0).startY - mHeight / 2 - 10,
                        mTextList.get(0).startX + 10 + mWidth /(length) * (currentLength + length / 2),
                        mTextList.get(0).startY + 10,
                        paint);
            }
        }

        if(isCanNextFrame) {
            // Grows until it equals length/2, e.g. 3 for both 6 and 7 characters, at which point
            // the full-text branch takes over.
            if ((currentLength + 1) <= (length / 2)) {
                currentLength = currentLength + 1;
            } else {
                if (mAnimateCount != -1) {
                    currentLength = currentLength;
                } else {
                    // endless animation starts over from the middle
                    currentLength = 0;
                }
            }
        }



    }
}
