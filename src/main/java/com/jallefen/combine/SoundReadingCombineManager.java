/*
 * Builds a video from a back image and a sound clip. combine decodes the back image and two
 * drawable images into a SoundReadingParam and takes the duration from the sound file. It starts
 * the image combine into a temp file, then starts audio work on a new thread through
 * AudioHandleRunnable. Progress comes back through onProgressUpdate. At the final frame it waits
 * for the audio, then either muxes temp video and audio into the output or, with no audio file,
 * renames the temp video. After that it deletes the temp files. The volatile cancel flag is read
 * by both wait loops so a cancel ends them.
 */
package com.jallefen.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.jallefen.R;
import com.jallefen.JallefenManager;
import com.jallefen.filter.StickerManager;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.soundReading.SoundReadingParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.view.MediaInfo;

/**
 * Builds a video from a back image plus cover and pointer images, then muxes the sound clip in as
 * audio.
 */
public class SoundReadingCombineManager {
    private static final String TAG = "SoundCombine";
    private static SoundReadingCombineManager sInstance = null;
    private final static Object mCreateSyncObject = new Object(); //用于加锁创建实例
    /**
     * Written by cancelCombine and read by the polling loops, which may run on other threads;
     * volatile makes each write visible to them.
     */
    private volatile boolean mIsCancelCombine = false;
    private JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback;
    private SoundReadingParam mSoundReadingParam;
    /**
     * Derived from outputUrl in combine, e.g. "/x/out.mp4" gives audio "/x/out.mp4.audio.aac" and
     * temp video "/x/out.mp4.temp.mp4".
     */
    String mOutputSoundUrl;
    String mOutputVideoUrl;
    String mTempOutputVideoUrl;

    private SoundReadingCombineManager() {
    }

    public static SoundReadingCombineManager getInstance() {
        if (sInstance == null) {
            synchronized (mCreateSyncObject) {
                if (sInstance == null) {
                    sInstance = new SoundReadingCombineManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Paths to delete after the final frame; filled only when the mux path runs.
     */
    private List<String> mTempFiles = new ArrayList<>();

    /**
     *   合成点读视频
     * @param backUrl 底图路径
     * @param soundUrl 语音片段路径
     * @param context
     * @param outputUrl 输出路径
     */
    public void combine(String backUrl, String soundUrl, Context context, String outputUrl) {
        // The two drawable images need the context's resources, so a null context returns before
        // any state changes.
        if (context == null) return;
        // Cleared at the start so a cancel from an earlier run does not stop this one.
        mIsCancelCombine = false;
        mOutputVideoUrl = outputUrl;
        mTempOutputVideoUrl = mOutputVideoUrl + ".temp.mp4";
        mOutputSoundUrl = outputUrl + ".audio.aac";
        //首先检查输出目录是否存
        FileUtils.createParentDirs(mOutputVideoUrl);
        // The previous run's param is released before a new one replaces it.
        if (mSoundReadingParam != null) {
            mSoundReadingParam.release();
            mSoundReadingParam = null;
        }
        mSoundReadingParam = new SoundReadingParam();
        Bitmap backBitmap = BitmapFactory.decodeFile(backUrl);
        Bitmap coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_record_cover);
        Bitmap pointerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_record_pointer);
        mSoundReadingParam.setSoundReadingUrl(soundUrl);
        mSoundReadingParam.initParam(coverBitmap, pointerBitmap, backBitmap);
        // These bitmaps are recycled right after initParam, so SoundReadingParam cannot keep
        // drawing from them afterward; decodeFile returns null when the back file can't be
        // decoded, hence the check on that one only.
        coverBitmap.recycle();
        pointerBitmap.recycle();
        if (backBitmap != null) backBitmap.recycle();
        // The video length follows the sound clip's length, and the same value is passed to the
        // audio thread below.
        mSoundReadingParam.setDuration(MediaInfo.getInstance().getDuration(mSoundReadingParam.getSoundReadingUrl()));
        // ImageHardCombine takes the soft path where the device has no hardware encoder.
        ImageHardCombine.getInstance().combineSoundReading(mSoundReadingParam, mTempOutputVideoUrl);
        CombineSoundModel model = new CombineSoundModel();
        model.url = soundUrl;
        model.isVoiceOver = true;
        {
            // One runnable is kept and reused across runs; addParam hands it this run's sound
            // model before the thread starts.
            if (mAudioHandleRunnable == null) {
                mAudioHandleRunnable = new AudioHandleRunnable();
            }
            mAudioHandleRunnable.addParam(model);
            handleAudio(mSoundReadingParam.getDuration(), mOutputSoundUrl);
        }
    }

    AudioHandleRunnable mAudioHandleRunnable;

    /**
     * Output path and duration are set before start, so the new thread sees them; each call starts
     * a new Thread on the same runnable object.
     */
    private void handleAudio(int duration, String outputUrl) {
        mAudioHandleRunnable.setOutputUrl(outputUrl);
        mAudioHandleRunnable.setDurtion(duration);
        new Thread(mAudioHandleRunnable).start();
    }

    /**
     * The flag is set first so the wait loops in onFinishImageCombine and ffmpegFinished stop on
     * their next check.
     */
    public void cancelCombine() {
        mIsCancelCombine = true;
        ImageHardCombine.getInstance().cancelCombine();
        if (mAudioHandleRunnable != null)
            mAudioHandleRunnable.cancelCombine();
    }

    /**
     * Until an audio runnable has been created, only the image side decides whether the combine
     * has finished.
     */
    public boolean hasFinish() {
        if (mAudioHandleRunnable != null) {
            Log.d(TAG, "image finish combine:" + ImageHardCombine.getInstance().hasFinish() + " audio finish:" + mAudioHandleRunnable.hasFinish());
            return ImageHardCombine.getInstance().hasFinish() && mAudioHandleRunnable.hasFinish();
        } else
            return ImageHardCombine.getInstance().hasFinish();
    }

    /**
     * Runs inside onProgressUpdate on the final frame, so it blocks that caller while it polls
     * every 100 for the audio; the cancel check sits in finally so it runs after an interrupt too.
     */
    private void onFinishImageCombine() {
        //等待音频生成完毕，取消时不再等待
        if (mAudioHandleRunnable != null)
            while (!mAudioHandleRunnable.hasFinish()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (mIsCancelCombine) break;
                }
            }
        // Whether the audio file exists picks the path: mux and mark both inputs for deletion, or
        // rename the temp video to the output with no audio track.
        File file = new File(mOutputSoundUrl);
        if (file.exists()) {
            mTempFiles.add(mOutputSoundUrl);
            mTempFiles.add(mTempOutputVideoUrl);
            YyMediaProcessor.mixVideoAudio(mTempOutputVideoUrl, mOutputSoundUrl, mOutputVideoUrl);
            // Waits until YyMediaProcessor has no queued commands before the runnable reset and
            // the temp deletion that follow in onProgressUpdate.
            ffmpegFinished();
            if (mAudioHandleRunnable != null) {
                mAudioHandleRunnable.reset();
            }
        } else {
            FileUtils.renameFile(mTempOutputVideoUrl, mOutputVideoUrl);
        }
    }

    private void ffmpegFinished() {
        while (YyMediaProcessor.hasExecCmds()) {
            if (mIsCancelCombine) return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mIsCancelCombine) return;
        }
    }

