/*
 * Renders text as credits that rise from below the view's bottom edge. resetText sets the font
 * size, has analyzeText wrap the text into mTextList, then lays out every line and derives the
 * per-frame step. drawFrame draws each line shifted up by mDrawOffset and advances it until the
 * block has passed the top. animateStart rewinds mDrawOffset to zero, so a replay needs it first.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.util.Log;

import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;

public class ScrollTextEffect extends TextEffect {

    public static final int SCROLL_BOTTOM_UP = 0;
    public static final int SCROLL_UP_BOTTOM = 1;
    public static final int SCROLL_LEFT_RIGHT = 2;
    public static final int SCROLL_RIGHT_LEFT = 3;

    @IntRange(from = 0, to = 3)
    private int mScrollDirection = 0;
    /**
     * Milliseconds; resetText turns this into a frame count to size mScrollStep.
     */
    private int mScrollDuration = 4000; //默认持续4s
    private int mTextHeight;
    private int mTextMaxWidth;
    private int mScrollHeight = 0;
    private float mScrollStep = 0;

    float mPaddingLeft = 10;
    float mPaddingTop = 10;
    float mPaddingRight = 0;
    float mPaddinbBottom = 0;

    Paint testPaint;

    //偏移量
    float mDrawOffset = 0;

    @Override
    protected void animatePrepare(CharSequence sequence) {
    }

    @Override
    protected void animateStart(CharSequence sequence) {
        mDrawOffset = 0;
    }


    @Override
    protected void drawFrame(Canvas canvas) {
        Log.i("ScrollText", "draw size:" + mTextList.size());
        mPaint.setColor(Color.WHITE);
        int i = 0;
        for (TextEffect.TextParams textParam : mTextList) {
            float x = textParam.startX;
            // Adding mHeight puts the block just below the bottom edge at offset zero, and the
            // growing offset lifts it.
            float y = textParam.startY + mHeight - mDrawOffset;
            Log.i("ScrollText", "index:" + i + " x:" + x + " y:" + y + " startY:" + textParam.startY + " scrollHeight:" + mScrollHeight + " drawOffset:" + mDrawOffset);
            canvas.drawText(textParam.text, x, y, mPaint);
            i++;
        }

        //需要改进的地方，直接拿屏幕的高度在计算是否完全展示
        if (mDrawOffset + mScrollStep < mHeight + mTextHeight) {
            mDrawOffset += mScrollStep;
            if (mContainer != null) {
                mContainer.postInvalidate();
            }
        }
    }

    /**
     * 分析文本，给出每行文字
     */
    @Override
    protected void analyzeText(String text) {
        if (text == null) return;
        mTextList.clear();
        // Removing carriage returns makes CRLF text split like LF text; split keeps inner blank
        // lines as empty entries but drops trailing ones.
        String[] lines = text.replaceAll("\r", "").split("\n");
        // Wrapping measures with mPaint, so its text size must already be set, as resetText does
        // before calling here.
        float textWidth = getWidth() - mPaddingLeft - mPaddingRight;
        for (String rawTextLine : lines) {
            if (mPaint.measureText(rawTextLine) <= textWidth) {
                mTextList.add(new TextEffect.TextParams(rawTextLine));
            } else {
                float lineWidth = 0;
                int cut = 0;
                for (int i = 0; i != rawTextLine.length(); ++i) {
                    char ch = rawTextLine.charAt(i);
                    float w = mPaint.measureText(String.valueOf(ch));
                    lineWidth += w;
                    // Characters cut..i-1 become a line, and i-- makes the loop measure character
                    // i again as the start of the next line. The i > cut test never emits an empty
                    // segment, so a character wider than the limit ends up alone on its own line.
                    if (lineWidth > textWidth && i > cut) {
                        mTextList.add(new TextEffect.TextParams(rawTextLine.substring(cut, i)));
                        cut = i;
                        i--;
                        lineWidth = 0;
                    }
                }
                Log.i("Movable", "start:" + cut + " rawTextLine:" + rawTextLine);
                // Characters after the last cut form the final line.
                if (cut < rawTextLine.length()) {
                    mTextList.add(new TextEffect.TextParams(rawTextLine.substring(cut, rawTextLine.length())));
                }
            }
        }
    }

    @Override
    protected void resetText(String text, float fontSize) {
        mIsNeedConcatMatrix = false;
        mText = text;
        mTextSize = fontSize;
        mPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();

        analyzeText(mText.toString());

        mTextMaxWidth = 0;
        mTextHeight = 0;
        int lastHeight = 0;
        int index = 0;
        for (TextParams textParam : mTextList) {
            // Every line gets the same height, ceil(descent - top) + 2, because all lines share
            // one set of font metrics.
            textParam.width = (int) mPaint.measureText(textParam.text.toString()) + 2;
            textParam.height = (int) Math.ceil(fm.descent - fm.top) + 2;
            lastHeight = textParam.height;
            if (mTextMaxWidth < textParam.width) {
                mTextMaxWidth = textParam.width;
            }
            mTextHeight += textParam.height;
            // Centres the line within mWidth, then shifts it by half of X_PADDING.
            textParam.startX = ((mWidth - textParam.width) / 2) + MovableView.X_PADDING / 2;
            // The baseline sits at four fifths of the running height: with 50 px lines the
            // baselines are 40 and 80, plus half Y_PADDING, and each line after the first gets 1
            // dp more.
            textParam.startY = mTextHeight  * 4/5 + MovableView.Y_PADDING / 2;
            if (index++ > 0) textParam.startY += ScreenUtils.dpToPx(1);
            Log.i("ScrollText", "for cycle x:" + textParam.startX + " textParam.startY:textParam.startY" + mHeight);
        }

        // Total travel is the view height, the whole block, one more line height and 1 dp.
        mScrollHeight = mHeight + mTextHeight + lastHeight + ScreenUtils.dpToPx(1);

        mPaint.setColor(Color.WHITE);

        //需要考虑下不同Txt长度问题
        // Spreads the scroll height over the duration's frame count. For example, 4000 ms at
        // 25 fps gives 100 frames, so a 1200 px scroll height moves 12 px per frame. drawFrame
        // scrolls bottom-up whatever the direction, so every direction gets this step.
        mScrollStep = mScrollHeight / (mScrollDuration * VideoCodecs.currentFrameRate / 1000);

        Log.i("ScrollText", "width:" + mWidth + " height" + mHeight + " textMaxWidth:" + mTextMaxWidth + " textHeight:" + mTextHeight + " scrollDuration:" + mScrollDuration + " step:" + mScrollStep + " mScrollHeight：" + mScrollHeight);
    }


    public void setScrollDirection(@IntRange(from = 0, to = 3) int direction) {
        mScrollDirection = direction;
    }

    @Override
    protected void initVariables() {
        testPaint = new Paint();
        testPaint.setColor(Color.RED);
        testPaint.setTextSize(40);

    }

}
