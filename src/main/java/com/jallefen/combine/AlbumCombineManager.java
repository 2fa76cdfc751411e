/*
 * Builds a photo-album video export on a shared singleton. Image params, an optional theme and
 * audio models are collected first. combine() then hands the images to ImageHardCombine to encode
 * a temporary video and starts an AudioHandleRunnable thread that writes a separate AAC track.
 * Progress arrives through onProgressUpdate. On the last frame it blocks until the audio thread
 * finishes, muxes both files with YyMediaProcessor into the final output (or renames the temp
 * video when no audio file exists) and deletes the intermediates; cancelCombine sets a volatile
 * flag that both wait loops poll, and reset() clears inputs for the next album.
 */
package com.jallefen.combine;

import android.content.Context;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.media.log.MediaLog;
import com.jallefen.JallefenManager;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.filter.StickerManager;
import com.jallefen.media.YyMediaProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumCombineManager {

    private static final String TAG = "AlbumCombineManager";
    private AlbumTheme mAlbumTheme = null;
    private List<AlbumImageParam> mCombineAlbumImageParams;
    /**
     * Lock used only while creating the singleton; the inner null check stops two threads that
     * both passed the outer check from each building an instance.
     */
    private static final Object mCreateSyncObject = new Object();
    private static AlbumCombineManager sInstance;
    /**
     * Volatile so the polling loops in onFinishImageCombine and ffmpegFinished see a cancel set
     * from another thread.
     */
    private volatile boolean mIsCancelCombine = false;
    /**
     * Sum of all image durations, recomputed by finishAddAlbum on each combine and passed to the
     * audio runnable so the sound track spans the same length.
     */
    int mDuration;

    String mOutputSoundUrl;
    String mOutputVideoUrl;
    String mTempOutputVideoUrl;
    AudioHandleRunnable mAudioHandleRunnable;

    /**
     * Intermediate paths registered before muxing and deleted by clearTempFile after the last
     * frame is reported.
     */
    private List<String> mTempFiles;

    private JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback;

    private AlbumCombineManager() {
        mCombineAlbumImageParams = new ArrayList<>();
        mTempFiles = new ArrayList<>();
    }

    public static AlbumCombineManager getInstance() {
        if (null == sInstance) {
            synchronized (mCreateSyncObject) {
                if (null == sInstance) {
                    sInstance = new AlbumCombineManager();
                }
            }
        }
        return sInstance;
    }

    public void setmOnVideoCombineCallback(JallefenManager.OnVideoCombineCallback onVideoCombineCallback) {
        mOnVideoCombineCallback = onVideoCombineCallback;
    }

    public void setAlbumTheme(AlbumTheme albumTheme) {
        mAlbumTheme = albumTheme;
    }

    /**
     * Clears images, theme and queued audio but keeps the callback and the runnable object, so
     * later addAudioModel calls reuse that runnable.
     */
    public void reset() {
        if (mAudioHandleRunnable != null) {
            mAudioHandleRunnable.reset();
        }
        mCombineAlbumImageParams.clear();
        mAlbumTheme = null;
    }

    public void addAlbumImageParam(AlbumImageParam albumImageParam) {
        // Null params or params whose isExist() is false are dropped with a log, so only existing
        // images reach the combine.
        if (albumImageParam != null && albumImageParam.isExist()) {
            mCombineAlbumImageParams.add(albumImageParam);
        } else {
            Log.e(TAG, "param == null  or  file not exist");
        }
    }

    // 添加配音素材
    public void addAudioModel(CombineSoundModel model) {
        // Created lazily; whether this runnable exists later decides if the silent fallback is
        // queued and if hasFinish waits for audio.
        if (mAudioHandleRunnable == null) {
            mAudioHandleRunnable = new AudioHandleRunnable();
        }
        mAudioHandleRunnable.addParam(model);
    }

    /**
     * Gives each image its start offset and totals the length, e.g. durations 3, 2, 4 give offsets
     * 0, 3, 5 and mDuration 9; it runs before the theme is prepared with that total.
     */
    private void finishAddAlbum() {
        mDuration = 0;
        int durationBefore = 0;
        for (AlbumImageParam param : mCombineAlbumImageParams) {
            param.setDurationBefore(durationBefore);
            mDuration += param.getDuration();
            durationBefore += param.getDuration();
        }
    }

    /**
     * Derived paths, e.g. "a.mp4" gives temp video "a.mp4.temp.mp4" and audio "a.mp4.audio.aac".
     * ImageHardCombine takes the soft path where the device has no hardware encoder.
     */
    public void combine(String outputUrl, Context context, int width, int height) {
        // Clears a cancel left from an earlier run so the wait loops don't exit at once.
        mIsCancelCombine = false;
        mOutputVideoUrl = outputUrl;
        mTempOutputVideoUrl = mOutputVideoUrl+".temp.mp4";
        mOutputSoundUrl = outputUrl + ".audio.aac";
        FileUtils.createParentDirs(mOutputVideoUrl);
        finishAddAlbum();
        if (mAlbumTheme != null) {
            mAlbumTheme.prepare(mDuration);
        }
        ImageHardCombine.getInstance().setAlbumTheme(mAlbumTheme);
        ImageHardCombine.getInstance().combine(mCombineAlbumImageParams, mTempOutputVideoUrl, width, height);
        //配音
        if (mAlbumTheme!=null && mAlbumTheme.bgSound != null) {
            // Theme background sounds are queued after the image combine starts but before
            // handleAudio, so they join any dubbing models already added and keep the silent
            // fallback from being used.
            for (AlbumTheme.BgSoundModel bgSoundModel : mAlbumTheme.bgSound) {
                CombineSoundModel model = new CombineSoundModel();
                model.url = bgSoundModel.url;
                model.isAsset = bgSoundModel.isAsset;
                model.isBgSound = true;
                addAudioModel(model);
            }
        }
        handleAudio(mDuration, mOutputSoundUrl, context);
    }

    /**
     * Without an audio runnable only the image encoder is asked; otherwise both must report done.
     */
    public boolean hasFinish() {
        if (mAudioHandleRunnable == null) {
            return ImageHardCombine.getInstance().hasFinish();
        } else {
            return ImageHardCombine.getInstance().hasFinish() && mAudioHandleRunnable.hasFinish();
        }
    }

    private void handleAudio(int duration, String outputUrl, Context context) {
        Log.i("AlbumCombine", "handleAudio mAudioHandleRunnable:" + mAudioHandleRunnable + " outputSoundUrl:" + outputUrl);
        //mAudioHandleRunnable==null 表示无配音
        //此时使用600ms的静音文件作为背景音，生成与视频等长的静音音轨
        if (mAudioHandleRunnable == null) {
            CombineSoundModel model = new CombineSoundModel();
            model.isBgSound = true;
            model.url = YyMediaProcessor.getSilent600Url();
            addAudioModel(model);
        }

        // After the block above the runnable is always set, so the audio thread always starts
        // here.
        if (mAudioHandleRunnable != null) {
            mAudioHandleRunnable.setOutputUrl(outputUrl);
            mAudioHandleRunnable.setDurtion(duration);
            mAudioHandleRunnable.setContext(context);
            // Audio is produced on its own thread while the images encode; onFinishImageCombine
            // later waits for it.
            new Thread(mAudioHandleRunnable).start();
        }
    }

    /**
     * The flag is set before forwarding, so the wait loops break at their next 100 ms poll.
     */
    public void cancelCombine() {
        mIsCancelCombine = true;
        ImageHardCombine.getInstance().cancelCombine();
        if (mAudioHandleRunnable != null) {
            mAudioHandleRunnable.cancelCombine();
        }
    }

    private void onFinishImageCombine() {
        //等待配音输出结束
        if (mAudioHandleRunnable != null) {
            // Polls every 100 ms; an interrupt is only logged, and the finally block checks the
            // cancel flag after each sleep, including an interrupted one.
            while (!mAudioHandleRunnable.hasFinish()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (mIsCancelCombine) {
                        break;
                    }
                }
            }
        }

        //视频和音频合并
        File audioFile = new File(mOutputSoundUrl);
        MediaLog.log("AlbumCombine", "onFinishImageCombine audioFile:" + audioFile + " exist:" + audioFile.exists());
        // Both intermediates are registered for deletion only on this path, and because the mux
        // reads them clearTempFile must run afterwards.
        if (audioFile.exists()) {
            mTempFiles.add(mOutputSoundUrl);
            mTempFiles.add(mTempOutputVideoUrl);
            YyMediaProcessor.mixVideoAudio(mTempOutputVideoUrl, mOutputSoundUrl, mOutputVideoUrl);
            // Blocks until YyMediaProcessor reports no pending commands, or a cancel, before the
            // final progress is sent.
            ffmpegFinished();
            if (mAudioHandleRunnable != null) {
                mAudioHandleRunnable.reset();
            }
        } else {
            // Without an audio file the temp video becomes the output as is, with no mux and
            // nothing queued for deletion.
            FileUtils.renameFile(mTempOutputVideoUrl, mOutputVideoUrl);
            if (mAudioHandleRunnable != null) {
                mAudioHandleRunnable.reset();
            }
        }

    }

    private void clearTempFile(){
        //删除临时文件
        for (String url:mTempFiles){
            File file=new File(url);
            if (file.exists()){
                file.delete();
            }
        }
        mTempFiles.clear();

        // Also lets the audio runnable delete its own intermediates.
        if (mAudioHandleRunnable!=null){
            mAudioHandleRunnable.clearTempFile();
        }
    }

    private void ffmpegFinished(){

        // Cancel is checked both in the condition and after the sleep, so a cancel during the
        // sleep ends the wait without another hasExecCmds call.
        while (YyMediaProcessor.hasExecCmds() && !mIsCancelCombine){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mIsCancelCombine) {
                break;
            }
        }

    }

    public void onProgressUpdate(int curFrame, int totalFrame, int stickerID) {

        // -1 in either value means there is no sticker frame to advance.
        if (curFrame != -1 && stickerID != -1) {
            VideoCombineManager.getInstance().updateStickerTexture(stickerID, curFrame);
        }

        // On the last frame progress is first reported at 99 percent (e.g. 200 total gives 198).
        // The call then blocks for audio and muxing before the 200 of 200 report below.
        if (curFrame == totalFrame) {
            notifyCombineUpdate(totalFrame, (int) (totalFrame * 0.99));
            onFinishImageCombine();
        }
        notifyCombineUpdate(totalFrame, curFrame);
        if (totalFrame == curFrame) {
            // Stickers and temp files are released only after that final report, so nothing is
            // deleted while the mux still reads it.
            StickerManager.getInstance().releaseStickerTexID();
            clearTempFile();
            Log.i("VideoCombine", "finish combine");
        }
    }

    public void notifyCombineUpdate(int totalFrame, int curFrame) {
        if (mOnVideoCombineCallback != null) {
            mOnVideoCombineCallback.onProgress(totalFrame, curFrame);
        }
    }

    /**
     * Package-private so other classes in this package can report failures through the same
     * callback.
     */
    void notifyCombineError(int errorCode) {
        if (mOnVideoCombineCallback != null) {
            mOnVideoCombineCallback.onError(errorCode);
        }
    }
}
