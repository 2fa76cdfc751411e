/*
 * Exports a batch of draft projects to video files one at a time through the JallefenManager
 * combine engine. Callers reset with clearTask, add drafts with pushTask and call export(). export
 * pops the most recently pushed draft, and prepareData resets the engine, feeds it the draft's
 * effects, subtitles, background music, voice-overs and video parts with their stickers, then
 * starts the combine. When the callback reports curTime reaching totalTime, it marks the draft
 * exported, waits until the engine can combine again and calls export() for the next draft. An
 * empty stack ends the run with onDone(true); an engine error ends it with onDone(false).
 */
package com.solmedex.omsdk.utils;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.yytext.movable.Movable;
import com.jallefen.JallefenManager;
import com.jallefen.combine.CombineSoundModel;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.effect.VideoEffectMeta;
import com.jallefen.filter.StickerManager;
import com.jallefen.filter.StickerMeta;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class VideoExportManager {

    /**
     * A Stack, so drafts are exported last-pushed first.
     */
    private Stack<DidianDraftModel> mStack = new Stack<>();
    private static VideoExportManager instance;

    /**
     * Floats so getPercent divides without integer truncation. pushTask raises the total and the
     * callback raises the done count; only clearTask resets both.
     */
    private float mTaskCount = 0;
    private float mHasDoneTaskCount = 0;
    private boolean mCancel = false;
    private boolean mIsExportRunning = false;

    DecimalFormat df = new DecimalFormat("#0.0");

    private String outVideoUrl;

    private OnVideoExportListener mOnVideoExportListener;
    /**
     * The draft whose combine is running; the completion branch sets its hasExportVideo flag.
     */
    private DidianDraftModel mCurDealTask;
    private JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback = new JallefenManager.OnVideoCombineCallback() {
        @Override
        public void onStart() {
            LogUtil.d("==onProgress:onStart");
        }

        @Override
        public void onError(int errorCode) {
            LogUtil.d("==onProgress:onError:" + errorCode);
            // The remaining drafts stay on the stack; nothing pops them until clearTask or another
            // export.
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
            // While mCancel is set, progress is still reported, but a finished combine neither
            // marks its draft nor starts the next one.
            if (curTime >= totalTime && !mCancel) {
                LogUtil.e("==onProgress:Done:::::::::totalTime:" + totalTime + ";curTime:" + curTime);
                if(mCurDealTask!=null) {
                    mCurDealTask.hasExportVideo = true;
                }
                // Counted before the next export, so the next task's progress starts from the new
                // base in getPercent.
                mHasDoneTaskCount++;
                try {
                    // Polls every 100 ms until JallefenManager accepts another combine, then waits
                    // one more second. This blocks whichever thread delivers onProgress.
                    while (true) {
                        if (JallefenManager.getsInstance().canExecCombine()) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // export() runs on the same thread that delivered this callback.
                export();
            }

        }
    };

    /**
     * JallefenManager holds a single combine callback, and VideoGreenScreenManager sets its own. This
     * is why export() registers it again.
     */
    private VideoExportManager() {
        mStack.clear();
        JallefenManager.getsInstance().setmOnVideoCombineCallback(mOnVideoCombineCallback);
    }

    public static VideoExportManager getInstance() {
        if (instance == null) {
            instance = new VideoExportManager();
        }
        return instance;
    }

    public boolean getIsExportRunning() {
        return mIsExportRunning;
    }

    public void setOutVideoUrl(String outVideoUrl) {
        this.outVideoUrl = outVideoUrl;
    }

    /**
     * Deletes the file at the draft's previous output path first. generateVideoUrl must therefore
     * be non-null here, since File rejects a null path.
     */
    private void prepareData(DidianDraftModel model) {
        File file = new File(model.generateVideoUrl);
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
        // The path set by setOutVideoUrl serves this task only; a later task gets a generated path
        // of its own unless setOutVideoUrl is called again, so no export overwrites another.
        if (StringUtils.isEmpty(outVideoUrl)) {
            outVideoUrl = FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
        }
        String videoOutputUrl = outVideoUrl;
        outVideoUrl = null;
        model.generateVideoUrl = videoOutputUrl;

        // Reset before this draft's params are added, because the engine and VideoCombineUtils are
        // shared singletons.
        JallefenManager.getsInstance().resetMultiCombineVideoParams();
        VideoCombineUtils.getInstance().reset();
        VideoCombineUtils.getInstance().init();

        for (VideoEffectDraftModel effect : model.getValidEffectList()) {
            // start and end are integer strings; a non-numeric value throws NumberFormatException
            // out of prepareData.
            VideoEffectMeta meta = new VideoEffectMeta(Integer.valueOf(effect.start), Integer.valueOf(effect.end), effect.mEVideoEffect);
            meta.setContext(OneMoviSDK.ctx);
            VideoCombineUtils.getInstance().addVideoCombineParams(meta);
        }

        //字幕
        PointF center = new PointF();
        for (VideoSubtitleDraftModel subtitle : model.getValidSubtitleList()) {
            int start = Integer.valueOf(subtitle.start);
            int end = Integer.valueOf(subtitle.end);
            // midPointF holds "x,y" in model coordinates. For example, "120.5,300" gives x 120.5
            // and y 300, which modelPosition2ViewPosition then converts in place in the shared
            // center point.
            float x = Float.valueOf(subtitle.midPointF.split(",")[0]);
            float y = Float.valueOf(subtitle.midPointF.split(",")[1]);
            center.x = x;
            center.y = y;
            Movable.modelPosition2ViewPosition(center);
            x = center.x;
            y = center.y;
            float rotate = Float.valueOf(subtitle.rotation);
            float scale = Movable.modelScale2ViewScale(Float.valueOf(subtitle.scale));
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse.
            int colorStr = Color.parseColor(subtitle.color);
            VideoCombineUtils.getInstance().addVideoCombineParams(start, end, subtitle.subtitleStyle, subtitle.text,
                    x, y, rotate, scale, colorStr, OneMoviSDK.ctx, PhotoManager.getInstance().getHandler(),
                    subtitle.subtitleTypeface);
        }

        JallefenManager.getsInstance().clearCombineSoundModels();
        //背景音乐
        if (model.bgMusic != null && !StringUtils.isEmpty(model.bgMusic.url)) {
            CombineSoundModel bgSoundModel = new CombineSoundModel();
            bgSoundModel.soundRate = model.bgMusic.volume;
            bgSoundModel.url = model.bgMusic.url;
            bgSoundModel.duration = VideoUtils.getVideoDuration(bgSoundModel.url);
            bgSoundModel.isBgSound = true;
            bgSoundModel.isVoiceOver = false;
            LogUtil.d("duration =======bgSoundModel:" + bgSoundModel.duration);
            JallefenManager.getsInstance().addCombineSoundModel(bgSoundModel);
        }
        if (model.voiceOver != null) {
            for (VideoVoiceOverDraftModel voice : model.voiceOver) {
                CombineSoundModel soundModel = new CombineSoundModel();
                soundModel.url = voice.url;
                soundModel.startPos = "00:" + TimeFormatter.formatMinSecCentis(Integer.valueOf(voice.start)).substring(0, 5);
                soundModel.isBgSound = false;
                soundModel.isVoiceOver = true;
                soundModel.duration = VideoUtils.getVideoDuration(soundModel.url);
                LogUtil.d("duration =======soundModel:" + soundModel.duration);
                JallefenManager.getsInstance().addCombineSoundModel(soundModel);
            }
        }

        // The sticker list is rebuilt for each part from the whole draft's stickers,
        // picture-in-picture stickers and logos, so every part receives the same set. Entries
        // whose start is not before their end are skipped.
        for (VideoPartDraftModel part : model.videos) {
            List<StickerMeta> stickerMetas = new ArrayList<>();
            List<VideoStickerDraftModel> validAllStickers = new ArrayList<>();
            validAllStickers.addAll(model.getValidStickerList());
            validAllStickers.addAll(model.getValidPipStickerList());
            validAllStickers.addAll(model.getValidLogoList());
            for (VideoStickerDraftModel object : validAllStickers) {
                int start = Integer.valueOf(object.start);
                int end = Integer.valueOf(object.end);
                if (start < end) {
                    String patch = object.url;
                    float x = Float.valueOf(object.position.split(",")[0]);
                    float y = Float.valueOf(object.position.split(",")[1]);
                    float rotate = Float.valueOf(object.rotate);
                    float scale = Float.valueOf(object.scale);
                    // sc_type must be non-null; "gif" in any case marks the sticker as a GIF.
                    boolean isGif = object.sc_type.equalsIgnoreCase("gif");
                    boolean isFromAssets = !object.isFromSDcard;
                    StickerMeta sticker = new StickerMeta(start, end, x, y, rotate, scale, isFromAssets, patch);
                    sticker.setIsGif(isGif);
                    sticker.setIsLoop(false);
                    sticker.setGetAssetCallback(StickerManager.getInstance().getAssetCallback());
                    stickerMetas.add(sticker);
                    LogUtil.d("startStickerMeta====start:" + start + ";end:" + end);
                }
            }
            // a part volume of 1.0 or more is raised to 3.0
            float videoVolume;
            if (part.videoVolume < 1.0f) {
                videoVolume = part.videoVolume;
            } else {
                videoVolume = 3.0f;
            }
            // The transition is passed as its enum ordinal, so reordering that enum's constants
            // changes the value the engine receives.
            JallefenManager.getsInstance().addMultiCombineVideoparams(part.videoUrl,
                    part.filter.mEYyFilter.getConfig(),
                    part.rotation, part.duration, videoVolume, null, stickerMetas, part.useBeauty, part.transitions.ordinal());
        }
        // Completion and errors for this draft arrive on mOnVideoCombineCallback.
        JallefenManager.getsInstance().multiVideoStartCombine(
                videoOutputUrl
        );

    }

    /**
     * Each task is worth 100 / mTaskCount percent. With 4 tasks, 1 done and curTime 30 of 60, the
     * result is 25 + 25 × 0.5 = 37.5, formatted as "37.5%".
     */
    private String getPercent(int totalTime, int curTime) {
        double percent = 100.0f / mTaskCount * mHasDoneTaskCount + (double) (100.0f / mTaskCount) * (curTime / (float) totalTime);
        LogUtil.d("==onProgress:getPercent:" + percent + "%");
        return df.format(percent) + "%";
    }

    /**
     * Resets the counters and the cancel flag and empties the stack; it does not stop a combine
     * already running.
     */
    public void clearTask() {
        mTaskCount = 0;
        mHasDoneTaskCount = 0;
        mCancel = false;
        mStack.clear();
    }

    /**
     * Every push raises the total used by getPercent, so tasks pushed without a prior clearTask
     * add to the old count.
     */
    public void pushTask(DidianDraftModel task) {
        mStack.push(task);
        mTaskCount++;
    }

    public DidianDraftModel popTask() {
        if (mStack.isEmpty()) {
            return null;
        }
        return mStack.pop();
    }

    /**
     * The running flag is set before popping, then cleared if the stack is empty. Calling export
     * with nothing pushed reports onDone(true) at once.
     */
    public void export() {
        mIsExportRunning = true;
        JallefenManager.getsInstance().setmOnVideoCombineCallback(mOnVideoCombineCallback);
        DidianDraftModel model = popTask();

        if (model == null) {
            mIsExportRunning = false;
            if (mOnVideoExportListener != null) {
                mOnVideoExportListener.onDone(true);
            }
            Log.e("VideoExportManager", "DidianDraftModel null");
            return;
        }
        mCurDealTask = model;
        prepareData(mCurDealTask);
    }

    /**
     * One listener slot; a new listener replaces the previous one.
     */
    public void setOnVideoExportListener(OnVideoExportListener listener) {
        mOnVideoExportListener = listener;
    }

    /**
     * mCancel stops onProgress from chaining the next task and stays set until clearTask(). The
     * running flag clears only when JallefenManager reports the cancel.
     */
    public void cancleAllTask(JallefenManager.OnCancelVideoCombineCallback onCancelVideoCombineCallback) {
        // Only the wrapper clears the running flag. It does so before forwarding to the caller's
        // callback, which may be null.
        mCancel = true;
        JallefenManager.getsInstance().setOnCancelVideoCombineCallback(new JallefenManager.OnCancelVideoCombineCallback() {
            @Override
            public void onCanceled() {
                mIsExportRunning = false;
                if (onCancelVideoCombineCallback != null) {
                    onCancelVideoCombineCallback.onCanceled();
                }
            }
        });
        JallefenManager.getsInstance().cancelCombineVideo();
    }

    /**
     * handle receives the overall percentage as text such as "37.5%". onDone(true) follows the
     * last draft, and onDone(false) follows an engine error.
     */
    public interface OnVideoExportListener {
        void handle(String percent);

        void onDone(boolean isSuccess);
    }
}
