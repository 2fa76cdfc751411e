/*
 * Draws each text line one character at a time. Each character is scaled from nothing to full size
 * on a staggered schedule driven by progress. animateStart runs a 0-to-1 animator, and
 * bgDrawInitFrameRate loads the preset progress values.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class ScaleTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 1000;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Clearing first keeps repeated calls from doubling the presets, and the index restarts at
        // zero.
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
        if (mValueAnimatorControl == null) {
            return;
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, ANIMA_DURATION, 0);
        mValueAnimatorControl.start();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // Characters grow in one after another, each over a third of the animation.
        for (TextParams tp : mTextList) {
            float x = tp.startX;
            // gaps must hold at least one advance per character, since it is indexed by the same
            // position.
            int n = tp.text.length();
            for (int i = 0; i < n; i++) {
                // Starts are spread over the first two thirds. With three characters they begin at
                // 0, 1/3 and 2/3, so at progress 0.5 their scales are 1, 0.5 and 0. A single
                // character starts at 0.
                float start = n > 1 ? i * (2f / 3f) / (n - 1) : 0;
                float scale = Math.max(0f, Math.min(1f, (progress - start) * 3f));
                // A character at scale 0 has nothing to draw, so it is skipped.
                if (scale > 0) {
                    mPaint.setTextSize(mTextSize * scale);
                    // Shifting by half the unused advance centres a shrunken character in its
                    // slot.
                    canvas.drawText(String.valueOf(tp.text.charAt(i)), x + tp.gaps[i] * (1 - scale) / 2, tp.startY, mPaint);
                }
                // The advance is taken at full width whatever the scale, so the other characters
                // never move.
                x += tp.gaps[i];
            }
        }
        // Restores the base size that the loop changed on the shared paint.
        mPaint.setTextSize(mTextSize);
    }
}
