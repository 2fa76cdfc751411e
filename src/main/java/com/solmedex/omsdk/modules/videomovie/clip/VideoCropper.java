/*
 * Removes the time ranges a user selected from each video part of a draft by running ffmpeg, then
 * updates each cropped part's path, duration and thumbnail, and the draft's timed elements. The UI
 * stores ranges per video ID through setCropRanges, and getTotalDuration subtracts them from the
 * draft total so the 600000 limit can be enforced before cropping starts. crop() blocks a second
 * start with canCrop, then runs a background task that builds the commands for each part, runs
 * them as a batch and waits on a shared monitor until the ffmpeg listener signals. Because of that
 * wait, parts are processed one at a time. A failed part ends the loop, and the async callbacks
 * clear the busy flag and report the result to the view.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.cropview.RrccCropView;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCropper implements VideoClipView {

    /**
     * Index into draft.videos used by the getters; setCurrentIndex stores it without checking
     * bounds.
     */
    private int currentIndex = 0;
    private DidianDraftModel draft;
    private VideoClipCallback view;
    private boolean canCrop = true;
    private VideoPartDraftModel currentPart;
    /**
     * The background crop loop waits on this monitor; signalDone records that the ffmpeg listener
     * has finished, so a notify sent before the wait starts is not lost, and cropSucceeded carries
     * that part's result back to the loop.
     */
    private Object signal = new Object();
    private boolean signalDone = false;
    private boolean cropSucceeded = false;
    /**
     * Ranges to remove, keyed by video ID and created on the first setCropRanges call;
     * getTotalDuration and crop read it.
     */
    private Map<String, List<RrccCropView.CropRange>> cropRanges;

    public VideoCropper(DidianDraftModel draft, VideoClipCallback view) {
        this.draft = draft;
        this.view = view;
        // 每次进入裁剪单元时，重置所有元素的裁剪参数
        this.draft.reSetCropParams();
        currentPart = draft.videos.get(currentIndex);

        // The draft video directory receives the cut segment files, filelist.txt and each part's
        // final output, so it is created before any crop runs.
        final File file = new File(FilePathManager.sDraftVideoPath);
        if (!file.exists())
            file.mkdirs();
    }

    @Override
    public List<RrccCropView.CropRange> getCropRanges(String id) {
        // Returns null both before anything is stored and for an empty or unknown ID.
        if (cropRanges == null || TextUtils.isEmpty(id))
            return null;

        return cropRanges.get(id);
    }

    @Override
    public void setCropRanges(String id, List<RrccCropView.CropRange> cropRange) {
        if (cropRanges == null)
            cropRanges = new HashMap<>();

        // Stores a copy of the list, so later changes to the caller's list do not alter what crop
        // uses; the range objects themselves are shared.
        List<RrccCropView.CropRange> ranges = new ArrayList<>();
        ranges.addAll(cropRange);
        cropRanges.put(id, ranges);
    }

    @Override
    public DidianDraftModel getDraftModel() {
        return draft;
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
        currentPart = draft.videos.get(currentIndex);
    }

    @Override
    public VideoPartDraftModel getCurrentVideoPart() {
        return draft.videos.get(currentIndex);
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Shows the limit warning when the remaining duration is over the limit, and otherwise hides
     * it.
     */
    @Override
    public void checkDuration() {
        if (isOverLimit()) {
            LogUtil.e("checkDuration:::::::over limit");
            view.showLimitWarning();
        } else {
            view.hideLimitWarning();
            LogUtil.e("checkDuration:::::::not over limit");
        }
    }

    /**
     * Ranges are the spans to remove, so this builds commands that cut out the spans kept between
     * them and joins them into targetPath. It assumes the ranges are in ascending order and don't
     * overlap, since each middle segment runs from the previous end to the next start. For
     * example, with duration 10000 and ranges 2000-4000 and 6000-7000, it keeps 0-2000, 4000-6000
     * and 7000-10000, giving three cut commands plus one concat. Arguments are joined by "#", so
     * a path may hold spaces.
     */
    private List<String> buildCropCommands(VideoPartDraftModel part,
                                           List<RrccCropView.CropRange> ranges,
                                           String targetPath) {
        List<String> commands = new ArrayList<>();
        List<String> cutFiles = new ArrayList<>();
        LogUtil.d("video_crop  getCropCommands range list size:" + ranges.size());
        RrccCropView.CropRange preCropRange = null;
        String targetFile;
        for (int i = 0; i < ranges.size(); i++) {
            RrccCropView.CropRange cropRange = ranges.get(i);
            String command;
            targetFile = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName()+".mp4";
            String videoUrl = part.videoUrl;
            // A leading segment from 0 to the first range start is kept only when the first range
            // does not begin at 0; a first range starting at 0 adds nothing.
            if (preCropRange == null && !(cropRange.start == 0)) {
                //裁剪开始到第一个range之间的片段
                command = "ffmpeg#-ss#" + TimeFormatter.formatTime(0) + "#-t#"
                        + TimeFormatter.formatTime(cropRange.start) + "#-accurate_seek#-i#" + videoUrl + "#-acodec#copy"
                        + "#-vcodec#copy#-avoid_negative_ts#1#" + targetFile;
                commands.add(command);
                cutFiles.add(targetFile);
            } else if (preCropRange == null && cropRange.start == 0) {
                // do nothing
            } else {
                //两个cropRange之间的片段
                final int start = preCropRange.end;
                final int end = cropRange.start;
                command = "ffmpeg#-ss#" + TimeFormatter.formatTime(start) + "#-t#"
                        + TimeFormatter.formatTime((end - start))
                        + "#-accurate_seek#-i#" + videoUrl + "#-acodec#copy"
                        + "#-vcodec#copy#-avoid_negative_ts#1#" + targetFile;
                commands.add(command);
                cutFiles.add(targetFile);
            }
            // The tail after the last range is kept only if more than 1000 of the clip remains: in
            // a 10000 clip, a last end of 9500 drops the tail, while a last end of 8000 keeps
            // 8000-10000.
            if ((i + 1) == ranges.size() && (cropRange.end + 1000) < part.duration) {
                targetFile = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName()+".mp4";
                command = "ffmpeg#-ss#" + TimeFormatter.formatTime(cropRange.end) + "#-t#"
                        + TimeFormatter.formatTime((part.duration - cropRange.end)) + "#-accurate_seek#-i#" + videoUrl + "#-acodec#copy"
                        + "#-vcodec#copy#-avoid_negative_ts#1#" + targetFile;
                cutFiles.add(targetFile);
                commands.add(command);
            }
            preCropRange = cropRange;
        }
        LogUtil.d("video_crop  getCropCommands command list size:" + commands.size());
        // Several segments are joined with ffmpeg's concat demuxer, which reads the cut file paths
        // from filelist.txt, and -safe 0 lets it accept absolute paths. The list file has a fixed
        // name, so it is deleted and written again for each part.
        if (commands.size() > 1) {
            String filelist = FilePathManager.sDraftVideoPath + File.separator + "filelist.txt";
            String concat = "ffmpeg#-f#concat#-safe#0#-i#" + filelist + "#-c#copy#" + targetPath;
            // 合并文件
            if (new File(filelist).exists())
                new File(filelist).delete();

            String fileList = "";
            for (int i = 0; i < cutFiles.size(); i++) {
                fileList += "file '" + cutFiles.get(i) + "'\n";
            }
            try {
                // A failed write is only logged, and the concat command is still added.
                FileUtils.writeBytesToFile(filelist, fileList.getBytes());
            } catch (Exception e) {
                LogUtil.d("video_crop  save filelist.txt error." + e.getMessage());
            }
            commands.add(concat);
        } else if (commands.size() == 1) {
            String command = commands.get(0);
            String replace = command.substring(0, command.lastIndexOf("copy") + 4) + "#";
            replace += targetPath;
            commands.clear();
            commands.add(replace);
        }

        for (String command : commands) {
            LogUtil.d("video_crop  getCropCommands command:" + command);
        }

        // The list may be empty, e.g. a single range 0-9500 in a 10000 clip leaves no kept
        // segment, and crop then skips that part.
        return commands;
    }


    @Override
    public void crop() {
        if (!tryStartCrop())
            return;

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Parts run one after another on the background thread, and each part's output
                // replaces its videoUrl only when its batch succeeds.
                for (final VideoPartDraftModel part : draft.videos) {
                    String targetPath = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
                    final List<RrccCropView.CropRange> ranges = cropRanges.get(part.videoID);
                    if (ranges == null || (ranges.size() == 0)) {
                        LogUtil.d("video_crop" + " videoid:" + part.videoID + " range size is 0.");
                        continue;
                    }
                    final List<String> commands = buildCropCommands(part, ranges, targetPath);
                    if (commands == null || commands.size() == 0) {
                        LogUtil.d("video_crop" + " videoid:" + part.videoID + " commands string size is 0.");
                        continue;
                    }

                    // Reset for each part so an earlier part's success is not read for this one;
                    // the listener sets it before signaling.
                    cropSucceeded = false;
                    // The "#" separator passed below matches the way buildCropCommands joins each
                    // command's arguments.
                    FFmpegUtil.executeBatchCommand(commands, new FFmpegUtil.ExecuteCommandListener() {
                        @Override
                        public void onDone(boolean success) {
                            LogUtil.d("video_crop" + " videoid:" + part.videoID + " ffmpeg execute on done:" + success);
                            if (success) {
                                cropSucceeded = success;
                            } else
                                VideoCropper.this.view.onCropFailed("视频裁剪失败：" + success);
                            synchronized (signal) {
                                signalDone = true;
                                signal.notify();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtil.d("video_crop" + " videoid:" + part.videoID + " ffmpeg execute on error:" + e.getMessage());
                            view.onCropFailed("视频裁剪失败：" + e.getMessage());
                            synchronized (signal) {
                                signalDone = true;
                                signal.notify();
                            }
                        }
                    }, "#");

                    try {
                        synchronized (signal) {
                            // The loop handles a listener that signals before this thread begins
                            // waiting, as well as spurious wakeups; signalDone is then cleared so
                            // the next part waits again.
                            while (!signalDone) {
                                signal.wait();
                            }
                            signalDone = false;
                        }
                    } catch (Exception e) {
                        LogUtil.d("video_crop" + " videoid:" + part.videoID + " synchronized mSignal.wait error:"
                                + e.getMessage());
                        LogUtil.e(e.getMessage());
                    } finally {
                        // This also runs after an interrupted wait, using whatever cropSucceeded
                        // holds at that moment.
                        FFmpegUtil.clear();
                        if (cropSucceeded) {
                            part.videoUrl = targetPath;
                            part.duration = VideoUtils.getVideoDuration(targetPath);
                            String thumbPath = part.thumbnailUrl;
                            // Without a thumbnail path, one is derived from the new video path by
                            // taking the text before its first dot, e.g. /d/abc.mp4 gives
                            // /d/abc.png.
                            if (StringUtils.isEmpty(thumbPath))
                                thumbPath = part.videoUrl.split("\\.")[0] + ".png";
                            // Any existing file at that path is deleted before a frame of the
                            // cropped video is written there.
                            File file = new File(thumbPath);
                            if (file.exists())
                                file.delete();
                            try {
                                MediaDecoder mediaDecoder = new MediaDecoder(part.videoUrl);
                                VideoUtils.saveBitmap(mediaDecoder.decodeFrame(1L), file);
                                mediaDecoder.release();
                                part.thumbnailUrl = thumbPath;
                                LogUtil.d("video_crop" + " videoid:" + part.videoID + " generate thumbnail success!");
                            } catch (Exception e) {
                                // On failure, thumbnailUrl keeps its earlier value.
                                LogUtil.d("video_crop" + " videoid:" + part.videoID + " generate thumbnail error:" + e.getMessage());
                            } finally {
                                // Runs for each cropped part whether or not the thumbnail step
                                // worked.
                                draft.updateTimeWhenCrop(ranges, part.videoID);
                            }
                        } else {
                            LogUtil.d("video_crop" + " videoid:" + part.videoID + " ffmpeg execute error.return.");
                            // Returning null stops the remaining parts, and onDone then skips
                            // onCropSucceeded.
                            return null;
                        }
                    }
                }
                LogUtil.d("video_crop  final update sticker,effect,subtitle,voiceover time set.");
                // If every part was skipped, this is whatever cropSucceeded held before the loop;
                // it is boxed to a non-null Boolean, so onDone still calls onCropSucceeded even
                // when that value is false.
                return cropSucceeded;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                view.onCropStarted("裁剪中");
            }

            @Override
            public void onDone(Object o) {
                // canCrop is reset on both outcomes so that a later crop can start.
                canCrop = true;
                if (o != null) view.onCropSucceeded();
            }

            @Override
            public void onError(Throwable err) {
                LogUtil.d("video_crop  do crop rx async task error:" + err.getMessage());
                canCrop = true;
                view.dismissLoading();
                view.onCropFailed("视频裁剪失败：" + err.getMessage());
            }
        });
    }

    @Override
    public int getTotalDuration() {
        // Subtracts every stored range under every ID, including IDs with no matching part, and
        // clamps the result at 0: a total of 12000 with ranges of length 2000 and 3000 gives 7000.
        int duration = draft.getTotalVideoDuration();
        if (cropRanges == null) return duration;
        for (String id : cropRanges.keySet()) {
            List<RrccCropView.CropRange> ranges = cropRanges.get(id);
            if (ranges == null) continue;
            for (RrccCropView.CropRange range : ranges)
                duration -= range.length();
        }
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    private boolean isOverLimit() {
        // The limit matches the 10-minute message in tryStartCrop; because the check is strictly
        // greater, a total of exactly 600000 is still allowed.
        return (getTotalDuration() > 600000);
    }

    private boolean tryStartCrop() {
        // 此方法做裁剪前的处理
        // 如果剪切的过程中，再次进入剪切，则提示
        if (!canCrop) {
            view.onCropFailed("亲，点太快了，慢点");
            return false;
        }
        // This is checked only after the busy check, and canCrop is cleared only when both checks
        // pass; the async callbacks in crop set it back to true.
        if (isOverLimit()) {
            view.onCropFailed("视频总时长超过10分钟啦！");
            return false;
        }
        canCrop = false;
        return true;
    }
}
