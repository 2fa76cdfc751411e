/*
 * Draws a two-part title transition: a short horizontal line grows out from the centre, then the
 * yellow main title rises above it and the white subtitle drops below it. initVariables measures
 * both texts, sizes the effect from them and places the line at the centre. Every other position
 * is then taken from the line's centre point. drawFrame reads the shared progress value on each
 * frame. The first 30% of progress only extends the line, and the later part moves the texts.
 * bgDrawInitFrameRate and animateStart supply that progress from a fixed value table or a
 * one-second animator.
 */
package com.solmedex.yytext.texteffect.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Environment;
import android.util.Log;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.texteffect.base.TextEffect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class VideoTransitionColorBoardTextEffect extends TextEffect {
    private CharSequence mMainText = "主标题";
    private CharSequence mSubText = "显示文字标题内容";
    Paint linePaint;
    Bitmap mBitmap;

    AniLineParam mLineParam;
    TextParam mMainTextparam;
    TextParam mSubTextParam;
    private int drawIndex = 0;

    /**
     * Direction codes stored in TextParam.direction; drawFrame only acts on UP for the main title
     * and DOWN for the subtitle, so other values leave a text still.
     */
    static  final  int FREEZE = 0;
    static final int UP = 1;
    static final int DOWN = 2;
    static final int LEFT = 3;
    static final int RIGHT = 4;
    private static final int ANIMA_DURATION = 1000;
    private Path mErasePath;
    private Paint mErasePaint;

    Paint mBitmapPaint = new Paint();
    private LinearGradient mLinearGradient;

    /**
     * Transparent at both ends and grey in the middle, so the gradient line fades out toward its
     * tips; positions must keep the same length as colors.
     */
    private int[] colors = { 0x00000000, 0x00000000,  0xff6c6b6c, 0x00000000, 0x00000000 };
    private float[] positions = { 0f, 0.3f, 0.5f, 0.7f, 1f };

    class TextParam{
        public String text;
        public int startX;
        public int startY;
        public int width;
        public int height;
        public Paint paint;
        public int moveDistance;
        public int direction; //1-上 2-下 3-左 4-右

        public Bitmap bitmap;
        public int bitmapDrawX;
        public int bitmapDrawY;
    }
    /**
     * Holds the geometry of the centre line; startX/startY is its midpoint, not its left end.
     */
    public class AniLineParam{
        public int startX;
        public int startY;
        public int width;
        public  int height;
        public Paint linePaint;
        public boolean isHorizontal;
        /**
         * Share of the progress range spent growing the line; text motion starts only once
         * progress reaches it.
         */
        public float drawTimePercent = 0.3f;//画线条占总时间的比例
        public float drawSpan;
    }

    @Override
    protected void initVariables() {
        mBitmap = BitmapFactory.decodeFile("/storage/emulated/0/res/bg.jpg");


        mErasePath =  new Path();
        mErasePaint = new Paint();
        // CLEAR turns whatever the stroke covers back to transparent, so this paint cuts pixels
        // out of the canvas rather than drawing colour.
        mErasePaint.setColor(0x00000000);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setAntiAlias(true);
        mErasePaint.setStyle(Paint.Style.STROKE);

        // OUTER blur softens the erased band's edges so the cut through the text is not
        // hard-edged.
        mErasePaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.OUTER));

        //线条
        mLineParam = new AniLineParam();
        mLineParam.height = ScreenUtils.dpToPx(2);
        mLineParam.linePaint = new Paint();
        mLineParam.linePaint.setColor(Color.WHITE);
        mLineParam.linePaint.setStrokeWidth(mLineParam.height);
        mLineParam.linePaint.setAntiAlias(true);

        //主标题
        mMainTextparam = new TextParam();
        mMainTextparam.paint = new Paint();
        mMainTextparam.paint.setColor(Color.YELLOW);
        mMainTextparam.paint.setTextSize(ScreenUtils.spToPx(40));
        mMainTextparam.paint.setAntiAlias(true);
        mMainTextparam.text = mMainText.toString();
        // Two extra pixels of width and height keep anti-aliased glyph edges from being clipped at
        // the bitmap border.
        mMainTextparam.width = (int) (mMainTextparam.paint.measureText(mMainTextparam.text) + 2);
        Paint.FontMetrics fontMetrics = mMainTextparam.paint.getFontMetrics();
        // Height runs from the font's top down to its descent, so it covers the tallest and lowest
        // glyph parts.
        mMainTextparam.height = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
        // The main title travels 1.2 of its own height upward over the full progress range; the
        // subtitle below uses 1.5 of its height.
        mMainTextparam.moveDistance = (int)(mMainTextparam.height * 1.2);

        //副主标题
        mSubTextParam = new TextParam();
        mSubTextParam.paint = new Paint();
        mSubTextParam.paint.setColor(Color.WHITE);
        mSubTextParam.paint.setTextSize(ScreenUtils.spToPx(20));
        mSubTextParam.paint.setAntiAlias(true);
        mSubTextParam.text = mSubText.toString();
        mSubTextParam.width = (int) (mSubTextParam.paint.measureText(mSubTextParam.text) + 2);
        Paint.FontMetrics fontMetrics2 = mSubTextParam.paint.getFontMetrics();

        mSubTextParam.height = (int) Math.ceil(fontMetrics2.descent - fontMetrics2.top) + 2;
        mSubTextParam.moveDistance = (int)(mSubTextParam.height * 1.5);

        // The effect is as wide as the main title and as tall as both texts plus the line, and the
        // line's midpoint is the centre of that box.
        mWidth = mMainTextparam.width;
        mHeight = mMainTextparam.height + mSubTextParam.height +mLineParam.height;

        mLineParam.startX = mWidth / 2;
        mLineParam.startY = mHeight / 2;


        if (mMainText.length() < 6){
            mLineParam.width = (mLineParam.width / mMainText.length()) * 6;
        }

        // This assignment sets the line width used everywhere after it: the full effect width less
        // 10 dp, spread evenly on both sides of the centre.
        mLineParam.width = mWidth - ScreenUtils.dpToPx(10);
        mLineParam.isHorizontal = true;
        // Line midpoint x divided by 0.3, so a midpoint of 150 px gives 500.
        mLineParam.drawSpan = mLineParam.startX / mLineParam.drawTimePercent;

        mMainTextparam.direction = UP;
        mMainTextparam.startX = mLineParam.startX - mMainTextparam.width / 2;
        // Puts the main title's baseline 30 px above one text height below the line. With a height
        // of 60 that is 30 px under the line, so the title starts hidden by the eraser and rises
        // through the line.
        mMainTextparam.startY = mLineParam.startY + mMainTextparam.height - 30;

        mMainTextparam.bitmapDrawX = 0;
        // With bitmapDrawX 0 this is the baseline used when the title is pre-rendered into its own
        // bitmap in initTextBitmap.
        mMainTextparam.bitmapDrawY = mLineParam.startY;

        mSubTextParam.direction = DOWN;
        mSubTextParam.startX = mLineParam.startX -  mSubTextParam.width / 2;
        mSubTextParam.startY = mLineParam.startY;


        initTextBitmap();

        linePaint = new Paint();
        // The gradient runs along x from 0 to the line width and mirrors outside that span, so the
        // line's fade follows canvas x rather than the line's own ends.
        mLinearGradient = new LinearGradient(0,0, mLineParam.width, 0, colors, positions, Shader.TileMode.MIRROR);
        linePaint.setShader(mLinearGradient);
        linePaint.setStrokeWidth(20);
    }

    /**
     * Renders the main title into an ARGB_8888 bitmap the size of its measured box and writes it
     * out through saveBitmap. The null checks mean it runs at most once, even though initVariables
     * and bgDrawInit both call it.
     */
    private void initTextBitmap() {
        if (mMainTextparam != null && mMainTextparam.bitmap == null){
            mMainTextparam.bitmap = Bitmap.createBitmap(mMainTextparam.width, mMainTextparam.height, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(mMainTextparam.bitmap);
            canvas1.drawText(mMainTextparam.text, mMainTextparam.bitmapDrawX, mMainTextparam.bitmapDrawY, mMainTextparam.paint);
            canvas1.save();

            saveBitmap(mMainTextparam.bitmap, 0);
        }
    }

    /**
     * 将图片保存到外部存储的 /res/test/ 目录
     *
     * @param bitmap
     *            需要保存的图片
     * @param c
     *            文件名编号
     */
    private void saveBitmap(Bitmap bitmap, int c) {
        try {
            Calendar mCal = Calendar.getInstance();
            String s = String.valueOf(c);

            File dirs = new File(Environment.getExternalStorageDirectory()+"/res/test/");

            if (!dirs.exists()) {
                dirs.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory()+"/res/test/"+s+".png");
            FileOutputStream fOut;
            fOut = new FileOutputStream(file);

            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clip is pushed and popped around the draw, so only the x0..x1 by y0..y1 part of the
     * bitmap shows and the canvas clip is unchanged afterward.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, int x0, int y0, int x1, int y1)
    {
        canvas.save();
        canvas.clipRect(x0, y0, x1, y1);
        canvas.drawBitmap(bitmap, left, top, null);
        canvas.restore();
    }

    @Override
    public void bgDrawInit(float viewX, float viewY, float viewWidth, float viewHeight) {
        super.bgDrawInit(viewX, viewY, viewWidth, viewHeight);
        initTextBitmap();
    }

    @Override
    protected void bgDrawInitFrameRate() {
        // Resets the frame state, refills the progress list from the shared constant table, sets a
        // duration of 1 and only then calls prepareAnimate. The list must be filled before that
        // call.
        this.mHasFinishBgStartInit = false;
        this.mBgDrawProgrssList.clear();
        this.mCurDrawIndex = 0;
        this.progress = 0L;
        this.mBgDrawDuration = 1;
        this.mBgDrawProgrssList.clear();
        for (int i = 0; i < TextEffectConstant.TEXT_VALUE_ANIMATION_1000.length; i++) {
            this.mBgDrawProgrssList.add(TextEffectConstant.TEXT_VALUE_ANIMATION_1000[i]);
        }

        this.mHasFinishBgStartInit = true;
        this.duration = this.mBgDrawDuration;
        this.mCurDrawIndex = 0;
        prepareAnimate();

    }

    @Override
    protected void animatePrepare(CharSequence animateText) {

    }

    @Override
    protected void animateStart(CharSequence animateText) {
        // Drives progress from 0 to 1 over ANIMA_DURATION, which is 1000 ms.
        this.mValueAnimatorControl.genValueAnimator(0, 1, ANIMA_DURATION, 0);
        this.mValueAnimatorControl.start();
    }


    @Override
    protected void drawFrame(Canvas canvas) {
        // Half of the line width is drawn on each side of the midpoint. Before drawTimePercent it
        // is scaled up from 0, so at progress 0.15 each side is half of its final length.
        float lineDrawWidth = mLineParam.width/2;
        if (this.progress < mLineParam.drawTimePercent){
           lineDrawWidth = lineDrawWidth * this.progress / mLineParam.drawTimePercent;
        }

        Log.e("VideoEffect", "progress:" + this.progress);
        canvas.drawLine(mLineParam.startX - lineDrawWidth, mLineParam.startY, mLineParam.startX + lineDrawWidth, mLineParam.startY, linePaint);

        // Both texts appear only after the line has fully grown.
        if (this.progress >= mLineParam.drawTimePercent){
            float mainX = mMainTextparam.startX;
            float mainY = mMainTextparam.startY;
            if (mMainTextparam.direction == UP){
                mainY -= mMainTextparam.moveDistance * this.progress;
            }
            canvas.drawText(mMainTextparam.text, mainX, mainY, mMainTextparam.paint);

             //erase
		    float eraseStrokeWidth =  (mMainTextparam.height * (1 - this.progress));
            // Once the baseline has risen above the line the title is fully visible, so erasing
            // stops.
            if (mainY < mLineParam.startY){
                eraseStrokeWidth = 0;
            }
            Log.e("VideoEffect", "progress:" + this.progress + " eraseStrokeWidth:" + eraseStrokeWidth   + " y:" + mainY + " mLineParam.startY:" + mLineParam.startY);
            if (eraseStrokeWidth > 0 ){
                mErasePaint.setStrokeWidth(eraseStrokeWidth);

                Log.e("VideoEffect", "erase x:" + mainX + " y:" + mainY + " y:" + mainY   + "dstX:"+ (mMainTextparam.width + mainX)  );
                mErasePath.reset();
                // The stroke runs along the title's baseline across its whole width. It clears a
                // band centred on the baseline to hide the part of the title still below the line.
                mErasePath.moveTo(mainX, mainY);
                mErasePath.lineTo(mainX + mMainTextparam.width, mainY);

                canvas.drawPath(mErasePath, mErasePaint);
            }
            float subTitleX = mSubTextParam.startX;
            float subTitleY = mSubTextParam.startY;

            // The subtitle starts with its baseline on the line and sinks by moveDistance ×
            // progress, so at progress 1 it sits 1.5 of its height lower.
            if (mSubTextParam.direction == DOWN){
                subTitleY = subTitleY + mSubTextParam.moveDistance * this.progress;
            }

            canvas.drawText(mSubTextParam.text, subTitleX, subTitleY, mSubTextParam.paint);
        }

    }

}