    /**
     * A progress of -1 skips the sticker texture update but is still reported to the callback.
     */
    public void onProgressUpdate(int curProgress, int duration, int stickerTexID) {
        Log.d(TAG, "onProgressUpdate curProgress:" + curProgress + " duration:" + duration + " stickerTexID:" + stickerTexID);
        if (curProgress != -1) {
            VideoCombineManager.getInstance().updateStickerTexture(stickerTexID, curProgress);
        }
        // On the final frame it reports 99% before the blocking wait and mux, e.g. duration 1000
        // gives 990, then reports 1000 once onFinishImageCombine returns.
        if (curProgress == duration) {
            notifyCombineUpdate(duration, (int) (duration * 0.99));
            //图片合成完毕，开始合成音频
            onFinishImageCombine();
        }
        notifyCombineUpdate(duration, curProgress);
        // Cleanup runs only after the final progress report, so the sticker texture and temp files
        // stay alive until the mux is done.
        if (duration == curProgress) {
            StickerManager.getInstance().releaseStickerTexID();
            clearTempFile();
            Log.d("VideoCombine", "finish combine");
        }
    }

    /**
     * Only existing files are deleted; the list is emptied so the next run starts with none.
     */
    private void clearTempFile() {
        //删除临时文件
        for (String path : mTempFiles) {
            File saveFile = new File(path);
            Log.d("VideoCombine", "delete temp file:" + path);
            if (saveFile.exists()) {
                Log.d("VideoCombine", "exists then delete file:" + path);
                saveFile.delete();
            }
        }
        mTempFiles.clear();
        if (mAudioHandleRunnable != null)
            mAudioHandleRunnable.clearTempFile();
    }

    public void setmOnVideoCombineCallback(JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback) {
        this.mOnVideoCombineCallback = mOnVideoCombineCallback;
    }

    public void notifyCombineUpdate(int total, int progress) {
        if (mOnVideoCombineCallback != null) {
            mOnVideoCombineCallback.onProgress(total, progress);
        }
    }

    /**
     * Does nothing when no callback has been set.
     */
    void notifyCombineError(int errorCode) {
        if (mOnVideoCombineCallback != null) {
            mOnVideoCombineCallback.onError(errorCode);
        }
    }
}
