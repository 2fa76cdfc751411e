/*
 * Base for animated text effects that split text into lines, measure them with a Paint and draw
 * them through a matrix onto a canvas. init builds the paints and the animator control, then
 * resetText lays out the lines and sets mWidth and mHeight; animateText measures per-character
 * widths and diffs in prepareAnimate before handing off to the subclass hooks animatePrepare and
 * animateStart. The animator reports progress through onAnimateUpdate, which invalidates the
 * container. draw skips frames outside the start/end window, applies either matrix or
 * mBgDrawMatrix, and calls the subclass drawFrame. In background mode progress is instead stepped
 * from mBgDrawProgrssList by bgDrawNextFrame, and genEffectText maps each TextEffectType to its
 * subclass.
 */
package com.solmedex.yytext.texteffect.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.TextEffectType;
import com.solmedex.yytext.texteffect.effect.AnvilTextEffect;
import com.solmedex.yytext.texteffect.effect.BlackBoardTextEffect;
import com.solmedex.yytext.texteffect.effect.BurnTextEffect;
import com.solmedex.yytext.texteffect.effect.ColorfulMainTitleTextEffect;
import com.solmedex.yytext.texteffect.effect.ColorfulSubTitleTextEffect;
import com.solmedex.yytext.texteffect.effect.DownTextEffect;
import com.solmedex.yytext.texteffect.effect.DynamicMainTitleTextEffect;
import com.solmedex.yytext.texteffect.effect.DynamicSubTitleTextEffect;
import com.solmedex.yytext.texteffect.effect.GraffitiTextEffect;
import com.solmedex.yytext.texteffect.effect.NullTextEffect;
import com.solmedex.yytext.texteffect.effect.OnBothSidesTextEffect;
import com.solmedex.yytext.texteffect.effect.RainBowTextEffect;
import com.solmedex.yytext.texteffect.effect.RoundRectTextEffect;
import com.solmedex.yytext.texteffect.effect.ScaleTextEffect;
import com.solmedex.yytext.texteffect.effect.ScrollTextEffect;
import com.solmedex.yytext.texteffect.effect.StrokeTextEffect;
import com.solmedex.yytext.texteffect.effect.TypeTextEffect;
import com.solmedex.yytext.texteffect.effect.UpTextEffect;
import com.solmedex.yytext.texteffect.effect.VideoTransitionColorBoardTextEffect;
import com.solmedex.yytext.util.CharacterUtils;
import com.solmedex.yytext.util.FontManager;
import com.solmedex.yytext.util.ValueAnimatorControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TextEffect extends Movable implements ITextEffect, ValueAnimatorControl.OnAnimateUpdate
{
    public static final int DEFAULT_TEXT_SIZE = ScreenUtils.spToPx(20.0F);

    protected long duration;

    protected PointF centerPointF;
    protected Context mContext;

    protected ValueAnimatorControl mValueAnimatorControl;

    protected CharSequence mText;
    protected CharSequence mOldText;
    protected Paint mPaint;
    protected Paint mOldPaint;
    protected Paint mBgPaint;

    protected Typeface mTypeface;

    /**
     * Written by onAnimateUpdate in live mode and by bgDrawNextFrame in background mode.
     */
    protected float progress;

    public float mTextSize = DEFAULT_TEXT_SIZE;
    protected int mTextColor = Color.BLACK;

    protected boolean mIsDrawOld = false;
    protected boolean mIsBackgroundDraw = false;
    public Matrix mBgDrawMatrix;
    /**
     * Index into mBgDrawProgrssList; reset to 0 by resetBgDrawAnimation and by draw before the
     * start time or at progress 0.
     */
    protected int mCurDrawIndex = 0;
    /**
     * Volatile so that the flag set by bgDrawInitFrameRate on one thread is seen by the wait loop
     * in draw on another.
     */
    protected volatile boolean mHasFinishBgStartInit = false;

    protected long mBgDrawDuration = 0;
    protected List<Float> mBgDrawProgrssList = new ArrayList<Float>();

    protected float oldStartX = 0;

    protected int mAnimateCount = 1;//默认只执行一次

    protected Handler mUiHandler = null;
    protected int mCurProgress;//当前帧的进度
    /**
     * draw checks whether the start time lies in the inclusive range from this value to
     * mCurProgress to detect that playback crossed it.
     */
    protected int mLastProgress;//上一帧的进度
    /**
     * Running scale factors applied by centerZoom, starting at 1 so the first zoom step is
     * relative to the unscaled matrix.
     */
    protected float curMatrixScaleX = 1.0f;
    protected float curMatrixScaleY = 1.0f;
    
    /**
     * Layout of one line from analyzeText: its offset and size, the per-character widths of the
     * new and old text, and its diff result.
     */
    public static class TextParams
    {
        public int startX;
        public int startY;
        public int width;
        public int height;
        /**
         * prepareAnimate writes one width per character and grows the array for a line longer
         * than 100 characters.
         */
        public float[] gaps = new float[100];
        public float[] oldGaps = new float[100]; //旧显示
        public String text;
        public int drawLength;
        public List<CharacterDiffResult> differentList = new ArrayList<CharacterDiffResult>();

        public TextParams(String text)
        {
            this.text = text;
        }
    }

    protected List<TextParams> mTextList = new ArrayList<>();

    /**
     * Static, so bitmaps from every instance share one list until destory recycles them.
     */
    protected static List<Bitmap> sBitmaps = new ArrayList<>();

    protected boolean mIsNeedShaderLayer = false;

    protected boolean mIsFirstFrame = false;
    protected boolean mIsNeedConcatMatrix = true;

    protected void addCacheBitmap(Bitmap bitmap)
    {
        sBitmaps.add(bitmap);
    }

    @Override
    public void setTypeFace(Typeface typeface)
    {
        mTypeface = typeface;
        if (null != mPaint)
        {
            mPaint.setTypeface(mTypeface);
        }
    }

    @Override
    public void setTypeFace(String fontPath)
    {
        // An empty path clears the typeface, a path starting with the file separator leaves it
        // unchanged, and any other name is resolved through FontManager.
        if (!TextUtils.isEmpty(fontPath))
        {
            if (!fontPath.startsWith(File.separator))
            {
                setTypeFace(FontManager.getInstance().getFont(fontPath));
            }
        }
        else
        {
            mTypeface = null;
            if (null != mPaint)
            {
                mPaint.setTypeface(mTypeface);
            }
        }
    }

    public void setUiHandler(Handler uiHandler)
    {
        this.mUiHandler = uiHandler;
    }

    @Override
    public void bgDrawInit(float transX, float transY,float rotation,float scale)
    {
        centerPointF = new PointF(mWidth/2,mHeight/2);
        // Ratios of the current codec size to the edit size; for example, an edit width of 720 and
        // a video width of 1440 give scaleX 2, so transX 100 becomes 200 - mWidth / 2.
        float scaleX = VideoCodecs.currentWidth * 1.0f/MovableView.EDIT_WIDTH;
        float scaleY = VideoCodecs.currentHeight * 1.0f/MovableView.EDIT_HEIGHT;
        // Subtracting half the text size turns the given point into the text center rather than
        // its top-left corner.
        transX = transX * scaleX - mWidth/2;
        transY = transY * scaleY - mHeight/2;
        Log.e("BgDraw","after scale bgDrawInit x:" + transX + " y:" + transY + " rotation:" + rotation + " scale:" + scale + " scaleX:" + scaleX + " scaleY:" + scaleY + " mUiHandler:"+mUiHandler);
        mBgDrawMatrix = new Matrix();
        // Rotation and scale are both post-applied about the text center, and the translation
        // comes last so it is not itself scaled or rotated.
        mBgDrawMatrix.postRotate(rotation,centerPointF.x,centerPointF.y);
        mBgDrawMatrix.postScale(scale * scaleX,scale * scaleY,centerPointF.x,centerPointF.y);
        mBgDrawMatrix.postTranslate(transX,transY);
        prepareAnimate();
        // Clears the progress list and sets the flag that draw waits on, so this must be the final
        // step.
        bgDrawInitFrameRate();
    }

    protected PointF getCenterPos()
    {
        return new PointF(mWidth/2,mHeight/2);
    }

    protected void centerZoom(float delta)
    {
        centerZoom(delta,centerPointF);
    }

    protected void centerZoom(float delta,PointF pointF)
    {
        if(mIsBackgroundDraw)
        {
            // postScale multiplies, so the new absolute scale is turned into a relative factor.
            // Example: at 1.0 with delta 0.5 the factor is 1.5; a second delta of 0.5 gives 2.0 /
            // 1.5, about 1.333, for a total of 2.0.
            float curScaleX = curMatrixScaleX + delta;
            float curScaleY = curMatrixScaleY + delta;
            float transX = curScaleX / curMatrixScaleX;
            float transY = curScaleY / curMatrixScaleY;
            mBgDrawMatrix.postScale(transX, transY,
                    pointF.x, pointF.y);
            curMatrixScaleX += delta;
            curMatrixScaleY += delta;
        }
    }

    protected void bgDrawInitFrameRate()
    {
        mBgDrawProgrssList.clear();
        mHasFinishBgStartInit = true;
        Log.d("TextEffect","Waiting bgDrawInitFrameRate:" + mHasFinishBgStartInit);
    }


    @Override
    public void setAnimateCount(int count)
    {
        mAnimateCount = count;
        // mValueAnimatorControl is created in init, so this must not run before init; the view
        // passes -1 here.
        if(mValueAnimatorControl.getValueAnimator() != null)
            mValueAnimatorControl.getValueAnimator().setRepeatCount(count);
    }

    @Override
    public String getText()
    {
        return mText.toString();
    }

    @Override
    public void onAnimateUpdate(float progress)
    {
        this.progress = progress;
        if (mContainer != null)
        {
            mContainer.invalidate();
        }
    }

    @Override
    public void onAnimateStart()
    {
    }

    public String getTextColor()
    {
        // Formats the ARGB int as hex, e.g. Color.BLACK gives "#FF000000".
        return String.format("#%X", mTextColor);
    }

    @Override
    public void setTextColor(int textColor)
    {
        mTextColor = textColor;
        if (mPaint != null)
        {
            mPaint.setColor(mTextColor);
        }
    }

    @Override
    public void setTextSize(float textSize)
    {
        mTextSize = textSize;
        // Lays the text out again at the new size; needs mText and mPaint from init.
        resetText(mText.toString(), mTextSize);
    }

    @Override
    public void setIsDrawOld(boolean isDrawOld)
    {
        mIsDrawOld = isDrawOld;
    }

    @Override
    public void setBgDraw(boolean isBgDraw)
    {
        mIsBackgroundDraw = isBgDraw;
    }

    public boolean bgDrawHasFinishInit(){
        return mHasFinishBgStartInit;
    }

    @Override
    public void resetBgDrawAnimation()
    {
        mCurDrawIndex = 0;
    }

    @Override
    public void bgDrawNextFrame()
    {
        // An empty list leaves progress unchanged.
        if (mCurDrawIndex < mBgDrawProgrssList.size()) {
            progress = mBgDrawProgrssList.get(mCurDrawIndex);
            // The index stops on the last entry, so with three entries successive calls read 0, 1,
            // 2, 2, 2 and the final progress repeats.
            mCurDrawIndex = (mCurDrawIndex + 1) < mBgDrawProgrssList.size() ? mCurDrawIndex + 1 : mCurDrawIndex;
        }
    }

    public boolean bgDrawHasFinishInitAnimationValue(){
        return mIsBackgroundDraw && mHasFinishBgStartInit;
    }

    @Override
    public void init(CharSequence text, float textSize, Context context,
                     Typeface typeface)
    {
        mContext = context;
        mValueAnimatorControl = new ValueAnimatorControl(this);
        matrix = new Matrix();
        Log.e("TextEffect","movable.getCurrentScale():" + getCurrentScale());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        // A null argument falls back to any typeface given through setTypeFace before init.
        if (typeface == null) {
            typeface = this.mTypeface;
        }
        mPaint.setTypeface(typeface);

        // The second paint measures and draws mOldText, so it mirrors the color and typeface of
        // the first.
        mOldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOldPaint.setColor(mTextColor);
        mOldPaint.setStyle(Paint.Style.FILL);
        mOldPaint.setTypeface(typeface);
        mOldPaint.setTextSize(textSize);

        // resetText needs mPaint, so it must follow the paint setup.
        resetText(text.toString(), textSize);
        // An empty old text makes the first prepareAnimate diff against nothing.
        mOldText = "";
        mTypeface = typeface;
        // Subclass setup runs last, once the size and paints are ready.
        initVariables();
    }

    @Override
    public void init(CharSequence text, float textSize, Context context)
    {
       init(text,textSize,context,null);
    }

    protected abstract void initVariables();

    protected void resetText(String all, float textSize)
    {
        // The lines are rebuilt first; the loop below measures each one.
        analyzeText(all.toString());
        mText = all;
        mTextSize = textSize;
        mPaint.setTextSize(textSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mWidth = 0;
        mHeight = 0;
        int i = 0;
        for(TextParams textParam : mTextList)
        {
            Log.i("===", "====onDone:中点坐标 resetText textParam.text:" + textParam.text + " mesure:" + mPaint.measureText(textParam.text.toString()));
            // Width is the widest line plus 2, and height is the sum of the line heights (descent
            // minus top, plus 2).
            textParam.width = (int) mPaint.measureText(textParam.text.toString()) + 2;
            textParam.height = (int) Math.ceil(fm.descent - fm.top) + 2;
            if(mWidth < textParam.width)
                mWidth = textParam.width;
            mHeight += textParam.height;
            textParam.startX = 0;
            // The baseline sits four fifths into the running height. Example: two lines of height
            // 30 give startY 24 for the first and 48 plus one dp for the second.
            textParam.startY = 0 + mHeight * 4 / 5 + 0;
            if(i++ > 0)
            {
                textParam.startY += ScreenUtils.dpToPx(1);
            }
        }
    }

    protected void analyzeText(String text)
    {
        mTextList.clear();
        if (text != null)
        {
            // split drops the separators and trailing empty strings, so "a\n" gives one line and
            // "a\n\nb" gives three with an empty middle one; null text leaves the list empty.
            String[] strs = text.split("\n");
            if (strs != null)
            {
                TextParams textParam;
                for (String s : strs)
                {
                    if(s.startsWith("\n"))
                    {
                        if(s.length() > 1)
                            s = s.substring(1);
                        else
                            s = "";
                    }
                    textParam = new TextParams(s);
                    mTextList.add(textParam);
                }
            }
        }
    }

    @Override
    public void animateText(CharSequence str)
    {
        // The old text is saved before resetText overwrites mText.
        mOldText = mText;
        resetText(str.toString(), mTextSize);
        prepareAnimate();
        animatePrepare(str);
        animateStart(str);

        // The measurement is repeated 50 ms later through the container's message queue.
        if(mContainer != null)
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareAnimate();
                }
            },50);
    }


    protected void prepareAnimate()
    {
        mPaint.setTextSize(mTextSize);
        mOldPaint.setTextSize(mTextSize);
        for(TextParams textParam : mTextList)
        {
            // The gaps array grows for longer lines but never shrinks, so only the first
            // text.length() entries are current.
            if (textParam.gaps.length < textParam.text.length())
            {
                textParam.gaps = new float[textParam.text.length()];
            }
            for (int j = 0; j < textParam.text.length(); j++)
            {
                textParam.gaps[j] = mPaint.measureText("" + textParam.text.charAt(j));
            }
            // oldGaps holds the widths of the whole old text, so every line's params carry the
            // same values.
            if (textParam.oldGaps.length < mOldText.length())
            {
                textParam.oldGaps = new float[mOldText.length()];
            }
            for (int j = 0; j < mOldText.length(); j++)
            {
                textParam.oldGaps[j] = mOldPaint.measureText("" + mOldText.charAt(j));
            }
            textParam.differentList.clear();

            // With old drawing on, each line receives the diff of the whole old text against the
            // whole new text; otherwise each line is diffed against an empty string.
            if(mIsDrawOld)
            {
                //计算旧新集合传进来
                textParam.differentList.addAll(CharacterUtils.diff(mOldText, mText));
            }
            else
            {
                textParam.differentList.addAll(CharacterUtils.diff("", textParam.text));
            }
        }
    }

    protected abstract void animatePrepare(CharSequence str);

    protected abstract void animateStart(CharSequence str);

    @Override
    public void reset(CharSequence text)
    {
        // Unlike animateText, this skips prepareAnimate and animateStart.
        resetText(text.toString(), mTextSize);
        animatePrepare(text);
    }

    protected boolean isNeedDraw()
    {
        // Returns true when either bound is -1; otherwise the window is inclusive, so with start
        // 1000 and end 3000 progress 3000 draws and 3001 does not.
        return !(mStartDrawTime != -1 && mEndDrawTime != -1) || (mCurProgress >= mStartDrawTime && mCurProgress <= mEndDrawTime);
    }

    protected void setIsNeedShaderLayer(boolean isNeedShaderLayer)
    {
        mIsNeedShaderLayer = isNeedShaderLayer;
    }

    @Override
    public void draw(Canvas canvas, int curProgress)
    {
        if(!isShowContent)
        {
            return;
        }
        // True only when the progress lands exactly on the start time.
        mIsFirstFrame = curProgress == mStartDrawTime;
        mCurProgress = curProgress;
        // Rewinding the background frame index lets a replay start its progress sequence again
        // from the first entry.
        if(mCurProgress < mStartDrawTime || mCurProgress == 0)
        {
            mCurDrawIndex = 0;
        }
        Log.i("TextEffect", "draw---bgDraw:" + mIsBackgroundDraw + " curProgress:" + curProgress + " mCurProgress:" + mCurProgress + " start:" + mStartDrawTime + " end:" + mEndDrawTime + " this:" + this);
        if(mStartDrawTime != -1 && mEndDrawTime != -1)
        {
            if(mCurProgress < mStartDrawTime || mCurProgress > mEndDrawTime)
            {
                // The last progress is still recorded so that the start-crossing check works once
                // playback returns into the window.
                mLastProgress = mCurProgress;
                return;
            }
            if(mCurProgress == mStartDrawTime && mContainer != null){
                mContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareAnimate();
                    }
                },50);
            }
        }
        canvas.save();
        if(mIsBackgroundDraw)
        {
            // Blocks the drawing thread in 50 ms sleeps until bgDrawInitFrameRate sets the flag;
            // an interrupt is printed and the wait goes on.
            while (!mHasFinishBgStartInit){
                try {
                    Log.e("TextEffect","mHasFinishBgStartInit wait to finish this:" + this + " curThread:" + Thread.currentThread().getId());
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bgDrawNextFrame();
            // Lets a subclass turn this flag off so the background matrix is not applied.
            if(mIsNeedConcatMatrix) {
                canvas.concat(mBgDrawMatrix);
            }
        }
        else
        {
            // Restarts the animation when the start time was crossed since the last frame; for
            // example, last 900, current 1040 and start 1000 trigger it.
            if(mStartDrawTime != -1 && mStartDrawTime >= mLastProgress && mStartDrawTime <= mCurProgress){
                animateStart(mText);
            }
            canvas.concat(matrix);
        }
        // Once enabled, the shadow stays on the paint, since nothing here clears it.
        if(mIsNeedShaderLayer)
            mPaint.setShadowLayer(1, 1.5f, 1.5f,Color.BLACK);
        mPaint.setColor(mTextColor);
        mOldPaint.setColor(mTextColor);
        drawFrame(canvas);
        canvas.restore();

        if (mContainer != null)
        {
            // Schedules another redraw 150 ms later, keeping frames coming even without animator
            // updates.
            mContainer.postInvalidateDelayed(150);
        }
        mLastProgress = mCurProgress;
    }

    protected abstract void drawFrame(Canvas canvas);

    /**
     * Returns a new instance that init has not yet set up; NULL and any unlisted type give
     * NullTextEffect, and a null type throws on the switch.
     */
    public static TextEffect genEffectText(TextEffectType type)
    {
        TextEffect result = null;
        switch (type)
        {
            case SCALE:
                result = new ScaleTextEffect();
                break;
            case STROKE:
                result = new StrokeTextEffect();
                break;
            case RAINBOW:
                result = new RainBowTextEffect();
                break;
            case BURN:
                result = new BurnTextEffect();
                break;
            case TYPER:
                result = new TypeTextEffect();
                break;
            case ANVIL:
                result = new AnvilTextEffect();
                break;
            case BOTHSIDES:
                result = new OnBothSidesTextEffect();
                break;
            case UP:
                result = new UpTextEffect();
                break;
            case DOWN:
                result = new DownTextEffect();
                break;
            case BLACKBOARD:
                result = new BlackBoardTextEffect();
                break;
            case VIDEOCOLORBOARD:
                result = new VideoTransitionColorBoardTextEffect();
                break;
            case DYNAMIC_MAINTITLE:
                result = new DynamicMainTitleTextEffect();
                break;
            case DYNAMIC_SUBTITLE:
                result = new DynamicSubTitleTextEffect();
                break;
            case GRAFFITI:
                result = new GraffitiTextEffect();
                break;
            case COLORFUL_MAINTITLE:
                result = new ColorfulMainTitleTextEffect();
                break;
            case COLORFUL_SUBTITLE:
                result = new ColorfulSubTitleTextEffect();
                break;
            case TEXT_SCROLL:
                result = new ScrollTextEffect();
                break;
            case ROUND_RECT:
                result = new RoundRectTextEffect();
                break;
            case NULL:
            default:
                result = new NullTextEffect();
                break;
        }
        return result;
    }

    /**
     * Recycles every cached bitmap from all instances, skipping null and already recycled ones,
     * then empties the shared list.
     */
    public static void destory()
    {
        for (Bitmap bitmap : sBitmaps)
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
        sBitmaps.clear();
    }

    @Override
    public void setDrawable(Drawable drawable)
    {
        // ignore this
    }

    @Override
    public Drawable getDrawable()
    {
        return null;
    }

    @Override
    public void stop()
    {
        mValueAnimatorControl.stop();
    }

    @Override
    public void resume()
    {
        mValueAnimatorControl.resume();
    }

    @Override
    public void pause()
    {
        mValueAnimatorControl.pause();
    }

    @Override
    public void setContainer(View container)
    {
        // Attaching a container with non-empty text starts animateText at once, since the
        // container is what gets invalidated and posted to.
        mContainer = container;
        if (!TextUtils.isEmpty(mText) && mContainer != null)
        {
            animateText(mText);
        }
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void release()
    {
        // After this, stop, pause, resume and setAnimateCount need a fresh init because the
        // control is null; the static bitmap list is not touched.
        if (mValueAnimatorControl != null)
        {
            mValueAnimatorControl.release();
        }
        mContext = null;
        mValueAnimatorControl = null;
        mContainer = null;
    }

    @Override
    public void testUpdate()
    {
    }

}
