/*
 * A text item for a MovableView canvas that wraps its string into lines fitting the item's width
 * and paints them inside its mapped box, rotated about the box centre. Most setters update the
 * shared mPaint or cached metrics and then ask the container to redraw. Text, size and rotation
 * changes also make the next draw re-wrap. Each draw or combineDraw first calls autoSplitText,
 * which rebuilds mTextLists only when the width along the text direction or the text itself has
 * changed, under the same lock setText uses. The lines are then stacked one mTextHeight apart
 * until the box is full.
 */
package com.solmedex.yytext.movable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.yytext.util.FontManager;

import java.util.ArrayList;
import java.util.List;

public class MovableText extends Movable {
    private static final String TAG = "MovableText";
    public static final int DEFAULT_LINE_HEIGHT = 80;
    public static final int DEFAULT_WIDTH = 300;
    /**
     * Initial text. Both constructors replace it through setText before any split runs.
     */
    private String mText = "赵客缦胡缨，吴钩霜雪明。银鞍照白马，飒沓如流星。十步杀一人，千里" +
            "不留行。事了拂衣去，深藏身与名。闲过信陵饮，脱剑膝前横。将炙啖朱亥，持觞劝侯嬴。三杯吐然" +
            "诺，五岳倒为轻。眼花耳热后，意气素霓生。救赵挥金槌，邯郸先震惊。千秋二壮士，烨烨大梁城。纵" +
            "死侠骨香，不惭世上英。谁能书阁下，白首太玄经。";
    /**
     * The input text split at newlines with carriage returns removed. autoSplitText builds it
     * lazily, and setText resets it to null so the next split reads it again from mText.
     */
    private String rawTextLines[];
    /**
     * Lock shared by setText and autoSplitText, so a split never pairs mText with rawTextLines
     * taken from a different text.
     */
    private Object resetTextSyncObj = new Object();
    public static final String DEFAULT_TEXt_COLOR = "#000000";
    public static final float DEFAULT_TEXT_SIZE = 48;
    /**
     * Starts at 0 so that the initializer's setTextSize(DEFAULT_TEXT_SIZE) sees a change and
     * computes mTextHeight and mMinWidth.
     */
    private float mTextSize = 0;
    List<UrlToTypeFace> mUrlToTypeFace = new ArrayList<>();
    float mPaddingLeft = 10;
    float mPaddingTop = 10;
    float mPaddingRight = 10, mPaddinbBottom = 0;
    /**
     * Wrapped display lines written by autoSplitText and read by draw and combineDraw.
     */
    private List<String> mTextLists = new ArrayList<String>();

    /**
     * Text size plus left and right padding. autoSplitText leaves mTextLists empty when the usable
     * line width is not above this.
     */
    private float mMinWidth;
    /**
     * Line pitch: font descent minus top, rounded up, plus 2 pixels.
     */
    private float mTextHeight;
    /**
     * The initializer's setTextSize overwrites this -1 with 0 right away. The first split still
     * runs because mLastAnalyzeText starts null.
     */
    private float mLastAnalyzeWidth = -1;
    private String mLastAnalyzeText = null;
    private String mTextColor;
    private int rotation = 0;
    private int lastRotation = 0;
    private String fontTypeUrl;
    private Typeface typeface;
    private boolean isAssetFontType;
    private Matrix mTextMatrix;
    private Matrix textMatrix = new Matrix();
    private float mCombineRatio = 1.0f;    // 和设计图片进行合成缩放绘画的放大比例

    private Paint mPaint;

    {
        // The size and colour set here are replaced at once by the setTextSize and setTextColor
        // calls below.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(Color.RED);
        matrix = new Matrix();
        mTextMatrix = new Matrix();

        setIsNeedRotate(false);
        setIsEqualRatioScale(false);

        setTextSize(DEFAULT_TEXT_SIZE);
        setTextColor(DEFAULT_TEXt_COLOR);
        isNeedMultiViewToNormalRatio = false;
    }

    protected void notifyUiChange() {
        // Null until the item is placed in a container. postInvalidate allows this to be called
        // off the UI thread.
        if (mContainer != null)
            mContainer.postInvalidate();
    }

