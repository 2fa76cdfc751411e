package com.solmedex.yytext.texteffect.base;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Contract shared by all text effects; TextEffect is the base implementation.
 */
public interface ITextEffect {
    /**
     * @param text 绑定文字
     * @param textSize 文字大小
     * @param context
     * @param typeface 字体
     */
    void init(CharSequence text, float textSize, Context context, Typeface typeface);

    /**
     * @param text 绑定文字
     * @param textSize 文字大小
     * @param context
     */
    void init(CharSequence text, float textSize, Context context);

    /**
     * @param text 文字内容更改
     */
    void reset(CharSequence text);

    void testUpdate();

    /**
     * 动画
     * @param str
     */
    void animateText(CharSequence str);

    String getText();

    void setTextColor(int textColor);

    void setTypeFace(Typeface typeface);

    /**
     * In TextEffect, an empty path clears the typeface and a path starting with the file separator
     * is ignored.
     */
    void setTypeFace(String fontPath);

    /**
     * @param animateCount
     */
    void setAnimateCount(int animateCount);

    void pause();
    void resume();
    void stop();

    void setTextSize(float textSize);

    void setIsDrawOld(boolean isDrawOld);
    void setBgDraw(boolean isBgDraw);
    /**
     * Translation is in edit-canvas units and is rescaled to the current video size.
     */
    void bgDrawInit(float transX, float transY,float rotation,float scale);
    void resetBgDrawAnimation();
    void bgDrawNextFrame();

    /**
     * A -1 at either end disables the window and the text always draws.
     */
    void setStartEnd(int startTime,int endTime);
    int getStart();
}
