/*
 * Draws each text line over a rounded rectangle filled with a settable background colour,
 * transparent by default.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solmedex.yytext.texteffect.base.TextEffect;

import java.util.List;

public class RoundRectTextEffect extends TextEffect {

    Paint mBgPaint;
    protected int mBgColor = Color.TRANSPARENT;

    @Override
    protected void initVariables() {
        mBgPaint = new Paint();
        mBgPaint.setColor(mBgColor);
        // setBgColor updates mBgPaint only once it exists, and mBgColor carries the colour into it
        // when initVariables runs.
        mIsNeedShaderLayer = true;
    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {

    }

    /**
     * One reused rectangle, so drawFrame creates no RectF per frame.
     */
    RectF rectF = new RectF();
    @Override
    protected void drawFrame(Canvas canvas) {
        List<TextParams> list = mTextList;
        for(TextParams tp : list) {
            // The box extends 5 px past each side of the view width, from y 10 down to 10 below
            // the baseline, with 6 px corner radii; the text is drawn afterwards so it sits on
            // top.
            rectF.left = tp.startX - 5;
            rectF.right = tp.startX + getWidth() + 5;
            rectF.top = 10;
            rectF.bottom = tp.startY + 10;
            canvas.drawRoundRect(rectF, 6, 6, mBgPaint);

            canvas.drawText(tp.text, tp.startX, tp.startY, mPaint);

        }
    }

    public void setBgColor(int color) {
        this.mBgColor = color;
        if(mBgPaint != null) {
            mBgPaint.setColor(mBgColor);
        }
    }
}
