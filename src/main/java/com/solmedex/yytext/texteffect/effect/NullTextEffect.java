/*
 * Draws each text line, then draws a rectangle with a fully transparent paint over the 20 pixels
 * above that line's baseline, spanning the view width. initVariables creates that paint and turns
 * on mIsNeedShaderLayer.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solmedex.yytext.texteffect.base.TextEffect;

import java.util.List;

public class NullTextEffect extends TextEffect {

    @Override
    protected void initVariables() {
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        mIsNeedShaderLayer = true;
    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        List<TextParams> list = mTextList;
        for(TextParams tp : list) {
            canvas.drawText(tp.text, tp.startX, tp.startY, mPaint);

            // Drawn after the text, so this rectangle sits on top of the upper part of the glyphs.
            canvas.drawRect(
                    tp.startX, tp.startY - 20,
                    tp.startX + getWidth(), tp.startY ,
                    clearPaint);

        }
    }

    Paint clearPaint;

}
