/*
 * Builds the two 1296x1296 images used for a sound-reading record. One is a cover with a head
 * image set into its center, on an optional black square; the other is a layer with the pointer
 * placed at the cover's top right. initParam composes them once, and initGLParam then turns each
 * into a texture and drops the bitmap. After that the bitmap getters return null and the texture
 * ids are valid, while release frees whatever bitmaps are still held.
 */
package com.jallefen.soundReading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;

import org.wysaid.common.TextureUtil;

public class SoundReadingParam {

    private String mSoundReadingUrl;

    private int mDuration;

    private int mRecordBitmapWidth = 1296;
    private int mRecordBitmapHeight = 1296;

    private Bitmap mFinalPointerBitmap;
    private Bitmap mFinalRecordBitmap;

    /**
     * Set after the first full initParam and never cleared, not even by release, so later
     * initParam calls do nothing.
     */
    private boolean mHasInit = false;

    /**
     * Scaled copy of the head image, kept until the next scaling or release.
     */
    private Bitmap mFixedBitmap = null;

    /**
     * -1 means no texture yet, which lets initGLParam create each texture only once.
     */
    private int mCoverTexID = -1;
    private int mPointerTexID = -1;

    public SoundReadingParam() {
    }

    public boolean isExist(){
        return mSoundReadingUrl != null && new File(mSoundReadingUrl).exists();
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getSoundReadingUrl() {
        return mSoundReadingUrl;
    }

    public void setSoundReadingUrl(String url) {
        mSoundReadingUrl = url;
    }



    /**
     * Any null input leaves everything unbuilt. The cover is centered, so a 1000x1000 cover gives
     * left = top = 148. The pointer overlaps the cover's right edge by 55% of its width and rises
     * 10% of its height above the top, so a 200x400 pointer lands at (1038, 108).
     */
    public void initParam(Bitmap coverBitmap, Bitmap pointerBitmap, Bitmap fixCoverBitmap, boolean isBlack) {
        if(coverBitmap == null || pointerBitmap == null || fixCoverBitmap == null){
            return;
        }
        if(!mHasInit){
            mFinalRecordBitmap = Bitmap.createBitmap(mRecordBitmapWidth, mRecordBitmapHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mFinalRecordBitmap);
            Paint mBitmapPaint = new Paint();

            // 覆盖图小于封面时先放大，保证能填满封面区域
            Bitmap fix = fixCoverBitmap(fixCoverBitmap, coverBitmap.getWidth(),  coverBitmap.getHeight());

            int left = (mRecordBitmapWidth - coverBitmap.getWidth())/2;
            int top = (mRecordBitmapHeight - coverBitmap.getHeight())/2;

            int pLeft = (int) (left + coverBitmap.getWidth() - pointerBitmap.getWidth()*0.55);
            int pTop = (int) (top - pointerBitmap.getHeight()*0.1);

            Bitmap temp = genCombineCoverBitmap(coverBitmap, fix);

            // A default Paint fills opaque black, so isBlack gives a black square behind the
            // cover; otherwise that area stays transparent.
            if(isBlack){
                canvas.drawRect(0, 0, mRecordBitmapWidth, mRecordBitmapHeight, mBitmapPaint);
            }
            canvas.drawBitmap(temp, left, top, mBitmapPaint);

            mFinalPointerBitmap = Bitmap.createBitmap(mRecordBitmapWidth, mRecordBitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas pCanvas = new Canvas(mFinalPointerBitmap);
            Paint pBitmapPaint = new Paint();
            pCanvas.drawBitmap(pointerBitmap, pLeft, pTop, pBitmapPaint);

            // The composed cover has already been drawn into mFinalRecordBitmap, so the
            // intermediate bitmap is freed here.
            temp.recycle();
            mHasInit = true;
        }
    }

    public void initParam(Bitmap coverBitmap, Bitmap pointerBitmap, Bitmap fixCoverBitmap) {
        initParam(coverBitmap, pointerBitmap, fixCoverBitmap, true);
    }

    public Bitmap getCombineBitmap(){
        return mFinalRecordBitmap;
    }

    public Bitmap getPointerBitmap() {
        return mFinalPointerBitmap;
    }

    /**
     * Returns the image unchanged if it is at least width by height. Otherwise it scales the
     * image, keeping its aspect, so it covers both sides. For a 1000x1000 target, a 1200x800 image
     * is wider than the target ratio, so its height is fixed at 1000, giving 1500x1000.
     */
    private Bitmap fixCoverBitmap(Bitmap fixCoverBitmap,int width, int height){
        int fixWidth = fixCoverBitmap.getWidth();
        int fixHeight = fixCoverBitmap.getHeight();
        if(fixWidth >= width && fixHeight >= height){
            return fixCoverBitmap;
        }

        int scaleWidth;
        int scaleHeight;
        float ratio = width / (float)height;
        if(fixCoverBitmap.getWidth() / (float)fixCoverBitmap.getHeight() > ratio) {
            scaleWidth = (height * fixWidth)/fixHeight;
            scaleHeight = height;
        }else {
            scaleWidth = width;
            scaleHeight = (width * fixHeight) / fixWidth;
        }

        if(mFixedBitmap != null){
            mFixedBitmap.recycle();
        }
        Log.d("SoundParam", "fixCoverBitmap scaleWidth:"
                + scaleWidth +" scaleHeight:"+ scaleHeight
                +" width:"+ width + " height:"+ height );
        mFixedBitmap = Bitmap.createScaledBitmap(fixCoverBitmap,  scaleWidth, scaleHeight, true);
        return mFixedBitmap;
    }


    /**
     * Does nothing unless both bitmaps exist, and after a first success they no longer do.
     */
    public void initGLParam() {
        if(mFinalRecordBitmap == null || mFinalPointerBitmap == null){
            return;
        }
        if(mCoverTexID == -1){
            mCoverTexID = TextureUtil.genTexture(mFinalRecordBitmap);
            mFinalRecordBitmap.recycle();
            mFinalRecordBitmap = null;
        }
        if(mPointerTexID == -1){
            mPointerTexID = TextureUtil.genTexture(mFinalPointerBitmap);
            mFinalPointerBitmap.recycle();
            mFinalPointerBitmap = null;
        }
    }

    public int getPointerStickTexID() {
        return mPointerTexID;
    }

    public int getCoverTexID() {
        return mCoverTexID;
    }


    /**
     * Draws the head first and the background over it, so the head shows only through the
     * transparent parts of the background. The head is cut from its own center at the size of the
     * square.
     */
    private Bitmap genCombineCoverBitmap(Bitmap regBitmap, Bitmap headImage){

        if(regBitmap == null || headImage == null){
            return null;
        }

        //背景图为基准；
        Bitmap combineImage = Bitmap.createBitmap(regBitmap.getWidth(),regBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combineImage);

        // 头像区域为背景内切圆的内接正方形，边长为半径乘以√2
        int side = (int) (regBitmap.getWidth()/2 * Math.sqrt(2.0));
        // For a 1000-wide background, 500 × √2 gives side 707 and offset 146, and a 1000x1000 head
        // is cut from (147, 147).
        int offset = (regBitmap.getWidth() - side)/2;

        // 从头像中心截取同样大小的区域
        int headLeft = headImage.getWidth()/2 - side/2;
        int headTop = headImage.getHeight()/2 - side/2;

        Rect srcRegRect = new Rect(headLeft,  headTop,
                side + headLeft, side + headTop);
        Rect dstRegRect = new Rect(offset, offset, side + offset, side + offset);

        Paint mCPaint = new Paint();
        //draw head bitmap image
        canvas.drawBitmap(headImage, srcRegRect, dstRegRect, mCPaint);
        //draw background bitmap on top
        canvas.drawBitmap(regBitmap, 0, 0 , mCPaint);

        return combineImage;
    }


    /**
     * Frees the bitmaps only; textures made by initGLParam are not deleted here.
     */
    public  void release(){
        if(mFinalPointerBitmap != null && !mFinalPointerBitmap.isRecycled()){
            mFinalPointerBitmap.recycle();
        }
        mFinalPointerBitmap = null;

        if(mFinalRecordBitmap != null && !mFinalRecordBitmap.isRecycled()){
            mFinalRecordBitmap.recycle();
        }
        mFinalRecordBitmap = null;

        if(mFixedBitmap != null){
            mFixedBitmap.recycle();
        }
        mFixedBitmap = null;
    }

}
