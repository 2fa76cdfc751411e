/*
 * Draws the sticker only while the given time is inside its start-to-end window.
 */
package com.solmedex.omsdk.modules.videomovie.sticker.widget;

import android.graphics.Canvas;

import com.solmedex.yytext.movable.Movable;

public abstract class BaseSticker extends Movable {
    @Override
    public void draw(Canvas canvas, int midTime) {
        if (midTime == -1) { // 无状态下都显示
            draw(canvas);
            return;
        }
        // Both ends count: with a window of 1000–3000, a time of 3000 draws and 3001 skips.
        if (midTime < mStartDrawTime || midTime > mEndDrawTime) {
            return;
        }
        draw(canvas);
    }
}
