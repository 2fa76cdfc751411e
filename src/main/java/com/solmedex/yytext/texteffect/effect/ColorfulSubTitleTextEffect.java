/*
 * Replaces the base frame-rate setup so that the background drawing runs for half of
 * ANIMA_DURATION. Its progress values come from the TEXT_VALUE_ANIMATION_2750 table, and
 * prepareAnimate is called once that state is set. Each frame draws only the first text entry.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;

import com.solmedex.yytext.texteffect.base.TextEffect;

/**
 * 彩色字幕 文字出现效果
 */
public class ColorfulSubTitleTextEffect extends TextEffect {
    private int currentLength;
    /**
     * 动画时长
     */
    private long ANIMA_DURATION = 5500L;

    @Override
    protected void animateStart(CharSequence text) {
    }

    @Override
    protected void animatePrepare(CharSequence text) {

    }

    @Override
    protected void bgDrawInitFrameRate() {
        // 5500 / 2 gives 2750 ms, which also becomes duration below.
        this.mBgDrawDuration = ANIMA_DURATION / 2;

        // Clearing first keeps repeated calls from appending a second copy of the table.
        mBgDrawProgrssList.clear();

        for (int i = 0; i < TextEffectConstant.TEXT_VALUE_ANIMATION_2750.length; i++) {
            mBgDrawProgrssList.add(TextEffectConstant.TEXT_VALUE_ANIMATION_2750[i]);
        }

        this.mHasFinishBgStartInit = true;
        this.duration = this.mBgDrawDuration;

        this.mCurDrawIndex = 0;

        prepareAnimate();
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void drawFrame(Canvas canvas) {


        TextEffect.TextParams textParams = mTextList.get(0);

        canvas.drawText(textParams.text, 0, textParams.text.length(),
                textParams.startX, textParams.startY, mPaint);


    }

}