    public MovableText(String text) {
        this(null, text, DEFAULT_WIDTH, DEFAULT_WIDTH * 4 / 5);
    }

    public void setText(String text) {
        synchronized (resetTextSyncObj) {
            mText = text;
            // Clearing the cached newline split makes autoSplitText rebuild it, and its text
            // comparison triggers the re-wrap.
            rawTextLines = null;
            notifyUiChange();
        }
    }

    public MovableText(@Deprecated Context context, String text, int width, int height) {
        setText(text);
        mWidth = width;
        // This split supplies the line count that sets the height below.
        autoSplitText();
        // Height follows the line count, kept between 3 and 8 lines
        int newHeight = mTextLists.size();
        if (newHeight > 8)
            newHeight = 8;
        else if (newHeight < 3)
            newHeight = 3;

        // For example, 12 wrapped lines clamp to 8 and give 640; a single line gives 3 × 80 = 240.
        mHeight = newHeight * DEFAULT_LINE_HEIGHT;
    }

    public String getText() {
        return mText;
    }

    public void setTextSize(float textSize) {
        // An unchanged size returns early, so no redraw or re-wrap is queued.
        if (textSize != mTextSize) {
            mTextSize = textSize;
            mPaint.setTextSize(mTextSize);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Example: descent 12.6 and top -50.7 give ceil(63.3) + 2 = 66.
            mTextHeight = (float) (Math.ceil(fm.descent - fm.top) + 2);
            mMinWidth = mTextSize + mPaddingLeft + mPaddingRight;
            notifyUiChange();
            // Zero differs from any nonzero current width, so the next draw re-wraps at the new
            // size.
            mLastAnalyzeWidth = 0;
        }
    }

    public void setTextColor(String textColor) {
        if (mTextColor == null || !mTextColor.equals(textColor)) {
            mTextColor = textColor;
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and by
            // then mTextColor has already been replaced.
            mPaint.setColor(Color.parseColor(mTextColor));
            notifyUiChange();
        }
    }

