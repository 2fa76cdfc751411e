/*
 * Builds one poster image on a background thread and reports the result through a listener.
 * combine stores the poster and output path in shared fields, sets the busy flag and hands a
 * shared runnable to a single-thread executor. The runnable runs doCombine, which draws the
 * layer-0 background picture onto a same-sized bitmap, then every other element through its own
 * combineDraw, then the front picture on top, and saves the result as a JPEG. onSuccess fires only
 * after a successful save, onFailed carries an error code, and the busy flag is cleared after each
 * run so the next combine is accepted.
 */
package com.jallefen.poster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.jallefen.poster.model.PosterPicElement;
import com.jallefen.utils.ImageUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 海报图片合成，执行在子线程
 */
public class PosterCombine {
    private static final String TAG = "PosterCombine";
    /**
     * Volatile because the worker thread clears it while combine reads and sets it on the caller's
     * thread; while it is true, new requests are dropped.
     */
    private volatile boolean isCombining = false;    // 是否正在合成
    private String mOutputUrl;  // 合成海报图输出路径
    private Poster mCombinePoster = null;   // 需要合成的海报对象
    private ExecutorService mSingleThreadPool;  // 单线程
    private OnPosterCombine mOnPosterCombine;   // 回调
    /**
     * Error codes passed to onFailed: 0 when the poster has no layer-0 picture element, 1 when the
     * background file is missing or cannot be decoded.
     */
    public static final int ERRCODE_NO_BG_ELEMENT = 0;
    public static final int ERRCODE_BG_NOEXIST = 1;

    public PosterCombine() {
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    private static PosterCombine sInstance;
    private static final Object mCreateSyncObject = new Object();

    /**
     * Lazily creates one shared instance, checking again inside the lock so two racing callers do
     * not both construct it.
     */
    public static PosterCombine getInstance() {
        if (sInstance == null) {
            synchronized (mCreateSyncObject) {
                if (sInstance == null) {
                    sInstance = new PosterCombine();
                }
            }
        }
        return sInstance;
    }


    /**
     * Callbacks run on the executor's worker thread, not on the thread that called combine.
     */
    public void setOnPosterCombine(OnPosterCombine listener) {
        mOnPosterCombine = listener;
    }

    /**
     * @param poster
     * @param outputUrl 合成海报输出路径
     */
    public synchronized void combine(Poster poster, String outputUrl) {
        // The method is synchronized so the busy check and the later flag set cannot interleave
        // between callers; a request made while busy is only logged and gets no callback.
        if (isCombining) {
            Log.e(TAG, "poster combining can't execute more task！！！");
            return;
        }
        // Invalid input is rejected with a log line only, so the listener hears nothing.
        if (poster == null || TextUtils.isEmpty(outputUrl) || poster.element == null) {
            Log.e(TAG, "poster null or outputUrl null！！！");
            return;
        }
        // Parent directories are created here so saveBitmap on the worker thread can write the
        // file.
        FileUtils.createParentDirs(outputUrl);
        mCombinePoster = poster;
        mOutputUrl = outputUrl;
        Log.i(TAG, "start to combine url:" + mOutputUrl);
        // The flag is set before scheduling, so a call that arrives before the worker starts is
        // already refused.
        isCombining = true;
        mSingleThreadPool.execute(mCombineRunnable);
    }

    private void notifyCombineFailed(int errCode) {
        Log.i(TAG, "notifyCombineFailed errCode:" + errCode);
        if (mOnPosterCombine != null) {
            mOnPosterCombine.onFailed(errCode);
        }
    }

    private Runnable mCombineRunnable = new Runnable() {
        @Override
        public void run() {
            // doCombine reports its own failures through notifyCombineFailed, so only success is
            // reported here.
            if (doCombine()) {
                if (mOnPosterCombine != null) {
                    mOnPosterCombine.onSuccess(mOutputUrl);
                }
            }
            isCombining = false;
        }
    };

    private boolean doCombine() {
        //start to draw poster
        Poster poster = mCombinePoster;
        // The poster can be null if release() ran after scheduling; the run then ends with no
        // callback.
        if (poster == null) {
            return false;
        }
        // The background is the picture element with layer 0, and the front is the one whose
        // layerIndex equals Integer.MAX_VALUE. Both are excluded from the loop below.
        PosterPicElement bgElement = poster.getBgElement();
        PosterPicElement frontElement = poster.getFrontImgElement();
        if (bgElement == null) {
            notifyCombineFailed(ERRCODE_NO_BG_ELEMENT);
            return false;
        }

        if (!bgElement.isExist()) {
            notifyCombineFailed(ERRCODE_BG_NOEXIST);
            return false;
        }

        Paint paint = new Paint();
        Bitmap srcBitmap = BitmapFactory.decodeFile(bgElement.url);
        if (srcBitmap == null) {
            notifyCombineFailed(ERRCODE_BG_NOEXIST);
            return false;
        }
        // The canvas size comes from the decoded background, so the output has that image's pixel
        // size.
        Bitmap result = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        Log.i(TAG, "draw bg bitmap");
        // Elements are drawn in list order, so later entries cover earlier ones.
        for (PosterElement pe : poster.element) {
            if (pe == bgElement || pe == frontElement) {
                continue;
            }

            pe.combineDraw(canvas);
            Log.i(TAG, "draw combineDraw...");
        }

        Bitmap frontBitmap = null;
        // The front image is drawn last at the origin without scaling; a front file that cannot be
        // decoded is skipped without an error.
        if (frontElement != null) {
            frontBitmap = BitmapFactory.decodeFile(frontElement.url);
            if (frontBitmap != null) {
                canvas.drawBitmap(frontBitmap, 0, 0, paint);
            }
        }

        // The file is saved as JPEG, then its path is passed to ImageUtil.markUserInfo.
        FileUtils.saveBitmap(result, mOutputUrl, Bitmap.CompressFormat.JPEG, true);
        ImageUtil.markUserInfo(mOutputUrl);
        Log.i(TAG, "draw combineDraw finish...");
        // Bitmaps are recycled only after the file has been written.
        srcBitmap.recycle();
        result.recycle();
        if (frontBitmap != null) {
            frontBitmap.recycle();
        }
        return true;
    }

    /**
     * Clears the listener and the pending poster; the executor keeps running. A run in progress
     * may finish without a success callback.
     */
    public void release() {
        mOnPosterCombine = null;
        mCombinePoster = null;
    }

    /**
     * Nothing in this class calls onCanceled.
     */
    public interface OnPosterCombine {
        public void onSuccess(String url);

        public void onFailed(int errorcode);

        public void onCanceled();
    }

}
