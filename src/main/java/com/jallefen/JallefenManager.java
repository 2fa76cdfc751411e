/*
 * Combines filtered videos with their audio and filters single bitmaps, driving a native filter
 * renderer and the YyMediaProcessor command queue from worker threads that poll shared flags. In
 * the single-video path, combineVideoWithFilter renders a silent video on one thread while
 * handleAudio mixes the sound models on another; the audio thread waits for mHasFinishCombineVideo
 * before muxing the two. In the multi-segment path with mIsUseNew false, multiVideoStartCombine
 * splits each segment's audio, runs mHandleAudioRunnable beside per-segment rendering, then
 * concatenates and muxes. Progress goes through nativeOnCombineProgress, scaled by the static
 * stage fraction mCombineAudioRation. The cancel methods raise flags and start one waiter thread
 * that fires onCanceled once the workers stop. init must run before any filter asks
 * loadImageCallback for an image, since the callback reads mContext.
 */
package com.jallefen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.media.render.VideoRenderer;
import com.solmedex.media.render.view.YYMultiVideoGLView;
import com.jallefen.combine.AlbumCombineManager;
import com.jallefen.combine.CombineSoundModel;
import com.jallefen.combine.SoundReadingCombineManager;
import com.jallefen.combine.VideoCombineManager;
import com.jallefen.combine.VideoParamManager;
import com.jallefen.filter.StickerManager;
import com.jallefen.filter.StickerMeta;
import com.jallefen.image.YyImageProcessor;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.utils.DeviceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.wysaid.common.TextureUtil;
import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEFFmpegNativeLibrary;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.MultiVideoRenderer;

public class JallefenManager {
    public static final String TAG = JallefenManager.class.getSimpleName();
    /**
     * Sound sources for the single-video mix; the render thread inserts the extracted original
     * track at index 0. The multi path moves these into mMultiExtraAudioParams and empties this
     * list. addCombineSoundModel does not add to this list.
     */
    private List<CombineSoundModel> mCombineSoundModels = new ArrayList<>();
    /**
     * Last total passed to nativeOnCombineProgress, before the multi path swaps in the overall
     * duration; the audio thread reuses it when it reports progress itself.
     */
    private static int mCombineTotal;
    /**
     * Set by the software branch of cancelCombineGreenVideo and cleared at the start of each
     * combineVideoWithFilter call; the worker wait loops check it and return early.
     */
    private boolean mIsCancelCombine = false;
    /**
     * Shared by all four cancel methods so that only one waiter thread exists at a time; a second
     * cancel while one is waiting still forwards its cancel request but starts no new thread.
     */
    private boolean mIsCancelCombineThreadRunning = false;
    /**
     * Fraction between 0 and 1 that nativeOnCombineProgress multiplies each position by; each
     * audio stage raises it, and 1.0 is the only value at which a full total may be reported.
     */
    private static float mCombineAudioRation = 1.0f;
    private static float mMultiCombineAudioRation = 1.0f;
    /**
     * Where the renderer writes. It equals mVideoOutputFile unless the original audio is kept;
     * then it is saveFilepath plus "temp.mp4", which the audio thread muxes into mVideoOutputFile
     * and then deletes.
     */
    private String mTempVideoOutputFile;
    private String mVideoOutputFile;
    /**
     * Created on the first getsInstance call and kept for the life of the process.
     */
    private static JallefenManager sInstance;
    private OnVideoCombineCallback mOnVideoCombineCallback;
    private OnCancelVideoCombineCallback mOnCancelVideoCombineCallback;
    private Context mContext;
    /**
     * The current cancel waiter thread.
     */
    private Thread mCancelCallbackThread;
    /**
     * Built in handleAudio and set back to null right after start, so each call builds a new
     * Thread.
     */
    private Thread mAudioCombineThread;
    /**
     * Same pattern as mAudioCombineThread: a Thread object cannot be started twice, so every
     * render call builds its own.
     */
    Thread mCombineThread;
    static int index;
    /**
     * When true, the legacy multi path deletes every path in deleteFileUrl after the final mux.
     */
    public boolean mIsToDeleteTempFileAfterCombine = true;
    /**
     * Intermediate files that the legacy multi path collects while running, and deletes at the end
     * when mIsToDeleteTempFileAfterCombine is set.
     */
    public List<String> deleteFileUrl = new ArrayList<>();
    /**
     * Segments for the legacy multi path, in play order. The list size at construction time names
     * each segment's temp output.
     */
    public List<MultiCombineVideoParam> mMultiCombineVideoParams = new ArrayList<>();
    Thread mMultiVideoCombineThread = null;
    Thread mMultiAudioCombineThread = null;
    /**
     * True while the legacy multi thread runs. Both cancelCombineGreenVideo and canExecCombine
     * read it.
     */
    boolean mIsMultiVideoCombineThreadRun = false;
    /**
     * True while mHandleAudioRunnable runs; the multi thread waits on it before concatenating.
     */
    boolean mIsMultiAudioCombineThreadRun = false;
    /**
     * Chooses VideoCombineManager over the legacy thread in multiVideoStartCombine; nothing in
     * this class changes it.
     */
    boolean mIsUseNew = true;
    /**
     * True while a render thread runs. New render calls are rejected until it clears.
     */
    boolean mIsCombineThreadRun = false;
    /**
     * When true, the audio thread stops waiting on queued commands and skips the mix step; it is
     * cleared again when the thread finishes.
     */
    private boolean mIsStopAudioCombineThread = false;
    private boolean mIsAudioCombineThreadRunning = false;
    private CGEImageHandler mImageHandler;
    private YyImageProcessor mYyImageProcessor = new YyImageProcessor();

