/*
 * Runs a 0-to-1 value animation lasting ANIMA_DURATION. On each frame it draws the first entry of
 * mTextList at its start position with mPaint, without reading any progress value.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;
import com.solmedex.yytext.util.ValueAnimatorControl;

public class ColorfulMainTitleTextEffect extends TextEffect {

    /**
     * 动画时长
     */
    private long ANIMA_DURATION = 2500L;

    @Override
    protected void animateStart(CharSequence text) {

        // The controller is created on the first start and then reused, while each start builds a
        // fresh 2500 ms animator.
        if (mValueAnimatorControl == null) {
            mValueAnimatorControl = new ValueAnimatorControl(this);
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, ANIMA_DURATION, 0);
        mValueAnimatorControl.start();

    }

    @Override
    protected void animatePrepare(CharSequence text) {
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void drawFrame(Canvas canvas) {


        TextEffect.TextParams textParams = mTextList.get(0);

        canvas.drawText(textParams.text, 0, textParams.text.length(),
                textParams.startX, textParams.startY, mPaint);


    }

}