    public int getRotation() {
        return rotation;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public String getFontTypeUrl() {
        return fontTypeUrl;
    }

    public boolean isAssetFontType() {
        return isAssetFontType;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextFontType(final String fontTypeUrl, boolean isAsset) {
        typeface = null;
        // The whole cache is scanned without stopping, so the last entry with a matching url wins.
        for (UrlToTypeFace urlToTypeFace : mUrlToTypeFace) {
            if (TextUtils.equals(urlToTypeFace.url, fontTypeUrl))
                typeface = urlToTypeFace.typeface;
        }
        // Only asset fonts are loaded on a cache miss. A non-asset url not in the cache leaves
        // typeface null, which resets the paint to the default typeface.
        if (typeface == null && isAsset) {
            if (!TextUtils.isEmpty(fontTypeUrl)) {
                typeface = FontManager.getInstance().getFont(fontTypeUrl);
                mUrlToTypeFace.add(new UrlToTypeFace(fontTypeUrl, typeface));
            }
        }

        this.fontTypeUrl = fontTypeUrl;
        this.isAssetFontType = isAsset;
        mPaint.setTypeface(typeface);
        notifyUiChange();
    }

    public float getTextSize() {
        return mTextSize;
    }

    private float getRotatedWidth() {
        // At 90 or 270 degrees the text runs along the box's height, so that is the width the
        // lines must fit. Negative angles such as -90 also take the height branch.
        if (rotation == 0 || rotation == 180) {
            return getCurrentWidth();
        }
        return getCurrentHeight(true);
    }

    private void autoSplitText() {
        synchronized (resetTextSyncObj) {
            float currentWidth = getRotatedWidth();
            // Re-wrap when either the fitted width or the text differs from the last split.
            boolean needSplit = mLastAnalyzeWidth != currentWidth;
            if (!needSplit) {
                needSplit = mText != null && !mText.equals(mLastAnalyzeText);
            }
            if (needSplit) {

                mLastAnalyzeWidth = currentWidth;
                getCurrentScale();
                mTextLists.clear();
                String text = mText;
                float suitLength; //每行合适的长度
                Paint paint = mPaint;
                //减去左右padding;
                suitLength = mLastAnalyzeWidth - (mPaddingLeft + mPaddingRight) * mCombineRatio - mTextSize * 0.8f;
                // String.split drops trailing empty strings, so blank lines at the end of the text
                // produce no display lines.
                if (rawTextLines == null) {
                    //计算文本行
                    String textWithoutCR = text.replaceAll("\r", "");
                    rawTextLines = textWithoutCR.split("\n");
                }
                //小于最小的已设置的padding,就不再拆分
                if (suitLength > mMinWidth) {
                    // Example: width 300, ratio 1 and size 48 give 300 - 20 - 38.4 = 241.6. That
                    // is above mMinWidth 68, so wrapping proceeds.
                    String temp;
                    for (String rawLine : rawTextLines) {
                        // Raw lines that fit whole are kept unchanged.
                        if (paint.measureText(rawLine) <= suitLength) {
                            mTextLists.add(rawLine);
                            continue;
                        }
                        int start, end;
                        start = 0;
                        end = 0;
                        float currentLineLength = 0;
                        while (end != rawLine.length()) {
                            // Widths are summed one char at a time, which can differ slightly from
                            // measuring the whole run at once.
                            currentLineLength += paint.measureText(String.valueOf(rawLine.charAt(end)));
                            // end > start keeps at least one char per line, so a char wider than
                            // suitLength still moves the loop forward. The overflowing char is
                            // left out of the emitted line, and end-- cancels the next end++ so it
                            // is measured again as the first char of the next line. Example: 48-px
                            // chars with suitLength 241.6 overflow at the sixth char (288), so
                            // five chars are emitted.
                            if (currentLineLength > suitLength && end > start) {
                                temp = rawLine.substring(start, end);
                                currentLineLength = 0;
                                start = end;
                                end--;
                                mTextLists.add(temp);
                            }
                            end++;
                        }
                        // The remaining tail becomes the last line.
                        if (start < rawLine.length()) {
                            temp = rawLine.substring(start, rawLine.length());
                            mTextLists.add(temp);
                        }
                    }
                }
                mLastAnalyzeText = mText;
            }
        }
    }

    public void setScale(float scaleX, float scaleY, float pivotX, float pivotY) {


        // Scales about the item's centre, then shifts so that centre lands at (pivotX, pivotY),
        // provided the matrix started as identity. Example: a 300 by 240 item with pivot (500,
        // 400) is translated by (350, 280).
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        matrix.postScale(scaleX, scaleY, centerX, centerY);
        matrix.postTranslate(pivotX - getWidth() / 2, pivotY - getHeight() / 2);
    }

    public void setRotation(int rotation) {
        setRotation(rotation, true);
    }

    public void setRotation(int rotation, boolean resetScale) {
        lastRotation = this.rotation;
        // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90.
        this.rotation = rotation % 360;
        // Forces a re-wrap, since the fitted width switches between the box's width and height.
        mLastAnalyzeWidth = 0;
        if (resetScale) {
            PointF centerPoint = getMappedCenterPoint();

            RectF bound = getMappedBound();
            float width = bound.right - bound.left;
            float height = bound.bottom - bound.top;
            // Scaling by height/width and width/height swaps the mapped box's sides, so a 300 by
            // 240 box becomes 240 by 300.
            float dsx = height / width;
            float dsy = width / height;
            matrix.postScale(dsx, dsy, centerPoint.x, centerPoint.y);
        }
        notifyUiChange();
    }

    @Override
    public void draw(Canvas canvas, int alpha) {
        // Re-wrap first so the lines match the current width and text.
        autoSplitText();
        canvas.save();

        RectF bound = getMappedBound();

        PointF centerPoint = getMappedCenterPoint();
        // All drawing below happens in the rotated frame, and canvas.restore undoes the rotation.
        canvas.rotate((float) rotation, centerPoint.x, centerPoint.y);

        float width = bound.right - bound.left;
        float height = bound.bottom - bound.top;
        float startX, startY, tempY;

        float realWidth = width / 2;
        float realHeight = height / 2;

        rotation = rotation % 360;
        // After a 90 or 270 degree turn the box's sides swap in the rotated frame, so half its
        // height offsets x and half its width offsets y.
        if (rotation == 0 || rotation == 180) {
            startX = centerPoint.x - realWidth;
            startY = centerPoint.y - realHeight;
        } else {
            startX = centerPoint.x - realHeight;
            startY = centerPoint.y - realWidth;
        }

        tempY = startY;
        int currentAcc = 0;
        int i = 0;
        // currentAcc counts the height used, including the line about to be drawn. Each baseline
        // sits one mTextHeight below the previous one.
        currentAcc += mTextHeight;
        // At 90 and 270 degrees the lines stack along the mapped width; any other angle stacks
        // them along the height.
        switch (rotation) {
            case 90:
            case 270:
                while (i < mTextLists.size() && currentAcc <= width) {
                    tempY += mTextHeight;
                    canvas.drawText(mTextLists.get(i), startX, tempY, mPaint);
                    currentAcc += mTextHeight;
                    ++i;
                }
                break;
            case 0:
            case 180:
            default:
                // Example: height 240 with mTextHeight 66 draws three lines (accumulated 66, 132,
                // 198), and 264 stops the loop.
                while (i < mTextLists.size() && currentAcc <= height) {
                    tempY += mTextHeight;
                    canvas.drawText(mTextLists.get(i), startX, tempY, mPaint);
                    currentAcc += mTextHeight;
                    ++i;
                }
                break;
        }
        canvas.restore();
    }

    /**
     * Same layout as draw, without an alpha argument, preceded by a log line with the combine
     * ratio, mapped centre, bound and matrix.
     */
    public void combineDraw(Canvas canvas) {
        autoSplitText();
        canvas.save();

        RectF bound = getMappedBound();

        PointF centerPoint = getMappedCenterPoint();
        Log.i("PosTrack", "combineDraw ratio:" + mCombineRatio + " mvCenter:" + centerPoint + " bound:" + bound + " matrix:" + matrix);
        canvas.rotate((float) rotation, centerPoint.x, centerPoint.y);

        float width = bound.right - bound.left;
        float height = bound.bottom - bound.top;
        float startX, startY, tempY;

        float realWidth = width / 2;
        float realHeight = height / 2;

        rotation = rotation % 360;
        if (rotation == 0 || rotation == 180) {
            startX = centerPoint.x - realWidth;
            startY = centerPoint.y - realHeight;
        } else {
            startX = centerPoint.x - realHeight;
            startY = centerPoint.y - realWidth;
        }

        tempY = startY;
        int currentAcc = 0;
        int i = 0;
        currentAcc += mTextHeight;
        switch (rotation) {
            case 90:
            case 270:
                while (i < mTextLists.size() && currentAcc <= width) {
                    tempY += mTextHeight;
                    canvas.drawText(mTextLists.get(i), startX, tempY, mPaint);
                    currentAcc += mTextHeight;
                    ++i;
                }
                break;
            case 0:
            case 180:
            default:
                while (i < mTextLists.size() && currentAcc <= height) {
                    tempY += mTextHeight;
                    canvas.drawText(mTextLists.get(i), startX, tempY, mPaint);
                    currentAcc += mTextHeight;
                    ++i;
                }
                break;
        }
        canvas.restore();
    }

    /**
     * Cache entry pairing a font url with its loaded typeface, searched by setTextFontType.
     */
    static class UrlToTypeFace {
        Typeface typeface;
        String url;

        UrlToTypeFace(String key, Typeface typeface) {
            url = key;
            this.typeface = typeface;
        }
    }

    /**
     * Scales the current size and line pitch in place, so repeated calls compound: 48 at ratio 2
     * becomes 96, and 192 after a second call. mMinWidth, the last split width and the container
     * are left alone, so lines re-wrap only after the next width or text change.
     */
    public void setCombineRatio(float combineRatio) {
        mCombineRatio = combineRatio;
        mTextSize *= mCombineRatio;
        mTextHeight *= mCombineRatio;
        mPaint.setTextSize(mTextSize);
    }

    @Override
    public Drawable getDrawable() {
        // No drawable backs this item; the text is painted straight from mPaint in draw.
        return null;
    }

    @Override
    public void setDrawable(Drawable drawable) {
    }

    @Override
    public void setAlpha(int value) {
    }
}
