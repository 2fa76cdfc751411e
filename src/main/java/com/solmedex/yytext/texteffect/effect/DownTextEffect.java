/*
 * Moves every text line down by up to 25 dp as progress goes from 0.1 to 0.8 and keeps it there
 * afterwards. On every frame it also draws a 2 px white line at startY - mHeight/2, mWidth long,
 * for each entry. bgDrawInitFrameRate resets the state, loads the TEXT_VALUE_ANIMATION_2800 table
 * and measures the text through animatePrepare. Only then does it mark init finished and call
 * prepareAnimate.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.texteffect.base.TextEffect;

public class DownTextEffect extends TextEffect {

    private String TAG = "DownTextEffect";
    /**
     * 动画时长
     */
    private float ANIMA_DURATION = 2800.0F;

    @Override
    protected void bgDrawInitFrameRate() {
        // The flag stays false until the table and the measurements are in place, and is set true
        // below.
        this.mHasFinishBgStartInit = false;
        mBgDrawProgrssList.clear();
        mCurDrawIndex = 0;
        progress = 0;
        mBgDrawDuration = (long) ANIMA_DURATION;
        mBgDrawProgrssList.clear();
        for (int i = 0; i < TextEffectConstant.TEXT_VALUE_ANIMATION_2800.length; i++) {
            mBgDrawProgrssList.add(TextEffectConstant.TEXT_VALUE_ANIMATION_2800[i]);
        }

        //初始化文本参数等
        animatePrepare(mText);

        this.mHasFinishBgStartInit = true;
        this.duration = this.mBgDrawDuration;

        this.mCurDrawIndex = 0;

        prepareAnimate();
    }

    @Override
    protected void animateStart(CharSequence text) {
        // Without an existing controller no animation starts, since this class never creates one.
        if (mValueAnimatorControl == null) {
            return;
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, (long) ANIMA_DURATION, 0);
        mValueAnimatorControl.start();
    }

    @Override
    protected void initVariables() {
    }

    private int mTextWidth;
    private int mTextHeight = 0;

    @Override
    protected void animatePrepare(CharSequence text) {
        // calculate the text width
        Rect textRect = new Rect();
        // The height comes from the bounds of the whole mText, while the width below is the widest
        // entry in mTextList.
        mPaint.getTextBounds(mText.toString(), 0, mText.length(), textRect);
        mTextHeight = textRect.height();

        mTextWidth = 0;

        for (TextEffect.TextParams params : mTextList) {
            mTextWidth = (mTextWidth < params.width) ? params.width : mTextWidth;
        }

        // A floor of 1 keeps the width positive for empty text, then 20 dp of padding is added.
        mTextWidth = mTextWidth <= 0 ? 1 : mTextWidth;
        mTextWidth = mTextWidth + ScreenUtils.dpToPx(20);
    }


    @Override
    protected void drawFrame(Canvas canvas) {

        if (!mIsDrawOld) {
            mOldText = "";
        }
        // At dur 0.5 the text sits 12.5 dp below startY. When dur is at most 0.1 or exactly 0.8,
        // only the line is drawn this frame.
        float dur = progress;

        for (TextEffect.TextParams textParams : mTextList) {

            if (dur > 0.1 && dur < 0.8) {
                canvas.drawText(textParams.text, 0, textParams.text.length(),
                        textParams.startX, textParams.startY + ScreenUtils.dpToPx(25) * dur, mPaint);
            }else if (dur>0.8){
                canvas.drawText(textParams.text, 0, textParams.text.length(),
                        textParams.startX, textParams.startY + ScreenUtils.dpToPx(25), mPaint);
            }

            drawline(canvas, textParams.startX, textParams.startY - mHeight/2, textParams.startX + mWidth, textParams.startY - mHeight/2);
        }

    }
    /**
     * This paint is shared across calls, and drawline sets its colour, style and width again each
     * time.
     */
    Paint paint= new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    private void drawline(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawLine(startX,startY,stopX,stopY,paint);
    }
}
