/*
 * Draws each line twice at the same spot. The first pass uses a thick fill-and-stroke outline
 * paint that widens the glyphs, and the second uses the text paint on top, so only a rim of
 * outline colour shows. initVariables builds the outline paint and must run before drawFrame.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class StrokeTextEffect extends TextEffect {

    private Paint strokePaint;
    private int strokeWidth = 8;
    private int mStrokeColor = Color.WHITE;
    private PathEffect mPathEffect;
    private boolean mIsReverseStrokeColor = false;

    @Override
    protected void animatePrepare(CharSequence sequence) {

    }

    @Override
    protected void animateStart(CharSequence sequence) {

    }

    @Override
    protected void initVariables() {
        int textColor = mPaint.getColor();
        int red = Color.red(textColor);
        int green = Color.green(textColor);
        int blue = Color.blue(textColor);
        // Reverse mode inverts each RGB channel, so red (255,0,0) becomes cyan (0,255,255);
        // Color.rgb makes the result opaque whatever the text's alpha.
        if (mIsReverseStrokeColor) {
            red = 255 - red;
            green = 255 - green;
            blue = 255 - blue;
            mStrokeColor = Color.rgb(red, green, blue);
        } else {
            mStrokeColor = Color.WHITE;
        }

        strokePaint = new Paint();
        strokePaint.setColor(mStrokeColor);
        // The size is copied only here, so later changes to mTextSize don't reach the outline.
        strokePaint.setTextSize(mTextSize);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setShadowLayer(1, 0, 0, Color.TRANSPARENT);
        matrix.postSkew(0f, 0f);
        mPathEffect = new CornerPathEffect(8);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        //辉描边效果可能需要两个Paint啊
        strokePaint.setTypeface(mTypeface);

        // Both paints get the same corner effect so the outline and the fill round their corners
        // alike.
        mPaint.setPathEffect(mPathEffect);
        strokePaint.setPathEffect(mPathEffect);

        for (TextEffect.TextParams textParam : mTextList) {
            // The outline goes first; drawn after the text it would cover the fill.
            canvas.drawText(textParam.text.toString(), textParam.startX, textParam.startY,
                    strokePaint);
            canvas.drawText(textParam.text.toString(), textParam.startX, textParam.startY,
                    mPaint);
        }
        
    }

}
