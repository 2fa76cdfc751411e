/*
 * Keeps a single shared set of timed sticker entries, split into static entries and GIF entries.
 * It draws the entries whose time window covers the current progress onto a canvas. Entries are
 * added through the addSticker and addGifSticker variants, which attach an asset callback so each
 * entry can load images from app assets through the Context given to init. onGenVideoParam records
 * the output size and rotation, and combineOnProgressUpdate forwards each progress tick to up to
 * two registered listeners. The shared output bitmap and its texture are created lazily and
 * dropped by release, which also discards the singleton.
 */
package com.jallefen.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.constant.VideoCodecs;
import com.jallefen.JallefenManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StickerManager {
	private Context mContext;
    private List<StickerMeta> mAllStickMetas = new ArrayList<>();
    private List<StickerMeta> mGifStickerMetas = new ArrayList<>();
    private Bitmap mStickerBitmap;
    /**
     * Read once when the class initializes, so the bitmap from getStickerBitmap keeps these
     * dimensions even if VideoCodecs later changes its values.
     */
    public static final int VIDEO_OUTPUT_WIDTH = VideoCodecs.currentWidth;
    public static final int VIDEO_OUTPUT_HEIGHT = VideoCodecs.currentHeight;
    /**
     * Output size in display orientation, derived by onGenVideoParam from the output size and
     * rotation.
     */
    private int mBitmapWidth,mBitmapHeight;
    private OnCombineProgressUpdate mVideoEffectCombineProgressUpdate,mVideoTextEffectCombineProgressUpdate;

    private int mCurOutputWidth, mCurOutputHeight, mDstVideoWidth, mDstVideoHeight;
    private int mRotation ;
    /**
     * Pairs a source URL with its decoded Movie.
     */
    static class CacheGifMovie{
        String url;
        Movie movie;
    }

    private StickerManager(){
    }

    /**
     * Created lazily by getInstance and set to null by release, so the next getInstance after
     * release returns a fresh manager that needs init again.
     */
    private static StickerManager sStickerManager;

    public  void setOnVideoEffectCombineProgressUpdateListener(OnCombineProgressUpdate listener){
    	mVideoEffectCombineProgressUpdate = listener;
    }
    public void  setOnVideoTextEffectCombineProgressUpdate(OnCombineProgressUpdate listener){
    	mVideoTextEffectCombineProgressUpdate = listener;
    }
    public interface OnCombineProgressUpdate{
    	void onCombineProgressUpdate(int curProgress, Canvas canvas);
    }
    /**
     * -1 means no texture yet; getStickerTexID builds one from the shared bitmap on first use and
     * reuses it until releaseStickerTexID resets it.
     */
    private int mStickerTexID = -1;
    public int getStickerTexID(){
    	if (mStickerTexID == -1) {
			mStickerTexID = org.wysaid.common.TextureUtil.genTexture(getStickerBitmap());
		}
    	return mStickerTexID;
    }
    /**
     * Deletes the cached texture if there is one, then resets to -1 so the next getStickerTexID
     * generates a new one from the current bitmap.
     */
    public void releaseStickerTexID(){
    	if (mStickerTexID != -1) {
    		org.wysaid.common.TextureUtil.deleteTexture(mStickerTexID);
		}
    	mStickerTexID = -1;
    }
    /**
     * Calls the effect listener first and then the text-effect listener on the same canvas, so
     * anything the text listener draws lands on top of the effect output.
     */
    public void combineOnProgressUpdate(int curProgress, Canvas canvas){
    	JallefenManager.getsInstance().isMultiVideoCombine();
    	if (mVideoEffectCombineProgressUpdate != null ) {
			mVideoEffectCombineProgressUpdate.onCombineProgressUpdate(curProgress, canvas);
		}
		Log.d("Sticker", "combineOnProgressUpdate == progress:" + curProgress);
    	if (mVideoTextEffectCombineProgressUpdate != null) {
			Log.i("TextEffect", "draw---bgDraw combineOnProgressUpdate inputCurProgress:"+curProgress);
    		mVideoTextEffectCombineProgressUpdate.onCombineProgressUpdate(curProgress, canvas);
		}
    }
    
    /**
     * Writes the bitmap to the res/test folder on external storage, named after the given number;
     * any exception is printed and swallowed.
     */
    private void saveBitmap(Bitmap mBitmap,int test){
        try{
            Calendar c = Calendar.getInstance();
            String fileName = String.valueOf(test);
            File dirFile = new File(Environment.getExternalStorageDirectory()+"/res/test/");
            if(!dirFile.exists()){
                dirFile.mkdir();
            }
            File imageFile=new File(Environment.getExternalStorageDirectory()+"/res/test/" + fileName+".png");
            FileOutputStream fos=new FileOutputStream(imageFile);
            BufferedOutputStream bos=new BufferedOutputStream(fos);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static StickerManager getInstance(){
        if (sStickerManager == null)
            sStickerManager = new StickerManager();
        return sStickerManager;
    }

    /**
     * The context is read only by the asset callback; until init runs, every asset load logs an
     * error and returns null.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    public  void finishAddSticker() {
    }

    /**
     * Beginning a new batch discards every entry added before.
     */
    public void startAddSticker() {
        clearStickers();
    }

    /**
     * release is called on each entry before the list is emptied, first for GIF entries and then
     * for static ones.
     */
    public void clearStickers() {
        for (StickerMeta stickerMeta : mGifStickerMetas) {
            stickerMeta.release();
        }
        mGifStickerMetas.clear();
        for (StickerMeta stickerMeta : mAllStickMetas) {
            stickerMeta.release();
        }
        mAllStickMetas.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect what onDraw
     * draws.
     */
    public List<StickerMeta> getStickerMetas() {
        return mAllStickMetas;
    }

    public List<StickerMeta> getGifStickerMetas() {
        return mGifStickerMetas;
    }

    public Bitmap getStickerBitmap() {
    	if (mStickerBitmap == null) {
			mStickerBitmap = Bitmap.createBitmap(VIDEO_OUTPUT_WIDTH, VIDEO_OUTPUT_HEIGHT, Bitmap.Config.ARGB_8888);
		}
        return mStickerBitmap;
    }
    /**
     * For a rotation of 90 or 270 the bitmap width and height are swapped. For example, a 1280x720
     * output at 90 degrees gives a 720x1280 bitmap, and at 0 or 180 it stays 1280x720. The pause
     * flag is also cleared, so drawing resumes.
     */
    public void onGenVideoParam(int curOutputWidth, int curOutputHeight, int dstVideoWidth, int dstVideoHeight, int rotation){
    	mCurOutputWidth = curOutputWidth;
    	mCurOutputHeight = curOutputHeight;
    	mDstVideoWidth = dstVideoWidth;
    	mDstVideoHeight = dstVideoHeight;
    	mRotation = rotation;
    	if (mRotation == 90 || mRotation == 270) {
			mBitmapWidth = mCurOutputHeight;
			mBitmapHeight = mCurOutputWidth;
		}else {
			mBitmapWidth = mCurOutputWidth;
			mBitmapHeight = mCurOutputHeight;
		}
    	setIsPause(false);
    	
    	Log.e("OnOutputParam", "sOutputWidth:"+curOutputWidth+" sOutputHeight:"+curOutputHeight+
    			" sDstRenderWidth:"+dstVideoWidth+" sDstRenderHeight:"+dstVideoHeight+" sVideoRotation:"+rotation);
    }

	public void setCurMediaPlayer(MediaPlayer mediaPlayer) {

	}
    public int getVideoRotation() {
        return mRotation;
    }
	/**
	 * The argument is stored as the pause flag that onDraw passes to every bgDraw call.
	 */
	public void setIsPause(boolean isPlay) {
		mIsPause = isPlay;
	}
    private boolean mIsPause = false;
	private int drawIndex = 0;
    /**
     * Returns true only if at least one entry drew this tick. A static entry draws while start <=
     * progress < end, so with start 1000 and end 3000 it draws at 1000 and 2999 but not at 3000.
     */
    public boolean onDraw(Canvas canvas, int mCurProgress) {
    	boolean isDraw = false;
        if (getInstance().hasStickers()) {
            // Static state in StickerMeta is reset once per frame before any entry draws.
            StickerMeta.resetMovieCanvas();
            /**开始绘制普通静态贴纸*/
            List<StickerMeta> clone_stickerMetas = getInstance().getStickerMetas();
            for (StickerMeta stickerMeta : clone_stickerMetas) {
                if (stickerMeta.start <= mCurProgress && stickerMeta.end > mCurProgress) {
                	isDraw = true;
                    stickerMeta.bgDraw(canvas,mIsPause,mCurProgress);
                }
            }
            /**开始绘制 gif 贴纸*/
            clone_stickerMetas = getInstance().getGifStickerMetas();
            for (StickerMeta stickerMeta : clone_stickerMetas) {
                Log.e("StickerView1", "--------------------onDraw gif"
                        + " mCurProgress:"+mCurProgress
                        + " stickerMeta start:"+stickerMeta.start+" end:"+stickerMeta.end
                        + " stickerMeta.isLoop:"+stickerMeta.isLoop);
                // A GIF entry is skipped before its start. After that, a looping entry keeps
                // drawing past its end, while a non-looping one stops at end just like a static
                // entry.
                if (stickerMeta.start > mCurProgress)
                    continue;
                if (stickerMeta.isLoop || stickerMeta.end >  mCurProgress) {
                	isDraw = true;
                    stickerMeta.bgDraw(canvas,mIsPause,mCurProgress);
                }
            }
        }
        return isDraw;
    }

    /**
     * Handed to each entry built here so it can load images by asset name through mContext.
     */
    private Sticker.GetAssetCallback getAssetCallback = new Sticker.GetAssetCallback() {
        @Override
        public Bitmap getAssetBitmap(String assetName) {
            // The stream is closed in finally whether or not decoding succeeds. A null stream,
            // caused by a missing context or a failed open, gives a null bitmap.
            InputStream inputStream = getAssetInputStream(assetName);
            if (inputStream != null) {
                try {
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("StickerManager","Can not close file " + assetName);
                    }
                }
            } else {
                Log.e("StickerManager","GetAssetCallback context null");
                return null;
            }
        }

        @Override
        public InputStream getAssetInputStream(String assetName) {
            if (mContext != null) {
                AssetManager assetManager = mContext.getAssets();
                try {
                     return assetManager.open(assetName);
                } catch (final IOException e) {
                    Log.e("StickerManager","Can not open file " + assetName);
                }
            } else {
                Log.e("StickerManager","GetAssetCallback context null");
            }
            return null;
        }
    };

    /**
     * Appends the entries as they are, without attaching the asset callback the single-entry
     * overloads set; a null list is ignored.
     */
    public void addSticker(List<StickerMeta> stickerMetas) {
        if (stickerMetas == null ) {
            return;
        }
        // release sets this list to null, so it is recreated here before use.
        if (mAllStickMetas == null) {
            mAllStickMetas = new ArrayList<>();
        }
        mAllStickMetas.addAll(stickerMetas);
    }

    public void addGifSticker( List<StickerMeta> stickerMetas) {
        if (stickerMetas == null ) {
            return;
        }
        mGifStickerMetas.addAll(stickerMetas);
    }
	/**
	 * A null or empty URL is rejected with a log message and nothing is added.
	 */
	public void addSticker( int start, int end, float x, float y, float width, float height, boolean isDisplay, String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            Log.e("StickerManager","add sticker fail because of url is null");
            return;
        }
        if (mAllStickMetas == null) {
            mAllStickMetas = new ArrayList<StickerMeta>();
        }
        StickerMeta stickerMeta = (new StickerMeta(start, end, x, y, width, height, isDisplay, picUrl));
        stickerMeta.setGetAssetCallback(getAssetCallback);
        mAllStickMetas.add(stickerMeta);
    }
    /**
     * Same as the previous overload, but also sets the entry's centering flag.
     */
    public void addSticker( int start, int end, float x, float y, float width, float height, boolean isDisplay, String picUrl, boolean isCenter) {
        if (TextUtils.isEmpty(picUrl)) {
        	Log.e("StickerManager","add sticker fail because of url is null");
        	return;
        }
        if (mAllStickMetas == null) {
            mAllStickMetas = new ArrayList<StickerMeta>();
        }
        StickerMeta stickerMeta = (new StickerMeta(start, end, x, y, width, height, isDisplay, picUrl));
        stickerMeta.setGetAssetCallback(getAssetCallback);
        stickerMeta.isCenter = isCenter;
        mAllStickMetas.add(stickerMeta);
    }

    public List<StickerMeta> getStickers( ) {
        return mAllStickMetas;
    }
    
    /**
     * Replaces the contents in place rather than swapping the list object, so references already
     * returned by getStickerMetas see the new entries.
     */
    public void setStickers( List<StickerMeta> stickers ) {
    	  mAllStickMetas.clear();
          mAllStickMetas.addAll(stickers);
    }

    /**
     * Marks the entry as a GIF and sets its loop flag, which onDraw reads to decide whether to
     * keep drawing after end.
     */
    public void addGifSticker( int start, int end, float x, float y, float width, float height, boolean isDisplay, String picUrl, boolean isLoop, boolean isCenter) {
        if (TextUtils.isEmpty(picUrl)) {
        	Log.e("StickerManager","add sticker fail because of url is null");
        	return;
        }
        Log.e("VideoSticker", "addGifSticker x:"+x+" y:"+y);
        StickerMeta stickerMeta = new StickerMeta(start, end, x, y, width, height, isDisplay, picUrl);
        stickerMeta.setIsGif(true);
        stickerMeta.setIsLoop(isLoop);
        stickerMeta.isCenter = isCenter;
        stickerMeta.setGetAssetCallback(getAssetCallback);
        mGifStickerMetas.add(stickerMeta);
    }
    /**
     * Replaces the contents in place, keeping the same list object.
     */
    public void setGifStickerMetas(List<StickerMeta> gifStickers){
    	mGifStickerMetas.clear();
    	mGifStickerMetas.addAll(gifStickers);
    }
    /**
     * Same as the ten-argument overload, but without setting the centering flag.
     */
    public void addGifSticker( int start, int end, float x, float y, float width, float height, boolean isDisplay, String picUrl ,boolean isLoop) {
        if (TextUtils.isEmpty(picUrl)) {
        	Log.e("StickerManager","add sticker fail because of url is null");
        	return;
        }
        Log.e("VideoSticker", "addGifSticker x:"+x+" y:"+y);
        StickerMeta stickerMeta = new StickerMeta(start, end, x, y, width, height, isDisplay, picUrl);
        stickerMeta.setIsGif(true);
        stickerMeta.setIsLoop(isLoop);
        stickerMeta.setGetAssetCallback(getAssetCallback);
        mGifStickerMetas.add(stickerMeta);
    }
    /**
     * The context and the singleton are cleared first, so a later getInstance builds a new
     * manager. Then every entry is released, the bitmap is recycled unless it already was, and the
     * texture id is reset to -1.
     */
    public void release() {
        mContext = null;
        sStickerManager = null;
        for (int i = 0; i < mGifStickerMetas.size();i++) {
        	mGifStickerMetas.get(i).release();
		}
        for (int i = 0; i < mAllStickMetas.size();i++) {
        	mAllStickMetas.get(i).release();
		}
        mAllStickMetas.clear();
        mAllStickMetas = null;
        if (mStickerBitmap != null && !mStickerBitmap.isRecycled()) {
        	mStickerBitmap.recycle();
		}
        mStickerBitmap = null;
        mStickerTexID = -1;
        StickerMeta.releaseStatic();
        System.gc();
    }

    /**
     * onDraw's loops run only when this is true. If only listeners are registered, the lists are
     * empty and onDraw returns false.
     */
    public boolean hasStickers(){
        return mAllStickMetas.size() > 0 || mGifStickerMetas.size() > 0
        		|| mVideoEffectCombineProgressUpdate != null
        		|| mVideoTextEffectCombineProgressUpdate != null;
    }
    /**
     * Returns the same callback instance attached to entries built here, so entries built
     * elsewhere can load assets the same way.
     */
    public Sticker.GetAssetCallback getAssetCallback(){
    	return getAssetCallback;
    }
}
