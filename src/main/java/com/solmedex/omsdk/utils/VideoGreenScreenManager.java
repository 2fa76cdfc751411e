/*
 * Exports one green-screen video at a time, with no queue. start() resets the engine's combine
 * params, effects, stickers and sound models on the calling thread, then runs
 * combineVideoWithGreenFilter on a new thread. Progress and the result come back through the
 * combine callback, which reports curTime as a share of totalTime and calls onDone(true) at the
 * end or onDone(false) on an error. The running flag is set by start and cleared on completion, on
 * error or when a cancel is reported.
 */
package com.solmedex.omsdk.utils;

import android.graphics.Bitmap;

import com.jallefen.JallefenManager;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.effect.EffectManager;
import com.jallefen.filter.StickerManager;
import com.jallefen.media.YyMediaProcessor;

import java.text.DecimalFormat;

/**
 * Runs one green-screen combine through JallefenManager. It shares JallefenManager's single combine
 * callback with VideoExportManager, so start() registers it again.
 */
public class VideoGreenScreenManager {
    private static VideoGreenScreenManager instance;

    /**
     * volatile so that a value written on a callback or worker thread is seen by callers of
     * getIsExportRunning.
     */
    private volatile boolean mIsExportRunning = false;

    DecimalFormat df = new DecimalFormat("#0.0");

    private OnVideoExportListener mOnVideoExportListener;
    private JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback = new JallefenManager.OnVideoCombineCallback() {
        @Override
        public void onStart() {
            LogUtil.d("==onProgress:onStart");
        }

        @Override
        public void onError(int errorCode) {
            LogUtil.d("==onProgress:onError:" + errorCode);
            mIsExportRunning = false;
            if (mOnVideoExportListener != null) {
                mOnVideoExportListener.onDone(false);
            }
        }

        @Override
        public void onProgress(int totalTime, int curTime) {
            LogUtil.d("==onProgress:totalTime:" + totalTime + ";curTime:" + curTime);
            if (mOnVideoExportListener != null) {
                mOnVideoExportListener.handle(getPercent(totalTime, curTime));
            }

            // Completion is detected when curTime reaches totalTime, whether or not a listener
            // is set.
            if (curTime >= totalTime) {
                // onDone runs before the flag clears, so getIsExportRunning still returns true
                // inside it.
                if (mOnVideoExportListener != null) {
                    mOnVideoExportListener.onDone(true);
                }
                mIsExportRunning = false;
            }
        }
    };

    private VideoGreenScreenManager() {
        JallefenManager.getsInstance().setmOnVideoCombineCallback(mOnVideoCombineCallback);
    }

    public boolean getIsExportRunning() {
        return mIsExportRunning;
    }

    public static VideoGreenScreenManager getInstance() {
        if (instance == null) {
            instance = new VideoGreenScreenManager();
        }
        return instance;
    }

    public void start(final Bitmap bitmap, final String inputUrl, final String outputUrl, final int rotation, final int greenType, final float smoothing, final float thresholdSensitivity) {

        mIsExportRunning = true;
        JallefenManager.getsInstance().setmOnVideoCombineCallback(mOnVideoCombineCallback);

        JallefenManager.getsInstance().resetMultiCombineVideoParams();
        VideoCombineUtils.getInstance().reset();

        // Effects, stickers and sound models live in shared singletons, so they are cleared before
        // this combine.
        EffectManager.getInstance().clear();
        StickerManager.getInstance().clearStickers();
        JallefenManager.getsInstance().clearCombineSoundModels();

        // start returns without waiting for the combine; its progress and result come only through
        // mOnVideoCombineCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JallefenManager.getsInstance().combineVideoWithGreenFilter(
                        outputUrl,
                        inputUrl,
                        rotation,
                        bitmap,
                        greenType,
                        smoothing,
                        thresholdSensitivity
                );
            }
        }).start();


    }

    /**
     * Example: curTime 45 of totalTime 60 gives 75.0, formatted as "75.0%".
     */
    private String getPercent(int totalTime, int curTime) {
        double percent = curTime / (float) totalTime * 100.0;
        LogUtil.d("==onProgress:getPercent:" + percent + "%");
        return df.format(percent) + "%";
    }

    /**
     * The wrapper forwards to the caller's callback before clearing the running flag and passing
     * false to YyMediaProcessor.setCancel, so getIsExportRunning still returns true inside that
     * callback.
     */
    public void cancel(final JallefenManager.OnCancelVideoCombineCallback onCancelVideoCombineCallback) {
        JallefenManager.getsInstance().setOnCancelVideoCombineCallback(new JallefenManager.OnCancelVideoCombineCallback() {
            @Override
            public void onCanceled() {
                if (onCancelVideoCombineCallback != null) {
                    onCancelVideoCombineCallback.onCanceled();
                }
                mIsExportRunning = false;
                YyMediaProcessor.setCancel(false);
            }
        });
        JallefenManager.getsInstance().cancelCombineGreenVideo();
    }

    public void setOnVideoExportListener(OnVideoExportListener listener) {
        mOnVideoExportListener = listener;
    }

    /**
     * handle receives text such as "75.0%"; onDone reports true on completion and false on an
     * engine error.
     */
    public interface OnVideoExportListener {
        void handle(String percent);

        void onDone(boolean isSuccess);
    }
}
