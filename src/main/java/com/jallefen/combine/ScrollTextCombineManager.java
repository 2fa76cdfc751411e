/*
 * Turns the stored text into a video by the shared album pipeline. It draws one opaque black frame
 * at the current codec width and height. It builds a theme holding a single white font entry that
 * spans the whole duration, then hands frame and theme to AlbumCombineManager. That manager also
 * does the encoding and takes the callback and cancel requests passed on here. setParam must store
 * non-empty text before combine, or combine does nothing.
 */
package com.jallefen.combine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.constant.VideoCodecs;
import com.jallefen.JallefenManager;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作
 * setParam
 * combine
 */
public class ScrollTextCombineManager {
    /**
     * Created lazily; the second null check inside the lock keeps two threads that both saw null
     * from each building an instance.
     */
    private static ScrollTextCombineManager sInstance = null;
    private final static Object mCreateSyncObject = new Object(); //用于加锁创建实例

    private int mDuration;
    private String mText;

    private ScrollTextCombineManager() {
    }

    public static ScrollTextCombineManager getInstance() {
        if (sInstance == null) {
            synchronized (mCreateSyncObject) {
                if (sInstance == null) {
                    sInstance = new ScrollTextCombineManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses a default duration of 4000, in whatever unit the two-argument setParam stores.
     */
    public void setParam(String string) {
        setParam(string, 4000);
    }

    public void setmOnVideoCombineCallback(JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback) {
        AlbumCombineManager.getInstance().setmOnVideoCombineCallback(mOnVideoCombineCallback);
    }

    public void cancelCombine() {
        AlbumCombineManager.getInstance().cancelCombine();
    }

    /**
     * Null or empty text is ignored and keeps the earlier text and duration, so a later combine
     * reuses them.
     */
    public void setParam(String string, int duration) {
        if(TextUtils.isEmpty(string)) {
            return;
        }
        mText = string;
        mDuration = duration;
    }

    public void combine(String outputUrl) {
        if(TextUtils.isEmpty(mText)) {
            return;
        }
        Log.i("ScrollCombine", "combine outputUrl：" + outputUrl);
        Bitmap bitmap = Bitmap.createBitmap(VideoCodecs.currentWidth, VideoCodecs.currentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff000000);
        List<AlbumTheme.FontModel> fontModels = new ArrayList<AlbumTheme.FontModel>();
        AlbumTheme.FontModel fontModel = new AlbumTheme.FontModel();
        fontModels.add(fontModel);
        fontModel.text = mText;
        fontModel.size = 42;
        fontModel.color = "#ffffff";
        fontModel.start = 0;
        fontModel.end = mDuration;

        AlbumTheme albumTheme = new AlbumTheme("",
                null, null, null, null, null, fontModels);
        // The reset comes before the add and set calls below, so those calls apply to a freshly
        // reset shared manager.
        AlbumCombineManager.getInstance().reset();
        AlbumImageParam albumImageParam = new AlbumImageParam();
        albumImageParam.bitmap = bitmap;
        // The image lasts as long as the font entry's 0 to mDuration window, so the text can show
        // for the whole clip.
        albumImageParam.setDuration(mDuration);
        AlbumCombineManager.getInstance().addAlbumImageParam(albumImageParam);
        AlbumCombineManager.getInstance().setAlbumTheme(albumTheme);
        // Passes the same codec width and height used for the frame, so the output size matches
        // the drawn bitmap.
        AlbumCombineManager.getInstance().combine(outputUrl, null, VideoCodecs.currentWidth, VideoCodecs.currentHeight);
    }
}