    private JallefenManager() {
    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static JallefenManager getsInstance() {
        if (sInstance == null) {
            sInstance = new JallefenManager();
        }
        return sInstance;
    }

    public void onAddVideo(String path, String id){
        VideoParamManager.getInstance().onAddVideo(path,id);
    }

    /**
     * Registers the listener with VideoCombineManager and AlbumCombineManager as well, so the
     * hardware and album paths report to the same object as this class.
     */
    public void setmOnVideoCombineCallback(OnVideoCombineCallback callback) {
        mOnVideoCombineCallback = callback;
        VideoCombineManager.getInstance().setmOnVideoCombineCallback(callback);
        AlbumCombineManager.getInstance().setmOnVideoCombineCallback(callback);
    }

    public OnVideoCombineCallback getmOnVideoCombineCallback() {
        return mOnVideoCombineCallback;
    }

    public void setOnCancelVideoCombineCallback(OnCancelVideoCombineCallback callback) {
        mOnCancelVideoCombineCallback = callback;
    }

    public OnCancelVideoCombineCallback getOnCancelVideoCombineCallback() {
        return mOnCancelVideoCombineCallback;
    }

    /**
     * Reached from nativeOnCombineProgress; does nothing while no listener is set.
     */
    public void notifyCombineUpdate(int duration, int curPosition) {
        if (null != mOnVideoCombineCallback) {
            mOnVideoCombineCallback.onProgress(duration, curPosition);
        }
    }

    /**
     * Keeps the application context, so the manager's lifetime is not tied to the caller. Then
     * registers the asset loader with the native library and sets VideoParamManager's temp folder.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        VideoParamManager.getInstance().initTempPath(YyMediaProcessor.TEMP_SILENT_FILE_PATH);
    }

    /**
     * The native filter library calls this to resolve image names used in filter configs. Each
     * name is opened as an app asset; a name that cannot be opened yields null, and so does a
     * stream that BitmapFactory cannot decode.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager am = mContext.getAssets();
            InputStream is;
            try {
                is = am.open(name);
            } catch (final IOException e) {
                Log.e("JalleFen", "Can not open file " + name);
                return null;
            }
            // Decoded before closing; a close failure is only logged, and the decoded bitmap is
            // still returned.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (final IOException e) {
                Log.e("JalleFen", "Can not close file " + name);
            }
            return bitmap;
        }

        // No follow-up is needed once the library has taken the bitmap.
        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
        }
    };

    /**
     * Writes the bitmap as a JPEG at quality 100 to res/test/1.jpg under external storage; the
     * name is fixed, so each call overwrites the last image.
     */
    public void handleBitmap(Bitmap bitmap) {
        //图片存储
        try {
            Calendar.getInstance();
            String strTimeStamp = String.valueOf(1);
            // mkdir creates only the last folder level. Any exception, a missing parent folder
            // included, is caught and printed, so the caller cannot tell whether the write
            // succeeded.
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/res/test/");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File imageFile = new File(Environment.getExternalStorageDirectory() + "/res/test/" + strTimeStamp + ".jpg");
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCombineSoundModels() {
        mCombineSoundModels.clear();
    }

    /**
     * Forwards to VideoCombineManager; mCombineSoundModels is left untouched.
     */
    public void addCombineSoundModel(CombineSoundModel model) {
        VideoCombineManager.getInstance().addCombineSoundModel(model);
    }

    /**
     * Runs handleAudio on whatever mCombineSoundModels holds at the time of the call.
     */
    public void testHandleAudio() {
        handleAudio();
    }

    /**
     * Asks the sound-reading manager to stop, then, if no waiter thread is already running, starts
     * one that polls hasFinish every 50 ms and fires onCanceled once it reports done.
     */
    public void cancelCombineSoundReading() {
        SoundReadingCombineManager.getInstance().cancelCombine();
        if (!mIsCancelCombineThreadRunning) {
            // The flag is set before start, so a second call made before the thread is scheduled
            // cannot start another waiter.
            mIsCancelCombineThreadRunning = true;
            mCancelCallbackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsCancelCombineThreadRunning = true;
                    while (!SoundReadingCombineManager.getInstance().hasFinish()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != mOnCancelVideoCombineCallback) {
                        mOnCancelVideoCombineCallback.onCanceled();
                    }
                    mIsCancelCombineThreadRunning = false;
                }
            });
            mCancelCallbackThread.start();
        }
    }

