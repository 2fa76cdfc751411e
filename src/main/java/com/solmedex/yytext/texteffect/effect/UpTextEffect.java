package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.texteffect.base.TextEffect;

public class UpTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 2800;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        mBgDrawProgrssList.clear();
        for (float value : TextEffectConstant.TEXT_VALUE_ANIMATION_2800) {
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
        // Rises 25dp into place while fading in.
        float dur = Math.min(1f, progress / 0.8f);
        mPaint.setAlpha((int) (255 * dur));
        for (TextParams tp : mTextList) {
            canvas.drawText(tp.text, tp.startX, tp.startY + ScreenUtils.dpToPx(25) * (1 - dur), mPaint);
        }
    }
}
