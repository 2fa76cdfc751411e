/*
 * Drives a title that zooms and then drifts upward, placed by a background matrix built for a
 * fixed 640x360 frame. bgDrawInit builds that matrix and calls prepareAnimate. Ten milliseconds
 * later it posts bgDrawInitFrameRate to the UI handler, which loads the progress table and calls
 * prepareAnimate again. resetText measures the lines that drawFrame later reads, and drawFrame
 * uses the value of progress to choose a stage. midCount and mDrawFinalY carry the vertical offset
 * from one frame to the next, and bgDrawInit resets both to zero.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.solmedex.yytext.texteffect.base.TextEffect;

public class DynamicMainTitleTextEffect extends TextEffect {

    private long ANIMA_DURATION = 3500;
    /**
     * Reference frame size used by bgDrawInit for its translation; its x and y are read directly
     * as the offsets.
     */
    PointF combineVideoSize = new PointF(640f, 360f);

    @Override
    protected void initVariables() {

    }

    @Override
    public void bgDrawInit(float x, float y, float rotate, float scale) {
        centerPointF = getCenterPos();

        float nVideoWidth = combineVideoSize.x;
        float nVideoHeight = combineVideoSize.y;

        // Shifts right by the frame width minus half the text width, e.g. mWidth 200 gives dTransX
        // 640 - 100 = 540, with dTransY 360.
        float dTransX = nVideoWidth - (mWidth / 2);
        float dTransY = nVideoHeight;
        mBgDrawMatrix = new Matrix();
        midCount = 0;
        mDrawFinalY = 0;

        float centerX = centerPointF.x + dTransX;
        centerPointF.x = centerX;
        // The pivot's x follows the translated text centre, but its y is fixed rather than derived
        // from the text.
        centerPointF.y = 240;
        curMatrixScaleX = 0.5f;
        curMatrixScaleY = 0.5f;

        mBgDrawMatrix.postTranslate(dTransX, dTransY);
        // postScale runs after postTranslate, so the half-size scale applies to the already
        // translated position about the pivot set above.
        mBgDrawMatrix.postScale(curMatrixScaleX, curMatrixScaleY, centerPointF.x, centerPointF.y);


        Log.e("BgDraw", "after scale bgDrawInit x:" + dTransX + " y:" + dTransY + " rotation:" + rotate + " scale:" + scale + " mWidth:" + mWidth + " mHeight:" + mHeight + " centerPointF:" + centerPointF );

        // Readies the animation now; the posted runnable below restarts it once the frame-rate
        // table is loaded.
        prepareAnimate();
        if(mUiHandler != null) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgDrawInitFrameRate();
                }
            }, 10);
        }
    }

    @Override
    protected void animatePrepare(CharSequence endContent) {

    }

    @Override
    protected void animateStart(CharSequence content) {

    }

    @Override
    protected void resetText(String content, float textSize) {
        analyzeText(content.toString());
        mText = content;
        mTextSize = textSize;
        mPaint.setTextSize(textSize);
        int index = -1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mWidth = 0;
        mHeight = 0;
        // Every line gets a measured width plus 2 and a height of ceil(descent - top) plus 2;
        // mWidth keeps the widest line and mHeight sums heights.
        for (TextParams text : mTextList) {
            text.width = (int)mPaint.measureText(text.text.toString()) + 2;
            text.height = (int)Math.ceil(fm.descent - fm.top) + 2;
            if (mWidth < text.width) {
                mWidth = text.width;
            }
            mHeight += text.height;
            text.startX = 0;
            text.startY = text.height / 4;
            if (++index > 0) {
                text.startY += 0;
                mHeight += text.startY;
            }
        }
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Half of 3500 ms, so the background stage lasts 1750 ms.
        mBgDrawDuration = ANIMA_DURATION / 2;
        int nCount = TextEffectConstant.TEXT_VALUE_ANIMATION_1500.length;
        // Clearing first keeps repeated calls from appending a second copy of the table.
        mBgDrawProgrssList.clear();
        for (int i = 0; i < nCount; i++) {
            mBgDrawProgrssList.add(TextEffectConstant.TEXT_VALUE_ANIMATION_1500[i]);
        }
        mHasFinishBgStartInit = true;
        duration = mBgDrawDuration;
        // Restarting at index 0 makes the new progress table play from its first entry.
        mCurDrawIndex = 0;
        prepareAnimate();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        TextParams tp = mTextList.get(0);
        float x = tp.startX;
        float y = tp.startY;
        Log.e("BgDrawFrame", "x,y:"+x+","+y);

        // Up to 0.2 each frame passes a positive step to centerZoom, and up to 0.4 a negative
        // step; y stays at startY until the second stage.
        if(progress <= 0.2) {
            float scaleF = 0.04f;
            centerZoom(scaleF);
        } else if(progress <= 0.4) {
            float scaleF = -0.035f;
            centerZoom(scaleF);
            // midCount grows by one per frame, so the lift accelerates: on the 10th such frame y
            // is startY - 15, and that value is saved for later stages.
            y -= 1.5*(midCount++);
            mDrawFinalY = y;
        } else {
            // Between 0.4 and 0.8 the saved y rises 0.5 per frame; past 0.8 it stays where it
            // stopped.
            if(progress <= 0.8) {
                float addY = 0.5f;
                mDrawFinalY-=addY;
            }
            y = mDrawFinalY;
        }


        canvas.drawText(tp.text, 0, tp.text.length(), x, y, mPaint);
    }

    float mDrawFinalY = 0;
    float midCount = 0;
}
