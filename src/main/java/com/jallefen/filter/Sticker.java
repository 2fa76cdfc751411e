/*
 * Holds one sticker set: still images described by StickerMeta entries and a list of GifSticker
 * animations. Still images are painted once into a single offscreen bitmap at a requested size,
 * each centred on its meta position with its rotation and scale. GIF stickers are sized through
 * their own combine. A shared empty instance backed by a 100x100 bitmap stands in when there is no
 * sticker. getGifFilterConfig joins the blend strings of all GIF stickers, and release frees every
 * bitmap the set holds.
 */
package com.jallefen.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Sticker {

    /**
     * Created once in the static block and given a bitmap on first getEmptySticker call; if it is
     * released, the next getEmptySticker call allocates a new one.
     */
    private static Sticker mEmptySticker;

    static {
        mEmptySticker = new Sticker();
    }

    public static Sticker getEmptySticker() {
        if ( mEmptySticker.mFinalBitmap == null) {
            mEmptySticker.mFinalBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        return mEmptySticker;
    }

    public boolean isEmptySticker() {
        return this == mEmptySticker;
    }

    public int width;
    public int height;
    private Bitmap mFinalBitmap;

    private GetAssetCallback mGetAssetCallback;
    private Paint mPicturePaint = new Paint();
    private String mGifFilterConfig = null;

    private List<StickerMeta> mDatas = new ArrayList<StickerMeta>();
    private List<GifSticker>  mGifStickers = new ArrayList<GifSticker>();

    public interface GetAssetCallback {
        public InputStream getAssetInputStream(String fileName);

        public Bitmap getAssetBitmap(String fileName);
    }

    public void setGetAssetCallback(GetAssetCallback callback) {
        mGetAssetCallback = callback;
    }

    public void addGifSticker(GifSticker sticker)
    {
        mGifStickers.add(sticker);
    }
    public void addStickerMeta(StickerMeta meta) {

        // Every meta gets the StickerManager instance's asset callback and is loaded before it is
        // stored, so combineSticker later finds its bitmap already set or null.
        meta.setGetAssetCallback( StickerManager.getInstance().getAssetCallback());
        meta.load();

        mDatas.add(meta);
    }

    public  Bitmap getBitmap()
    {
        return mFinalBitmap;
    }

    public boolean hasGifSticker()
    {
        return !mGifStickers.isEmpty();
    }

    public GifSticker getGifSticker( int index)
    {
        // An index past the end gives null; a negative index makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if ( index < mGifStickers.size()) {
            return mGifStickers.get(index);
        }
        return null;
    }

    private void combineSticker( int width , int height)
    {
        if ( width == 0 || height == 0) {
            return;
        }

        // Releasing also frees the GIF stickers' bitmaps. No bitmap is made when there is no
        // still-image meta.
        if(this.width != width || this.height != height || mFinalBitmap != null){
            release();
        }
        this.width = width;
        this.height = height;

        if ( mFinalBitmap == null  && !mDatas.isEmpty()) {
            mFinalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mFinalBitmap);

            for (StickerMeta stick : mDatas) {
                drawBitmap(canvas, stick);
            }
            canvas.save(Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG
            );
            canvas.restore();


        }

    }

    private void combineGifSticker( int width, int height)
    {
        if ( width == 0 || height == 0) {
            return;
        }

        for (GifSticker sticker:mGifStickers) {
            sticker.combine(width, height);
        }

    }


    public void combine( int width , int height)
    {
    }

    public void resetGifFilterConfig()
    {
        mGifFilterConfig = null;
    }
    public String getGifFilterConfig( int layer )
    {
        if ( mGifFilterConfig == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            for (int i = 0 ;i < mGifStickers.size();i ++) {
                String config = mGifStickers.get(i).getGifFilterConfig(layer,i);
                builder.append(config + " ");
            }
            mGifFilterConfig = builder.toString();
        }
        return mGifFilterConfig;
    }

    private void drawBitmap(Canvas canvas,StickerMeta stickModel) {
        if (stickModel.bitmap != null) {
            int halfWidth = 0;
            int halfHeight = 0;

            halfWidth = -stickModel.bitmap.getWidth()/2;
            halfHeight = -stickModel.bitmap.getHeight()/2;

            // Each transform is undone in reverse order after drawing, so the next meta starts
            // from an untransformed canvas.
            canvas.translate(stickModel.x, stickModel.y);

            canvas.rotate( stickModel.rotate);
            canvas.scale(stickModel.scale, stickModel.scale);

            canvas.drawBitmap(stickModel.bitmap,
                    halfWidth, halfHeight,
                    mPicturePaint);

            canvas.scale(1.0f / stickModel.scale, 1.0f / stickModel.scale);

            canvas.rotate( -stickModel.rotate);

            canvas.translate(-stickModel.x, -stickModel.y);
        } else {
            Log.e("Sticker", "stickModel.bitmap null");
        }
    }



    public void release()
    {
        if ( mFinalBitmap != null && !mFinalBitmap.isRecycled()) {
            mFinalBitmap.recycle();
            mFinalBitmap = null;
        }
        for (GifSticker sticker:mGifStickers) {
            sticker.release();
        }
    }
}
