/*
 * Draws the text lines with a six-colour horizontal gradient whose offset follows progress, so the
 * colours sweep across the text during a 0-to-1 animation. The shader is set on the shared paint
 * only while the lines are drawn.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class RainBowTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 1500;
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private final Matrix mMatrix = new Matrix();
    private LinearGradient mShader;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Clearing first keeps repeated calls from doubling the presets, and the index restarts at
        // zero.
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
        // A rainbow gradient slides across the text as the animation runs.
        float width = Math.max(1, mWidth);
        // Width is at least 1 so a zero-width box still gets a valid gradient; the shift grows to
        // one full width, for example 100 px at progress 0.5 for a 200 px box.
        float shift = width * progress;
        mMatrix.setTranslate(shift, 0);
        // Null positions space the six colours evenly. MIRROR reflects the pattern outside
        // 0..width, so at progress 1 the colours run in reverse of their starting order.
        mShader = new LinearGradient(0, 0, width, 0, COLORS, null, Shader.TileMode.MIRROR);
        mShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mShader);
        for (TextParams tp : mTextList) {
            canvas.drawText(tp.text, tp.startX, tp.startY, mPaint);
        }
        // Removing the shader keeps the gradient off anything drawn later with mPaint.
        mPaint.setShader(null);
    }
}
