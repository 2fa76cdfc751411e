/*
 * Draws only the first text line at its start position with the main paint, the same on every
 * frame, with no dependence on progress or time.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;

/**
 * 涂鸦
 */
public class GraffitiTextEffect extends TextEffect {

    private long ANIMA_DURATION = 2800;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        TextParams tp = mTextList.get(0);
        canvas.drawText(tp.text, 0, tp.text.length(), tp.startX, tp.startY, mPaint);
    }
}
