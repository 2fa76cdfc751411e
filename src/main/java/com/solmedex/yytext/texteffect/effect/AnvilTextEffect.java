/*
 * Draws each text line scaled about the box centre and faded in according to progress.
 * animateStart runs a 0-to-1 animator, and bgDrawInitFrameRate loads preset progress values.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class AnvilTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 1000;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Clearing first stops repeated calls from appending the presets twice, and the index
        // restarts at the first value.
        mBgDrawProgrssList.clear();
        for (float value : TextEffectConstant.TEXT_VALUE_ANIMATION_1000) {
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
        // Without a controller nothing is animated.
        if (mValueAnimatorControl == null) {
            return;
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, ANIMA_DURATION, 0);
        mValueAnimatorControl.start();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // Drops in from three times its size and lands at its own size.
        float scale = 1f + 2f * (1f - progress);
        // The scale is 3 at progress 0, 2 at 0.5 and 1 at 1; pivoting on the box centre keeps the
        // text centred while it shrinks.
        canvas.save();
        canvas.scale(scale, scale, mWidth / 2f, mHeight / 2f);
        // Fades in twice as fast as it shrinks: progress 0.25 gives alpha 127, and the text is
        // fully opaque from 0.5 on.
        mPaint.setAlpha((int) (255 * Math.min(1f, progress * 2f)));
        for (TextParams tp : mTextList) {
            canvas.drawText(tp.text, tp.startX, tp.startY, mPaint);
        }
        canvas.restore();
    }
}
