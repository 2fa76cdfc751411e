/*
 * Reveals the text lines from the bottom up as progress runs from 0 to 1, and draws a
 * yellow-to-red band at the moving edge. animateStart runs a 0-to-1 animator, and
 * bgDrawInitFrameRate loads the preset progress values.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class BurnTextEffect extends TextEffect {
    private static final long ANIMA_DURATION = 1500;
    private static final int FIRE_HEIGHT = 8;
    private final Paint mFirePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void initVariables() {
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Clearing first keeps repeated calls from doubling the list, and the index restarts at
        // the first value.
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
        // Without a controller no animation is started.
        if (mValueAnimatorControl == null) {
            return;
        }
        mValueAnimatorControl.genValueAnimator(0f, 1.0f, ANIMA_DURATION, 0);
        mValueAnimatorControl.start();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // The text burns in: a fire-coloured edge climbs up the lines, leaving the text behind it.
        float edge = mHeight * (1f - progress);
        // The edge falls from mHeight to 0; with mHeight 100 and progress 0.5 it is 50, so the
        // clip shows only the text below y = 50.
        canvas.save();
        canvas.clipRect(0, edge, mWidth, mHeight);
        for (TextParams tp : mTextList) {
            canvas.drawText(tp.text, tp.startX, tp.startY, mPaint);
        }
        canvas.restore();
        // The band is skipped at progress 1, where the edge is 0 and the text is complete.
        if (progress < 1f) {
            // The gradient is rebuilt each frame because it is anchored at the moving edge: yellow
            // at the edge, red FIRE_HEIGHT below, and held beyond that; the rectangle is cut at
            // mHeight so it stays inside the box.
            mFirePaint.setShader(new LinearGradient(0, edge, 0, edge + FIRE_HEIGHT, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));
            canvas.drawRect(0, edge, mWidth, Math.min(mHeight, edge + FIRE_HEIGHT), mFirePaint);
        }
    }
}
