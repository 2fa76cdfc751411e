package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class TypeTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 1500;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        mBgDrawProgrssList.clear();
        for (float value : TextEffectConstant.TEXT_VALUE_ANIMATION_1500) {
            mBgDrawProgrssList.add(value);
        }
        mCurDrawIndex = 0;
        mHasFinishBgStartInit = true;
    }

    @Override
    protected void animatePrepare(CharSequence text) {
    }

    @Override
    protected void animateStart(CharSequence text) {
        if (mValueAnimatorControl == null) {
            return;
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, ANIMA_DURATION, 0);
        mValueAnimatorControl.start();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // Types the characters of all lines one by one.
        int total = 0;
        for (TextParams tp : mTextList) {
            total += tp.text.length();
        }
        int shown = Math.round(progress * total);
        for (TextParams tp : mTextList) {
            int n = Math.min(shown, tp.text.length());
            if (n > 0) {
                canvas.drawText(tp.text, 0, n, tp.startX, tp.startY, mPaint);
            }
            shown -= n;
        }
    }
}