    /**
     * Same pattern as cancelCombineSoundReading, but it polls AlbumCombineManager until its work
     * has finished.
     */
    public void cancelCombineAlbum() {
        AlbumCombineManager.getInstance().cancelCombine();
        if (!mIsCancelCombineThreadRunning) {
            mIsCancelCombineThreadRunning = true;
            mCancelCallbackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsCancelCombineThreadRunning = true;
                    while (!AlbumCombineManager.getInstance().hasFinish()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != mOnCancelVideoCombineCallback) {
                        mOnCancelVideoCombineCallback.onCanceled();
                    }
                    mIsCancelCombineThreadRunning = false;
                }
            });
            mCancelCallbackThread.start();
        }
    }

    /**
     * Waits until VideoCombineManager reports the cancel succeeded, then releases its native
     * resources before onCanceled, so the listener never sees native state that is still held.
     */
    public void cancelCombineVideo() {
        VideoCombineManager.getInstance().cancelCombine();
        if (!mIsCancelCombineThreadRunning) {
            mIsCancelCombineThreadRunning = true;
            mCancelCallbackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsCancelCombineThreadRunning = true;
                    while (!VideoCombineManager.getInstance().getIsCancelCombineSuccess()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    VideoCombineManager.getInstance().nativeRelease();
                    if (null != mOnCancelVideoCombineCallback) {
                        mOnCancelVideoCombineCallback.onCanceled();
                    }
                    mIsCancelCombineThreadRunning = false;
                }
            });
            mCancelCallbackThread.start();
        }
    }

    /**
     * Hardware-codec devices use the VideoCombineManager cancel. Otherwise the native generator
     * and YyMediaProcessor are told to stop, and the waiter polls until the render, audio and
     * multi flags have all cleared.
     */
    public void cancelCombineGreenVideo() {
        if (DeviceUtil.canHardCodec()) {
            cancelCombineVideo();
        } else {
            mIsCancelCombine = true;
            CGEFFmpegNativeLibrary.cancelGenerateVideo();
            YyMediaProcessor.setCancel(true);
            if (!mIsCancelCombineThreadRunning) {
                mIsCancelCombineThreadRunning = true;
                mCancelCallbackThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mIsCancelCombineThreadRunning = true;
                        // Also stops the legacy multi loop and ffmpegFinished from waiting on
                        // queued commands.
                        mIsCancelMultiVideoCombineThreadRun = true;
                        while (mIsCombineThreadRun || mIsAudioCombineThreadRunning || mIsMultiVideoCombineThreadRun) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != mOnCancelVideoCombineCallback) {
                            mOnCancelVideoCombineCallback.onCanceled();
                        }
                        mIsCancelCombineThreadRunning = false;
                    }
                });
                mCancelCallbackThread.start();
            }
        }
    }

    public interface OnCancelVideoCombineCallback {
        void onCanceled();
    }

    /**
     * onProgress receives the total and current values computed by nativeOnCombineProgress, with
     * the current value held below the total until the final stage.
     */
    public interface OnVideoCombineCallback {
        void onStart();

        void onProgress(int total, int process);

        void onError(final int errorCode);
    }

    /**
     * True only when the render, single-audio and legacy multi threads are all idle; it does not
     * look at the cancel waiter or the multi audio thread.
     */
    public boolean canExecCombine() {
        return !mIsAudioCombineThreadRunning && !mIsCombineThreadRun && !mIsMultiVideoCombineThreadRun;
    }

    /**
     * One segment's audio in the legacy multi path. url is replaced at each processing step with
     * the newest intermediate file, so later steps always read the latest one.
     */
    class MultiCombineAudioParam {
        public AudioType audioType = AudioType.eVideoAudio;
        public String url;
        public float soundRate;
        /**
         * outputBaseUrl plus outputName gives the path the segment's track is split into.
         */
        public String outputBaseUrl;
        public String outputName;
        public int duration;

        @Override
        public String toString() {
            return "soundRate:" + soundRate + "  outputUrl" + outputBaseUrl + outputName;
        }

        /**
         * Only non-negative rates other than 1 are adjusted: 0.5 and 0 return true, while 1 and -1
         * return false.
         */
        public boolean isNeedAdjustVolume() {
            return soundRate >= 0 && soundRate != 1;
        }

        /**
         * A rate of exactly 0 becomes 0.001, so the volume step gets a tiny non-zero factor; other
         * rates pass through.
         */
        public float getSoundRate() {
            return soundRate == 0 ? 0.001f : soundRate;
        }
    }


    enum AudioType {
        eVideoAudio,
        eBgAudio,
        eTalkAudio,
    }

    /**
     * One input segment of the legacy multi path. The render thread sets hasFinishCombine; the
     * multi loop polls it.
     */
    private class MultiCombineVideoParam {
        public String inputUrl;
        public int rotation;
        public String filterConfig;
        public String generalOutputUrl;
        public boolean hasFinishCombine;

        public float soundRate;
        public int duration;
        public List<StickerMeta> normalStickerMetas;
        public List<StickerMeta> gifStickerMetas;
        public boolean useBeauty;

        public MultiCombineVideoParam(String inputUrl, String filterConfig, int rotation, int duration, float soundRate, List<StickerMeta> normalStickerMetas, List<StickerMeta> gifStickerMetas, boolean useBeauty) {
            this.inputUrl = inputUrl;
            new File(inputUrl);
            // Uses the list size before this param is added, so the first segment renders to
            // TEMP_SILENT_FILE_PATH plus "0.mp4", the second to "1.mp4", and so on.
            generalOutputUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH + mMultiCombineVideoParams.size() + ".mp4";
            this.filterConfig = filterConfig;
            this.rotation = rotation;
            this.duration = duration;
            this.soundRate = soundRate;
            this.normalStickerMetas = normalStickerMetas;
            this.gifStickerMetas = gifStickerMetas;
            this.useBeauty = useBeauty;
        }
    }

    /**
     * Final muxed file of the legacy multi path.
     */
    public String mMultiCombineOutputUrl;
    /**
     * Starts as the output path plus ".aac"; the audio runnable replaces it with the concatenated
     * or final mixed track.
     */
    public String mMultiCombineAudioOutputUrl;
    /**
     * The segment being rendered; the render and audio threads read it to mark that segment
     * finished.
     */
    MultiCombineVideoParam mCurCombineParam;
    /**
     * Volatile because the audio thread spins on it while the render thread sets it: false when a
     * render starts, true after the native generator returns.
     */
    private static volatile boolean mHasFinishCombineVideo;

    /**
     * Prepares the VideoCombineManager path: restarts sticker collection, resets that manager and
     * clears the processor's cancel flag. mMultiCombineVideoParams is left as it is.
     */
    public void resetMultiCombineVideoParams() {
        StickerManager.getInstance().startAddSticker();
        VideoCombineManager.getInstance().reset();
        YyMediaProcessor.setCancel(false);
    }

    /**
     * Legacy-path segment with sound rate 1 and no stickers.
     */
    public void addMultiCombineVideoparams(String url, String filterConfig, int rotation, int duration, boolean useBeauty) {
        mMultiCombineVideoParams.add(new MultiCombineVideoParam(url, filterConfig, rotation, duration, 1, null, null, useBeauty));
    }

    /**
     * Legacy-path segment with sound rate 1; the sticker lists are applied when this segment
     * renders.
     */
    public void addMultiCombineVideoparams(String url, String filterConfig, int rotation, int duration, List<StickerMeta> normalStickerMetas, List<StickerMeta> gifStickerMetas, boolean useBeauty) {
        mMultiCombineVideoParams.add(new MultiCombineVideoParam(url, filterConfig, rotation, duration, 1, normalStickerMetas, gifStickerMetas, useBeauty));
    }

    /**
     * Feeds the VideoCombineManager path rather than mMultiCombineVideoParams; the stickers are
     * added to the shared StickerManager at once, not per segment.
     */
    public void addMultiCombineVideoparams(String inputUrl, String filterUrl, int rotation, int duration, float soundRate, List<StickerMeta> normalStickerMetas, List<StickerMeta> gifStickerMetas, boolean useBeauty, int mSmoothType) {
        StickerManager.getInstance().addSticker(normalStickerMetas);
        StickerManager.getInstance().addGifSticker(gifStickerMetas);
        VideoCombineManager.getInstance().addCombineVideo(inputUrl, filterUrl, rotation, useBeauty, mSmoothType, soundRate, false);
    }

    /**
     * Returns false without asking the native library when the file does not exist.
     */
    public static boolean isSupportEncodeVideo(String saveFilepath) {
        boolean isSuccess = false;
        File file = new File(saveFilepath);
        if (file.exists()) {
            isSuccess = CGEFFmpegNativeLibrary.isSupportVideo(saveFilepath);
        }
        return isSuccess;
    }

    /**
     * Blocks until YyMediaProcessor has no queued commands or a multi cancel is raised, checking
     * every 100 ms. If mIsCancelCombine turns true it clears mIsAudioCombineThreadRunning and
     * returns early; callers go on with their next step either way.
     */
    private void ffmpegFinished() {
        while (YyMediaProcessor.hasExecCmds() && !mIsCancelMultiVideoCombineThreadRun) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mIsCancelCombine) {
                mIsAudioCombineThreadRunning = false;
                return;
            }
        }
    }

    /**
     * Audio pipeline of the legacy multi path. It drops muted sounds, unifies each segment's
     * track, pads delayed sounds with silence, crops long background music, applies volumes, and
     * splits talk sounds across segments. Then it concatenates the segment tracks and mixes in
     * what is left. Each stage queues commands, updates the urls at once, and waits in
     * ffmpegFinished before the next stage reads them.
     */
    Runnable mHandleAudioRunnable = new Runnable() {
        @Override
        public void run() {
            mIsMultiAudioCombineThreadRun = true;
            // Removal goes through a copy so the list being changed is not the one being iterated.
            List<CombineSoundModel> temp = new ArrayList<>();
            temp.addAll(mMultiExtraAudioParams);
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).soundRate == 0) {
                    mMultiExtraAudioParams.remove(temp.get(i));
                }
            }
            temp.clear();
            // Stage fractions let the multi loop and nativeOnCombineProgress show how far audio
            // has got.
            mCombineAudioRation = 0.2f;
            //统一每一段视频伴音的音频格式
            for (MultiCombineAudioParam param : mMultiAudioParams) {
                // The url is switched to the unified file right away; the ffmpegFinished after the
                // loop makes sure the command has run before anything reads it.
                YyMediaProcessor.uniformAudio(param.url, param.url + ".uniform.aac");
                param.url = param.url + ".uniform.aac";
                deleteFileUrl.add(param.url);
            }
            ffmpegFinished();
            //有延迟的音效在前面补静音
            mCombineAudioRation = 0.4f;
            for (CombineSoundModel temModel : mMultiExtraAudioParams) {
                if (temModel.hasDelay()) {
                    YyMediaProcessor.fillSilentAudio(temModel.url, temModel.startPos, temModel.url + ".delay.aac");
                    // Duration grows by the padding so later length checks see the padded file: a
                    // 5000 ms sound starting at 2000 ms becomes 7000 ms.
                    temModel.duration += temModel.startPosition();
                    temModel.url = temModel.url + ".delay.aac";
                    deleteFileUrl.add(temModel.url);
                }
            }
            ffmpegFinished();
            //裁剪掉比视频总时长长的配乐
            mCombineAudioRation = 0.5f;
            for (CombineSoundModel temModel : mMultiExtraAudioParams) {
                // Only background music longer than the summed video duration is cropped, from
                // zero to that total; with 15000 ms of video the end time is "00:00:15.00".
                if (temModel.isBgSound && temModel.duration > mMultiVideoDuration) {
                    File fileTemp = new File(temModel.url);
                    String outPutUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH + fileTemp.getName() + ".crop.aac";
                    YyMediaProcessor.cropAudio("00:00:00",
                            formatTimeWithMilliSecond2(mMultiVideoDuration),
                            temModel.url, outPutUrl);
                    temModel.url = outPutUrl;
                    deleteFileUrl.add(temModel.url);
                }
            }
            ffmpegFinished();
            //调整伴音和音效的音量
            mCombineAudioRation = 0.75f;
            // Cancel point between stages; it clears the running flag so the multi loop and cancel
            // waiter can move on.
            if (mIsCancelMultiVideoCombineThreadRun) {
                mIsMultiAudioCombineThreadRun = false;
                return;
            }
            for (MultiCombineAudioParam param : mMultiAudioParams) {
                if (param.isNeedAdjustVolume()) {
                    YyMediaProcessor.adjustAudioSound(param.url, param.getSoundRate(), param.url + ".soundRate.aac");
                    param.url = param.url + ".soundRate.aac";
                    deleteFileUrl.add(param.url);
                }
            }
            for (CombineSoundModel combineSoundModel : mMultiExtraAudioParams) {
                if (combineSoundModel.hasAdjustVolume()) {
                    YyMediaProcessor.adjustAudioSound(combineSoundModel.url, combineSoundModel.soundRate, combineSoundModel.url + ".soundRate.aac");
                    combineSoundModel.url = combineSoundModel.url + ".soundRate.aac";
                    deleteFileUrl.add(combineSoundModel.url);
                }
            }
            ffmpegFinished();
            mCombineAudioRation = 0.8f;

            //音效裁剪，通过startVideoAudioIndex以及startVideoAudioDuration来得到裁剪的开始
            List<String> audioList = new ArrayList<>();
            // For segment i, each non-background sound whose startVideoAudioIndex is i is either
            // mixed whole, when it fits, or cropped to the segment with the rest carried to
            // segment i+1. Example with segments of 4000 and 3000 ms and a 6000 ms sound at offset
            // 0: segment 0 crops from 0 with length 4000, leaving index 1, offset 4000 and 2000
            // ms. Segment 1 then crops from 4000 with min(2000, 3000), so offset becomes 7000 and
            // duration -1000.
            List<CombineSoundModel> temp_CombineSound_List = new ArrayList<>();
            List<CombineSoundModel> croppedSoundList = new ArrayList<>();
            for (int i = 0; i < mMultiAudioParams.size(); i++) {
                MultiCombineAudioParam param = mMultiAudioParams.get(i);
                audioList.clear();
                temp_CombineSound_List.clear();
                for (CombineSoundModel soundModel : mMultiExtraAudioParams) {
                    //如果不是配乐，并且startVideoAudioIndex是当前索引
                    if (soundModel.startVideoAudioIndex == i && !soundModel.isBgSound) {
                        // shouldCrop stays true once a sound has been split, so every later piece
                        // is also cut from startVideoAudioDuration, even when the remainder is
                        // shorter than the segment.
                        if (soundModel.shouldCrop || param.duration <= soundModel.duration) {
                            File f = new File(soundModel.url);
                            String cropUrl = soundModel.url + f.getName() + ".talkcrop.aac";
                            YyMediaProcessor.cropAudio(formatTimeWithMilliSecond2(soundModel.startVideoAudioDuration),
                                    formatTimeWithMilliSecond2(soundModel.duration > param.duration ? param.duration : soundModel.duration),
                                    soundModel.url, cropUrl);
                            ffmpegFinished();
                            deleteFileUrl.add(cropUrl);
                            audioList.add(cropUrl);
                            soundModel.startVideoAudioIndex = i + 1;
                            soundModel.shouldCrop = true;
                            croppedSoundList.add(soundModel);
                            soundModel.startVideoAudioDuration += param.duration;
                            //剩余部分留给下一段视频
                            soundModel.duration -= param.duration;
                        } else {
                            audioList.add(soundModel.url);
                            temp_CombineSound_List.add(soundModel);
                        }
                    }
                }
                // The segment's own track goes first in the mix list, followed by the pieces that
                // belong to it.
                if (!audioList.isEmpty()) {
                    audioList.add(0, param.url);
                    String originUrl = param.url + ".talk.mix.aac";
                    YyMediaProcessor.mixAudio(audioList, originUrl);
                    ffmpegFinished();
                    param.url = originUrl;
                    deleteFileUrl.add(param.url);
                }
                // Sounds mixed whole are removed here so no later segment or the final mix uses
                // them again.
                for (CombineSoundModel combineSoundModel : temp_CombineSound_List) {
                    mMultiExtraAudioParams.remove(combineSoundModel);
                }
            }
            // Split sounds are removed only after all segments, since their inner loop still needs
            // them to carry pieces forward. What remains is background music and any sound whose
            // index matched no segment.
            mMultiExtraAudioParams.removeAll(croppedSoundList);
            //合并每一段音频
            audioList.clear();
            // Concatenated in segment order.
            for (MultiCombineAudioParam param : mMultiAudioParams) {
                audioList.add(param.url);
            }
            String s = YyMediaProcessor.TEMP_SILENT_FILE_PATH + "audioConcat.aac";
            YyMediaProcessor.concatCopyAudio(audioList, s);
            deleteFileUrl.add(s);
            ffmpegFinished();
            mMultiCombineAudioOutputUrl = s;
            mCombineAudioRation = 0.85f;
            if (mIsCancelMultiVideoCombineThreadRun) {
                mIsMultiAudioCombineThreadRun = false;
                return;
            }
            //合并独立音效
            if (!mMultiExtraAudioParams.isEmpty()) {
                // The concatenated track goes in slot 0 and the remaining sounds after it, so they
                // play over the whole timeline.
                int index = 1;
                String[] mixAudioList = new String[mMultiExtraAudioParams.size() + 1];
                mixAudioList[0] = s;
                for (CombineSoundModel combineSoundModel : mMultiExtraAudioParams) {
                    mixAudioList[index++] = combineSoundModel.url;
                }
                String concatTempFile = s + ".mix.aac";
                YyMediaProcessor.mixAudio(mixAudioList, concatTempFile);
                deleteFileUrl.add(concatTempFile);
                ffmpegFinished();
                mMultiCombineAudioOutputUrl = concatTempFile;
                mCombineAudioRation = 0.95f;
            }
            mIsMultiAudioCombineThreadRun = false;
        }
    };

    /**
     * Formats milliseconds as hh:mm:ss.xx. For example, 3723456 gives "01:02:03.45".
     */
    public String formatTimeWithMilliSecond2(long millSecond) {
        // Hours are not capped, so 100 hours or more gives three digits.
        String hh, mm, ss, ms;
        long hours1 = millSecond / (60 * 60 * 1000);
        long minutes = (millSecond % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (millSecond % (60 * 1000)) / (1000);
        // Keeps hundredths by truncation: 456 ms becomes 45 and 9 ms becomes 00.
        long milliSecond = (millSecond % 1000) / 10;
        if (minutes < 10) {
            mm = "0" + minutes;
        } else {
            mm = minutes + "";
        }
        if (hours1 < 10) {
            hh = "0" + hours1;
        } else {
            hh = "" + hours1;
        }
        if (seconds < 10) {
            ss = "0" + seconds;
        } else {
            ss = seconds + "";
        }
        if (milliSecond < 10) {
            ms = "0" + milliSecond;
        } else {
            ms = milliSecond + "";
        }
        return hh + ":" + mm + ":" + ss + "." + ms;
    }

    /**
     * Per-segment tracks for the legacy multi path, rebuilt on each run.
     */
    private List<MultiCombineAudioParam> mMultiAudioParams = new ArrayList<>();
    /**
     * Independent sounds for the legacy multi path, taken from mCombineSoundModels on each run.
     */
    private List<CombineSoundModel> mMultiExtraAudioParams = new ArrayList<>();
    boolean mIsCancelMultiVideoCombineThreadRun = false;
    /**
     * True from just before the legacy thread starts until it ends; while set, render calls skip
     * audio handling and progress is reported against the overall duration.
     */
    boolean mIsMultiVideoCombine = false;
    /**
     * Sum of all segment durations in the legacy path.
     */
    int mMultiVideoDuration = 0;
    /**
     * Duration of segments already rendered; nativeOnCombineProgress adds it as an offset.
     */
    int mMultiVideoCurDuration = 0;

    public boolean isMultiVideoCombine() {
        return mIsMultiVideoCombine;
    }

    public int getmMultiVideoDuration() {
        return mMultiVideoDuration;
    }

    public int getmMultiVideoCurDuration() {
        return mMultiVideoCurDuration;
    }

    /**
     * With mIsUseNew set, this only delegates to VideoCombineManager. Otherwise it returns if a
     * legacy run is active or no segment was added, and starts the thread. That thread prepares
     * audio, renders segments one at a time, waits for the audio, concatenates, muxes, reports
     * full progress and cleans up.
     */
    public void multiVideoStartCombine(String finalTargetFile) {
        if (mIsUseNew) {
            VideoCombineManager.getInstance().combine(finalTargetFile);
        } else {
            if (mIsMultiVideoCombineThreadRun) {
                Log.e("MultiVideoCombine", "start combine return because of thread is running");
                return;
            }
            mMultiCombineOutputUrl = finalTargetFile;
            // Default audio path; the audio runnable replaces it with its own output.
            mMultiCombineAudioOutputUrl = mMultiCombineOutputUrl + ".aac";
            mIsCancelMultiVideoCombineThreadRun = false;
            YyMediaProcessor.setCancel(false);
            if (mMultiCombineVideoParams.isEmpty()) {
                return;
            }
            mMultiVideoCombineThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsMultiVideoCombineThreadRun = true;
                    mMultiVideoCurDuration = 0;
                    mMultiVideoDuration = 0;
                    mCombineAudioRation = 0.1f;
                    //合并每一段视频对应的音频参数，第一步，需要把视频每一段合并后的时间以及对应的音频列表合并对应起来方便操作
                    //获得mMultiAudioParams，每段视频的音频信息参数
                    mMultiAudioParams.clear();
                    // Lists from a previous run are cleared so stale urls are not reused.
                    mMultiExtraAudioParams.clear();
                    //添加独立音效参数
                    mMultiExtraAudioParams.addAll(mCombineSoundModels);
                    // Emptying this list is what lets each segment render mark itself finished,
                    // since the render thread does so only when mCombineSoundModels is empty.
                    mCombineSoundModels.clear();
                    // The total duration is summed here, and each segment's audio track is
                    // extracted to TEMP_SILENT_FILE_PATH plus the input file name, the hash of its
                    // whole path (so same-named inputs in different folders don't share one file)
                    // and ".aac".
                    for (MultiCombineVideoParam param : mMultiCombineVideoParams) {
                        mMultiVideoDuration += param.duration;
                        MultiCombineAudioParam audioParam = new MultiCombineAudioParam();
                        File file = new File(param.inputUrl);
                        audioParam.url = param.inputUrl;
                        audioParam.soundRate = param.soundRate;
                        audioParam.outputBaseUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH;
                        audioParam.outputName = file.getName() + "." + Integer.toHexString(param.inputUrl.hashCode()) + ".aac";
                        audioParam.duration = param.duration;
                        YyMediaProcessor.splitMediaAudio(audioParam.url, audioParam.outputBaseUrl + audioParam.outputName);
                        audioParam.url = audioParam.outputBaseUrl + audioParam.outputName;
                        deleteFileUrl.add(audioParam.url);
                        mMultiAudioParams.add(audioParam);
                    }
                    // Waits for the split commands so the audio runnable starts with the extracted
                    // tracks in place.
                    while (YyMediaProcessor.hasExecCmds() && !mIsCancelMultiVideoCombineThreadRun) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Audio processing runs beside segment rendering; the final stage waits for
                    // both.
                    mMultiAudioCombineThread = new Thread(mHandleAudioRunnable);
                    mMultiAudioCombineThread.start();
                    while (!mIsCancelMultiVideoCombineThreadRun) {
                        mCurCombineParam = null;
                        // Each pass picks the first unfinished segment; when none is left,
                        // mCurCombineParam stays null and the final stage runs.
                        for (int i = 0; i < mMultiCombineVideoParams.size(); i++) {
                            if (!mMultiCombineVideoParams.get(i).hasFinishCombine) {
                                mCurCombineParam = mMultiCombineVideoParams.get(i);
                                break;
                            }
                        }
                        if (mCurCombineParam != null) {
                            // Restarting sticker collection per segment keeps one segment's
                            // stickers off the next.
                            StickerManager.getInstance().startAddSticker();
                            StickerManager.getInstance().addSticker(mCurCombineParam.normalStickerMetas);
                            StickerManager.getInstance().addGifSticker(mCurCombineParam.gifStickerMetas);
                            combineVideoWithFilter(mCurCombineParam.useBeauty,mCurCombineParam.generalOutputUrl, mCurCombineParam.inputUrl, mCurCombineParam.filterConfig, mCurCombineParam.rotation);
                            deleteFileUrl.add(mCurCombineParam.generalOutputUrl);
                            // The render thread sets hasFinishCombine; this polls it every 100 ms.
                            while (!mCurCombineParam.hasFinishCombine && !mIsCancelMultiVideoCombineThreadRun) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Counted even after a cancel, before the loop exits.
                            mMultiVideoCurDuration += mCurCombineParam.duration;
                            if (mIsCancelMultiVideoCombineThreadRun) {
                                break;
                            }
                        } else {
                            // Waits for the audio runnable, pushing progress forward meanwhile.
                            while (mIsMultiAudioCombineThreadRun) {
                                if (mIsCancelCombine) {
                                    mIsMultiVideoCombineThreadRun = false;
                                    return;
                                }
                                //音频处理期间让进度缓慢前进
                                if (mCombineAudioRation >= 0.85 && (mCombineAudioRation + 0.005) < 0.95) {
                                    // Moves forward 0.005 every 700 ms from 0.85 up to just under
                                    // 0.95. With a total of 20000 and ratio 0.855, current becomes
                                    // 17100; nativeOnCombineProgress turns that into 17100 × 0.855
                                    // + 17100, caps it at 20000 and, with ratio below 1, reports
                                    // 19800.
                                    mCombineAudioRation += 0.005;
                                    mMultiVideoCurDuration = (int) (mMultiVideoDuration * mCombineAudioRation);
                                    nativeOnCombineProgress(mMultiVideoDuration, mMultiVideoCurDuration);
                                }
                                try {
                                    Thread.sleep(700);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mMultiVideoCurDuration *= mCombineAudioRation;
                            nativeOnCombineProgress(mMultiVideoDuration, mMultiVideoCurDuration);
                            //新建一个合成文件的列表文件
                            StringBuilder sb = new StringBuilder();
                            // One "file '<path>'" line per segment in list order, the list format
                            // that ffmpeg's concat demuxer reads.
                            for (MultiCombineVideoParam param : mMultiCombineVideoParams) {
                                sb.append("file '" + param.generalOutputUrl + "'" + "\n");
                            }

                            String fileListUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH + "filelist.txt";
                            File videoText = new File(fileListUrl);
                            if (videoText.exists()) {
                                videoText.delete();
                            }
                            FileOutputStream fos2;
                            try {
                                fos2 = new FileOutputStream(new File(fileListUrl));
                                fos2.write(sb.toString().getBytes());
                                fos2.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // mVideoOutputFile holds the last rendered segment's output, so the
                            // concat file is named after it with ".audio.mp4" added.
                            File fileTemp = new File(mVideoOutputFile);
                            String concatVideoUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH + fileTemp.getName() + ".audio.mp4";
                            YyMediaProcessor.concatVideo(fileListUrl, concatVideoUrl);
                            deleteFileUrl.add(fileListUrl);
                            deleteFileUrl.add(concatVideoUrl);
                            while (YyMediaProcessor.hasExecCmds()) {
                                if (mIsCancelCombine) {
                                    mIsMultiVideoCombineThreadRun = false;
                                    return;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Final stage fraction before the mux finishes.
                            mCombineAudioRation = 0.99f;
                            mMultiVideoCurDuration *= mCombineAudioRation;
                            //完成前进度不能等于总时长
                            if (mMultiVideoDuration == mMultiVideoCurDuration) {
                                // Holds progress 1% short of the total until the mux is done.
                                mMultiVideoCurDuration -= mMultiVideoDuration * 0.01;
                            }
                            nativeOnCombineProgress(mMultiVideoDuration, mMultiVideoCurDuration);
                            YyMediaProcessor.mixVideoAudio(concatVideoUrl, mMultiCombineAudioOutputUrl, mMultiCombineOutputUrl);
                            File finalTargetFile = new File(mMultiCombineOutputUrl);
                            Log.e("BugProgress", "mixVideoAudio curProgress:" + mMultiVideoCurDuration);
                            Log.e("BugProgress", "mCombineAudioRation:" + mCombineAudioRation + " finalTargetFile exist:" + finalTargetFile.exists());
                            while (YyMediaProcessor.hasExecCmds()) {
                                if (mIsCancelCombine) {
                                    mIsMultiVideoCombineThreadRun = false;
                                    return;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("BugProgress", "mCombineAudioRation:" + mCombineAudioRation + " finalTargetFile exist:" + finalTargetFile.exists());
                            // With the ratio at 1, nativeOnCombineProgress reports the full total
                            // without holding it back.
                            mCombineAudioRation = 1.0f;
                            nativeOnCombineProgress(mMultiVideoDuration, mMultiVideoDuration);
                            if (mIsToDeleteTempFileAfterCombine) {
                                for (String filePath : deleteFileUrl) {
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            deleteFileUrl.clear();
                            break;
                        }
                    }
                    // Resets the run state so a new legacy combine can start and render calls
                    // handle audio again.
                    mIsMultiVideoCombineThreadRun = false;
                    mMultiVideoCombineThread = null;
                    mIsMultiVideoCombine = false;
                }
            });
            // Set before start so the first progress report already counts as multi-segment.
            mIsMultiVideoCombine = true;
            mMultiVideoCombineThread.start();
        }
    }

    /**
     * Defaults: full filter intensity, the current StickerManager bitmap blended with ADDREV at
     * full strength, audio kept, angle 0, no plugin and no beauty.
     */
    public void combineVideoWithFilter(final String saveFilepath, final String openFilepath, final String filterConfig) {
        YyMediaProcessor.setCancel(false);
        combineVideoWithFilter(saveFilepath, openFilepath, filterConfig, 1.0f, StickerManager.getInstance().getStickerBitmap(),
                CGENativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1.0f, false, 0, false,false);
    }

    /**
     * Used for each legacy segment: audio is kept, though in multi mode the render thread skips
     * audio handling.
     */
    public void combineVideoWithFilter(boolean useBeauty,String saveFilepath, String openFilepath, String filterConfig, int angle) {
        YyMediaProcessor.setCancel(false);
        combineVideoWithFilter(saveFilepath, openFilepath, filterConfig, 1.0f, StickerManager.getInstance().getStickerBitmap(),
                CGENativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1.0f, false, angle, false,useBeauty);
    }

    /**
     * Hardware-codec devices run the green-screen job as a one-item VideoCombineManager combine
     * with the green parameters. Other devices hand the bitmap to the native library and render
     * with the plugin flag set and no blend image; the colour and tolerance arguments are unused
     * there.
     */
    public void combineVideoWithGreenFilter(final String saveFilepath, final String openFilepath, int angle, Bitmap bitmap, int filter_green_color, float mGreenSimilarity, float mGreenSmoothness) {
        if (DeviceUtil.canHardCodec()) {
            VideoCombineManager.getInstance().reset();
            VideoCombineManager.getInstance().setGreenParam(filter_green_color, mGreenSimilarity, mGreenSmoothness);
            VideoCombineManager.getInstance().addCombineVideo(openFilepath, "", angle, false, EVideoTransitions.style0.ordinal(), 1.0F, true, bitmap);
            VideoCombineManager.getInstance().combine(saveFilepath);
        } else {
            YyMediaProcessor.setCancel(false);
            CGENativeLibrary.setGreenTexture(bitmap);
            combineVideoWithFilter(saveFilepath, openFilepath, "", 1.0f, null,
                    CGENativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1.0f, false, angle, true,false);
        }
    }

    /**
     * Like the three-argument overload, with rotation and a choice to drop the audio.
     */
    public void combineVideoWithFilter(final String saveFilepath, final String openFilepath, final String filterConfig, int angle, boolean noAudio) {
        YyMediaProcessor.setCancel(false);
        combineVideoWithFilter(saveFilepath, openFilepath, filterConfig, 1.0f, StickerManager.getInstance().getStickerBitmap(),
                CGENativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1.0f, noAudio, angle, false,false);
    }

    /**
     * Renders straight to saveFilepath with the default sticker blend, without extracting or
     * mixing any audio.
     */
    public void combineVideoWithFilterOri(final String saveFilepath, final String openFilepath, final String filterConfig) {
        YyMediaProcessor.setCancel(false);
        combineVideoWithFilterOri(saveFilepath, openFilepath, filterConfig, 1.0f, StickerManager.getInstance().getStickerBitmap(),
                CGENativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1.0f, false);
    }

    /**
     * Runs one native render on a new thread; if a render is already running it logs and returns,
     * though the finish and cancel flags have already been reset.
     */
    public void combineVideoWithFilterOri(final String saveFilepath, final String openFilepath,
                                          final String filterConfig, final float filterIntensity,
                                          final Bitmap blendImage, final CGENativeLibrary.TextureBlendMode blendMode,
                                          final float blendIntensity, final boolean noAudio) {
        mHasFinishCombineVideo = false;
        mIsCancelCombine = false;
        if (mIsCombineThreadRun) {
            Log.e("CombineTag", "combine thread is running");
            return;
        }

        if (null == mCombineThread) {
            mCombineThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsCombineThreadRun = true;
                    CGEFFmpegNativeLibrary.generateVideoWithFilter(saveFilepath, openFilepath, filterConfig,
                            filterIntensity,
                            blendImage,
                            blendMode,
                            blendIntensity, noAudio, 0, false,false);
                    mIsCombineThreadRun = false;
                    mHasFinishCombineVideo = true;
                }
            });
        }
        // The reference is dropped after start, so the next call builds a new Thread.
        mCombineThread.start();
        mCombineThread = null;
    }

    /**
     * When not in multi mode and audio is kept, it extracts the input's audio and makes it the
     * first sound model. It renders to saveFilepath plus "temp.mp4" and starts handleAudio to mix
     * and mux into saveFilepath. The renderer always writes without audio; sound enters only
     * through the mux. In multi mode it renders straight to the segment output and marks the
     * segment finished.
     */
    public void combineVideoWithFilter(final String saveFilepath, final String openFilepath,
                                       final String filterConfig, final float filterIntensity,
                                       final Bitmap blendImage, final CGENativeLibrary.TextureBlendMode blendMode,
                                       final float blendIntensity, final boolean noAudio, final int angle, final boolean usePlugin,final boolean useBeauty) {
        mHasFinishCombineVideo = false;
        mIsCancelCombine = false;
        if (mIsCombineThreadRun) {
            Log.e("CombineTag", "combine thread is running");
            return;
        }
        if (null == mCombineThread) {
            mCombineThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsCombineThreadRun = true;
                    mVideoOutputFile = saveFilepath;
                    mTempVideoOutputFile = mVideoOutputFile;
                    if (!mIsMultiVideoCombine) {
                        if (!noAudio) {
                            CombineSoundModel temModel = new CombineSoundModel();
                            temModel.url = YyMediaProcessor.TEMP_SILENT_FILE_PATH + "audio.aac";
                            YyMediaProcessor.splitMediaAudio(openFilepath, temModel.url);
                            // Index 0 puts the original track first in the mix.
                            mCombineSoundModels.add(0, temModel);
                            // The extraction must finish before handleAudio reads the file.
                            while (YyMediaProcessor.hasExecCmds()) {
                                if (mIsCancelCombine) {
                                    mIsCombineThreadRun = false;
                                    return;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mTempVideoOutputFile = saveFilepath + "temp.mp4";
                        }
                        // Starts the audio thread while this thread goes on to render.
                        handleAudio();
                    }
                    CGEFFmpegNativeLibrary.generateVideoWithFilter(mTempVideoOutputFile, openFilepath, filterConfig,
                            filterIntensity,
                            blendImage,
                            blendMode,
                            blendIntensity, true, angle, usePlugin,useBeauty);
                    mIsCombineThreadRun = false;
                    mHasFinishCombineVideo = true;
                    // With no sound models, there is no audio thread to mark the segment finished,
                    // so the render thread does it.
                    if (mCombineSoundModels.isEmpty() && mIsMultiVideoCombine) {
                        nativeOnCombineProgress(mCurCombineParam.duration, mCurCombineParam.duration);
                        if (mCurCombineParam != null) {
                            mCurCombineParam.hasFinishCombine = true;
                        }
                    }
                }
            });
        }
        mCombineThread.start();
        mCombineThread = null;
    }

    /**
     * With no sound models it sets the fraction to 1 and starts nothing. Otherwise a thread drops
     * muted sounds, prepares and mixes the rest into one track, waits for the silent render, and
     * muxes the two. It then deletes the temp render and reports completion.
     */
    private void handleAudio() {
        if (mCombineSoundModels.isEmpty()) {
            mCombineAudioRation = 1.0f;
            return;
        }
        mCombineAudioRation = 0.1f;
        if (null == mAudioCombineThread) {
            mAudioCombineThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mIsAudioCombineThreadRunning = true;
                    List<CombineSoundModel> temp = new ArrayList<>();
                    temp.addAll(mCombineSoundModels);
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i).soundRate == 0) {
                            mCombineSoundModels.remove(temp.get(i));
                        }
                    }
                    temp.clear();
                    if (mCombineSoundModels.isEmpty()) {
                        mIsAudioCombineThreadRunning = false;
                        return;
                    }
                    YyMediaProcessor.clearCmds();
                    String tempFinalFile;
                    // A single sound is used as it is, with no padding or volume change; two or
                    // more are padded, adjusted and mixed.
                    if (mCombineSoundModels.size() > 1) {
                        String[] mixSounds = new String[mCombineSoundModels.size()];
                        for (int i = 0; i < mCombineSoundModels.size(); i++) {
                            CombineSoundModel temModel = mCombineSoundModels.get(i);
                            mixSounds[i] = temModel.url;
                            // isReadyToCombine skips sounds that are already prepared. Padding
                            // replaces url, so the volume step below reads the padded file.
                            if (!temModel.isReadyToCombine &&
                                    temModel.hasDelay()) {
                                temModel.outputUrl = temModel.url + "output.mp3";
                                YyMediaProcessor.fillSilentAudio(temModel.url, temModel.startPos, temModel.outputUrl);
                                temModel.url = temModel.outputUrl;
                                mixSounds[i] = temModel.outputUrl;
                            }
                        }
                        mCombineAudioRation = 0.35f;
                        for (int i = 0; i < mCombineSoundModels.size(); i++) {
                            CombineSoundModel temModel = mCombineSoundModels.get(i);
                            // The volume output path comes from the current url, which is the
                            // padded file if padding ran, and replaces the mix entry.
                            if (!temModel.isReadyToCombine && temModel.hasAdjustVolume()) {
                                temModel.outputUrl = temModel.url + "output.mp3";
                                YyMediaProcessor.adjustAudioSound(temModel.url, temModel.soundRate, temModel.outputUrl);
                                mixSounds[i] = temModel.outputUrl;
                            }
                        }
                        mCombineAudioRation = 0.4f;
                        // Waits for padding and volume commands, or stops early when cancelled or
                        // told to stop.
                        while (true) {
                            if (mIsCancelCombine) {
                                mIsAudioCombineThreadRunning = false;
                                return;
                            }
                            if (mIsStopAudioCombineThread || !YyMediaProcessor.hasExecCmds()) {
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mCombineAudioRation = 0.65f;
                        tempFinalFile = YyMediaProcessor.TEMP_SILENT_FILE_PATH + "finalTempFile.aac";
                        if (!mIsStopAudioCombineThread) {
                            YyMediaProcessor.mixAudio(mixSounds, tempFinalFile);
                        }
                        mCombineAudioRation = 0.75f;
                        while (YyMediaProcessor.hasExecCmds()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mIsCancelCombine) {
                                mIsAudioCombineThreadRunning = false;
                                return;
                            }
                        }
                    } else {
                        tempFinalFile = mCombineSoundModels.get(0).url;
                    }
                    String audioInputUrl = tempFinalFile;
                    // In multi mode the mixed track is converted to a uniform format first, and
                    // the unconverted file is deleted.
                    if (mIsMultiVideoCombine) {
                        mCombineAudioRation = 0.78f;
                        audioInputUrl = tempFinalFile + ".aac";
                        YyMediaProcessor.uniformAudio(tempFinalFile, audioInputUrl);
                        while (YyMediaProcessor.hasExecCmds()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mIsCancelCombine) {
                                mIsAudioCombineThreadRunning = false;
                                return;
                            }
                        }
                        File file = new File(tempFinalFile);
                        file.delete();
                    }
                    mCombineAudioRation = 0.8f;
                    // Spins without sleeping until the render thread sets mHasFinishCombineVideo,
                    // since muxing needs the finished silent video.
                    while (!mHasFinishCombineVideo) {
                        if (mIsCancelCombine) {
                            mIsAudioCombineThreadRunning = false;
                            return;
                        }
                    }
                    mCombineAudioRation = 0.85f;
                    mCombineAudioRation = 0.9f;
                    YyMediaProcessor.mixVideoAudio(mTempVideoOutputFile, audioInputUrl, mVideoOutputFile);
                    // During the mux the fraction climbs 0.01 every 500 ms while it stays under
                    // 0.98, and each step reports mCombineTotal. With a total of 10000 and ratio
                    // 0.91, 9100 is shown.
                    while (YyMediaProcessor.hasExecCmds()) {
                        if (mCombineAudioRation + 0.01 < 0.98) {
                            mCombineAudioRation += 0.01;
                        }
                        if (mIsCancelCombine) {
                            mIsAudioCombineThreadRunning = false;
                            return;
                        }
                        if (mCombineAudioRation < 0.98) {
                            nativeOnCombineProgress(mCombineTotal, mCombineTotal);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes the silent intermediate render once its content is in
                    // mVideoOutputFile.
                    File file = new File(mTempVideoOutputFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    mAudioCombineThread = null;
                    mIsStopAudioCombineThread = false;
                    mCombineAudioRation = 1.0f;
                    mIsAudioCombineThreadRunning = false;
                    // In multi mode this marks the segment finished; otherwise it reports the full
                    // total, and with the ratio at 1 that value is no longer held back.
                    if (mIsMultiVideoCombine) {
                        nativeOnCombineProgress(mCurCombineParam.duration, mCurCombineParam.duration);
                        if (mCurCombineParam != null) {
                            mCurCombineParam.hasFinishCombine = true;
                        }
                    } else {
                        nativeOnCombineProgress(mCombineTotal, mCombineTotal);
                    }
                }
            });
        }
        mAudioCombineThread.start();
        mAudioCombineThread = null;
    }

    /**
     * Recycles the source bitmap.
     */
    public Bitmap filterBitmap(final Bitmap srcBmp, final String filterConfig, boolean useBeauty) {
        return filterBitmap(srcBmp, filterConfig, true, useBeauty);
    }

    /**
     * Returns null for null input. On the shared GL context it blurs the bitmap, with degree and
     * matchMode passed to glViewport as width and height. The source is always recycled; the
     * caller gets a new bitmap.
     */
    public Bitmap blurBitmap(final Bitmap srcBmp, float sampleFrame, float matchDegree, int degree, int matchMode, float blurRadius) {
        if (null == srcBmp) {
            return srcBmp;
        }
        SharedContext helper = SharedContext.getInstance();
        helper.makeCurrent();
        CGEImageHandler tempHandler = new CGEImageHandler();
        Bitmap tempResult;
        tempHandler.initWidthBitmap(srcBmp);
        GLES20.glViewport(0, 0, degree, matchMode);
        Log.d("blur", "openBlur");
        tempHandler.openBlur(true);
        Log.d("blur", "blur leftRatio:" + sampleFrame);
        tempHandler.blur(sampleFrame, matchDegree, blurRadius);
        Log.d("blur", "finish blur leftRatio:" + sampleFrame);
        tempResult = tempHandler.getResultBitmap();
        srcBmp.recycle();
        helper.release();
        return tempResult;
    }

    /**
     * Null input yields null. A missing green bitmap becomes a transparent 10×10 ARGB_8888
     * placeholder. The green bitmap is uploaded as a texture for the filter, the texture is
     * deleted afterwards, and both input bitmaps are recycled.
     */
    public Bitmap greenBitmap(final Bitmap srcBmp, Bitmap greenBitmap) {
        if (null == srcBmp) {
            return srcBmp;
        }
        SharedContext helper = SharedContext.getInstance();
        helper.makeCurrent();
        CGEImageHandler tempHandler = new CGEImageHandler();
        Bitmap tempResult;
        tempHandler.initWidthBitmap(srcBmp);
        if (null == greenBitmap) {
            greenBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        int texId = TextureUtil.genTexture(greenBitmap);
        tempHandler.setFilterGreen(texId);
        tempHandler.processingFilters();
        tempResult = tempHandler.getResultBitmap();
        TextureUtil.deleteTexture(texId);
        srcBmp.recycle();
        greenBitmap.recycle();
        helper.release();
        return tempResult;
    }


    /**
     * Null or recycled input is returned as given. A non-empty config applies optional beauty,
     * then the config filter; an empty config with beauty applies beauty only. With neither, the
     * source comes back unfiltered and is not recycled, even when bReleaseSrc is true.
     */
    public Bitmap filterBitmap(final Bitmap srcBmp, final String filterConfig, boolean bReleaseSrc, boolean useBeauty) {
        if (null == srcBmp || srcBmp.isRecycled()) {
            return srcBmp;
        }

        if (!TextUtils.isEmpty(filterConfig)) {


            SharedContext helper = SharedContext.getInstance();
            // Every branch that makes the shared context current releases it before returning.
            helper.makeCurrent();

            CGEImageHandler tempHandler = new CGEImageHandler();
            Bitmap tempResult;
            tempHandler.initWidthBitmap(srcBmp);
            if (useBeauty) {
                tempHandler.setFilterBeauty(srcBmp.getWidth(), srcBmp.getHeight());
            }
            tempHandler.setFilterWithConfig(filterConfig);

            tempHandler.processingFilters();
            tempResult = tempHandler.getResultBitmap();

            if (bReleaseSrc) {
                srcBmp.recycle();
            }
            helper.release();

            return tempResult;
        } else if (useBeauty) {
            SharedContext helper = SharedContext.getInstance();
            helper.makeCurrent();

            CGEImageHandler tempHandler = new CGEImageHandler();
            Bitmap tempResult;
            tempHandler.initWidthBitmap(srcBmp);
            tempHandler.setFilterBeauty(srcBmp.getWidth(), srcBmp.getHeight());
            tempHandler.processingFilters();
            tempResult = tempHandler.getResultBitmap();

            if (bReleaseSrc) {
                srcBmp.recycle();
            }
            helper.release();
            return tempResult;
        }

        return srcBmp;
    }

    static {
        // Runs once when the class loads, so every YYMultiVideoGLView built afterwards gets a
        // MultiVideoRenderer.
        YYMultiVideoGLView.renderFactory = new YYMultiVideoGLView.RenderFactory() {
            @Override
            public VideoRenderer getRender() {
                return new MultiVideoRenderer();
            }
        };
    }

    /**
     * Scales the position by mCombineAudioRation, and in multi mode adds rendered segment time
     * against the overall duration, capped at the total. While the ratio is below 1, a value equal
     * to the total drops by 1%. Example: total 10000, position 10000 and ratio 0.9 give 9000;
     * ratio 1 gives 10000, which then suppresses further updates until a position of 0 arrives.
     */
    public static void nativeOnCombineProgress(int total, int curPositon) {
        float ration = mCombineAudioRation;
        int i = (int) (curPositon * ration);
        if (curPositon == 0) {
            // A zero position marks the start of a new combine and re-enables updates.
            sHasInvokeAll = false;
        }
        mCombineTotal = total;
        //如果是多视频合成
        if (JallefenManager.getsInstance().isMultiVideoCombine()) {
            total = JallefenManager.getsInstance().getmMultiVideoDuration();
            i = i + JallefenManager.getsInstance().getmMultiVideoCurDuration();
            // The scaled value plus finished time can pass the overall duration, so it is capped.
            if (total < i) {
                i = total;
            }
            if (mCombineAudioRation * 100 < 100) {
                if (total == i) {
                    i = (int) (i - total * 0.01);
                }
            }
        } else {
            if (!JallefenManager.getsInstance().isMultiVideoCombine()) {
                //单视频未全部完成时，进度不能等于总数
                if (mCombineAudioRation * 100 < 100) {
                    // Only the last step, which sets the ratio to 1, may report the full total.
                    if (total == i) {
                        i = (int) (i - total * 0.01);
                    }
                }
            }
        }
        // Once the full total has been sent, later calls send nothing more.
        if (!sHasInvokeAll) {
            JallefenManager.getsInstance().notifyCombineUpdate(total, i);
        }
        if (total == i) {
            sHasInvokeAll = true;
        }
    }

    /**
     * Set after a report equal to the total; cleared when a position of 0 arrives.
     */
    private static boolean sHasInvokeAll = false;
}
