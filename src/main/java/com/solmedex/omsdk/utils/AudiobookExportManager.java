/*
 * Exports an audiobook draft's voice clips as one MP3, optionally mixed with a background track
 * that is cropped or looped to fit, by running a chain of ffmpeg commands on a worker thread.
 * outputMp3 records the draft, output path and listener, then starts two threads.
 * ExportingRunnable runs doExport and then finalClear. ProgressRunnable reports a percentage every
 * 300 ms while mIsExporting holds. Each ffmpeg step goes through excuteFFmpeg, and the worker
 * blocks in myWait until the callback sets mStepDone on mLock, so the steps run one after another.
 */
package com.solmedex.omsdk.utils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoBgMusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AudiobookExportManager {
    /**
     * The single shared instance; outputMp3 refuses to start while mIsExporting is set, so this
     * instance runs one export at a time.
     */
    private static final AudiobookExportManager ourInstance = new AudiobookExportManager();

    private FilmVideoBiz mFilmVideoBiz;
    private AudiobookExportManagerListener mListener;
    private String mOuputUrl;
    /**
     * Set by outputMp3 and cleared by finalClear; it also keeps the progress loop running.
     */
    private boolean mIsExporting = false;
    /**
     * Set by cancel and checked after each awaited ffmpeg step; doExport returns early when it is
     * true.
     */
    private boolean mCancel = false;
    /**
     * Monitor shared by the ffmpeg callbacks and myWait; the object carries no data.
     */
    private MyObject mLock = new MyObject();
    /**
     * Handshake flag: the ffmpeg callback sets it under mLock, and myWait consumes and resets it.
     * Because it is a flag rather than a bare notify, a callback that finishes before myWait
     * starts waiting is not lost.
     */
    private boolean mStepDone = false;
    /**
     * Result of the latest ffmpeg step; it is also set to false when the background crop has zero
     * length. finalClear reports onDone(false) when it is false and then resets it to true.
     */
    private boolean mOutPutThreadSuccess = true;

    /**
     * Number of awaited steps, taken from calculateTotal. It starts at 1, so the progress division
     * has a non-zero divisor before calculateTotal runs.
     */
    private int mTotalCount = 1;
    /**
     * Steps finished so far; myWait increments it only after a successful step.
     */
    private int mCurrent = 0;
    /**
     * Fraction of the export that is done. myWait sets it exactly, and notifyProgress nudges it
     * upward between steps.
     */
    private double mProgress = 0;

    /**
     * Shows the percentage with one decimal; for example, 0.25 * 100 prints as "25.0".
     */
    DecimalFormat df = new DecimalFormat("#0.0");

    private static final String TAG = "ab_export";

    public class MyObject implements Serializable {

    }

    /**
     * The sleep comes before each report, so the first update arrives about 300 ms after start.
     * The loop ends once finalClear clears mIsExporting.
     */
    public class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            while (mIsExporting){
                try {
                    Thread.sleep(300);
                } catch (Exception e) {

                }
                notifyProgress();
            }
        }
    }

    /**
     * finalClear runs after doExport returns, including after its early returns, so failure and
     * cancel callbacks and the state reset follow those paths too.
     */
    public class ExportingRunnable implements Runnable {

        @Override
        public void run() {
            doExport();
            finalClear();
        }
    }

    /**
     * Callbacks arrive on background threads: onProgress from the progress thread, the others from
     * the export thread. onDone(false) and onCancelCompleted both come from finalClear, and one
     * export can receive both.
     */
    public interface AudiobookExportManagerListener {

        void onProgress(String progress);

        void onCancelCompleted();

        void onDone(boolean success);
    }

    private AudiobookExportManager() {
    }

    /**
     * Predicts how many times myWait will count a step. Without music it is 1. When the music
     * covers the voice it is 3: music prep, volume, mix. When the music must be looped and then
     * cut it is 4. For example, 10 s of music under 25 s of voice gives 4, so each step is worth
     * 25%.
     */
    private int calculateTotal() {
        ABDidianDraftModel didianDraftModel = mFilmVideoBiz.getABDidianDraftModel();
        VideoBgMusicDraftModel bgMusicDraftModel = didianDraftModel.bgMusic;
        // Computed even without music, when getBgMusicDuration returns 0; the null check below
        // decides the result in that case.
        boolean mixAmixList = getBgMusicDuration() < getTotalDuration();
        int total = 1;

        if (bgMusicDraftModel == null) {
            total = 1;
        } else {
            if (mixAmixList) {
                total = 4;
            } else {
                total = 3;
            }
        }
        return total;
    }

    /**
     * Builds the output in stages: the voice (a copy of one clip or a concat of several), the
     * music (cropped to the voice length, or the file repeated and then cut), a volume adjustment,
     * and a final amix. Each ffmpeg stage is awaited with myWait and followed by a check of
     * mCancel and mOutPutThreadSuccess; a failed check returns early so that finalClear reports
     * the outcome.
     */
    private void doExport() {
        ABDidianDraftModel didianDraftModel = mFilmVideoBiz.getABDidianDraftModel();
        List<ABPartDraftModel> audios = didianDraftModel.audios;
        VideoBgMusicDraftModel bgMusicDraftModel = didianDraftModel.bgMusic;
        String outputUrl = mOuputUrl;
        LogUtil.d(TAG + " start output mp3 url:" + outputUrl);
        // The voice input for the final mix; the paths without music never write it.
        String tempMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

        // 1. 计算分配的总任务数
        mTotalCount = calculateTotal();

        // 2. 拼接音频
        if (audios.size() == 1) {
            // 只有一个片段，并且没有背景音乐，直接输出原文件结束任务
            if (bgMusicDraftModel == null) {
                // One clip with no music needs no ffmpeg: the clip is copied straight to the
                // output, and success is reported without touching mCurrent.
                FileUtils.copyFile(new File(audios.get(0).projectPath), new File(outputUrl));
                mListener.onDone(true);
                return;
            } else {
                // 复制原文件到备份中间文件，用于与背景音乐做mix
                FileUtils.copyFile(new File(audios.get(0).projectPath), new File(tempMp3));

                int bgMDuration = getBgMusicDuration();
                int totalDurtion = getTotalDuration();
                boolean mixAmixList = bgMDuration < totalDurtion;
                String bgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                // cmd:ffmpeg#-i#xxx#-ss#0#-t#3#-acodec#copy#output.mp3"

                String ouputMuiscCommand = "";
                // Music at least as long as the voice: -ss seeks to the crop start and -t keeps
                // the voice's total length, both formatted from milliseconds. Arguments are joined
                // by '#', the separator passed in excuteFFmpeg.
                if (bgMDuration >= totalDurtion) {
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusicDraftModel.cropStart);
                    String endTime = DateTimeUtils.coverMilliSecond2TimeShort(totalDurtion);
                    // 从原背景音乐中裁剪对应的长度
                    ouputMuiscCommand = "ffmpeg#-i#" + bgMusicDraftModel.url + "#-ss#" + startTime + "#-t#" + endTime + "#-acodec#copy#" + bgmMp3;

                } else {
                    // 不够获取几轮，拼接文件
                    int allTime = totalDurtion;
                    int rawTime = bgMDuration;
                    // A zero-length crop would divide by zero below; marking failure lets
                    // finalClear report onDone(false).
                    if (rawTime == 0) {
                        mOutPutThreadSuccess = false;
                        return;
                    }
                    // needCount times the crop length always exceeds the voice length. For
                    // example, 25000 ms of voice over a 10000 ms crop gives 25000/10000 + 1 = 3
                    // copies. An exact multiple, such as 20000/10000, still gives 3.
                    int needCount = allTime / rawTime + 1;
                    // The concat: protocol joins the same file needCount times, separated by '|',
                    // into one stream copied without re-encoding.
                    ouputMuiscCommand = "ffmpeg#-i#concat:";

                    for (int i = 0; i < needCount; i++) {
                        ouputMuiscCommand += bgMusicDraftModel.url;
                        if (i + 1 != needCount) {
                            ouputMuiscCommand += "|";
                        }
                    }

                    ouputMuiscCommand += "#-acodec#copy#";
                    ouputMuiscCommand += bgmMp3;
                    // 有合并操作
                    mixAmixList = true;
                }

                LogUtil.e(TAG + " output bgm command:" + ouputMuiscCommand);
                List<String> commandList = new ArrayList<>();
                commandList.add(ouputMuiscCommand);

                // Runs and awaits the first counted step; on success mCurrent becomes 1.
                excuteFFmpeg(commandList);
                myWait();
                if (mCancel || !mOutPutThreadSuccess) return;
                LogUtil.e(TAG + " execute ffmpeg command step1 successed!");

                // 3. bgm#1 超出 mp3-1 部分裁剪与  bgm#2裁剪（mp3 ~ mp3-1或bgm ~ bgm#1）做mix
                if (mixAmixList) {
                    // 3.1 裁剪
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusicDraftModel.cropStart);
                    String endTime = DateTimeUtils.coverMilliSecond2TimeShort(totalDurtion);
                    String cutMusic = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                    // Cuts the looped music from its crop start to the voice length, so the music
                    // never exceeds the voice.
                    String cutCommand = "ffmpeg#-i#" + bgmMp3 + "#-ss#" + startTime + "#-t#" + endTime + "#-acodec#copy#" + cutMusic;

                    commandList.clear();
                    commandList.add(cutCommand);
                    excuteFFmpeg(commandList);
                    // 先处理裁剪
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;

                    // 3.2 调节音量
                    String finalBgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    // The volume filter needs re-encoding, so this command has no -acodec copy.
                    // bgMusicDraftModel.volume is inserted as given into volume=.
                    String finalBgmCommand = "ffmpeg#-i#" + cutMusic + "#-af#volume=" + bgMusicDraftModel.volume + "#" + finalBgmMp3;
                    LogUtil.e(TAG + " adjust volume bgm command:" + finalBgmCommand);

                    commandList.clear();
                    commandList.add(finalBgmCommand);

                    excuteFFmpeg(commandList);
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;
                    // 3.3 最终交给mix做合并，输出最终结果
                    finalMix(tempMp3, finalBgmMp3, outputUrl);
                } else {
                    // 没有超出
                    // 3.1 调节音量
                    String finalBgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    // The music was already trimmed to the voice length in the first step, so only
                    // its volume is adjusted before mixing.
                    String finalBgmCommand = "ffmpeg#-i#" + bgmMp3 + "#-af#volume=" + bgMusicDraftModel.volume + "#" + finalBgmMp3;
                    LogUtil.e(TAG + " adjust volume bgm command:" + finalBgmCommand);

                    commandList.clear();
                    commandList.add(finalBgmCommand);

                    excuteFFmpeg(commandList);
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;
                    // 3.2 最终交给mix做合并，输出最终结果
                    finalMix(tempMp3, finalBgmMp3, outputUrl);
                }
            }
        } else {
            // Several clips are joined in list order with the concat: protocol and stream-copied
            // into one file.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ffmpeg#-i#concat:");
            for (int i = 0; i < audios.size(); i++) {
                stringBuilder.append(audios.get(i).projectPath);
                if (i + 1 < audios.size()) {
                    stringBuilder.append("|");
                }
            }

            stringBuilder.append("#-acodec#copy#");

            // With no music the joined voice is the final result; otherwise it becomes tempMp3,
            // the voice input of the mix.
            if (bgMusicDraftModel == null) {
                // 输出最后结果到输出目录
                stringBuilder.append(outputUrl);
            } else {
                // 输出中间结果到sdk目录
                stringBuilder.append(tempMp3);
            }

            List<String> commandList = new ArrayList<>();

            // No music means one counted step, matching the 1 from calculateTotal.
            if (bgMusicDraftModel == null) {
                commandList.add(stringBuilder.toString());
                excuteFFmpeg(commandList);
                myWait();
                if (mCancel || !mOutPutThreadSuccess) return;
                LogUtil.e(TAG + " execute ffmpeg command step1 successed!");
                // 没有背景音乐，这里结束任务
                mListener.onDone(true);
                return;
            } else {
                int bgMDuration = getBgMusicDuration();
                int totalDurtion = getTotalDuration();
                boolean mixAmixList = bgMDuration < totalDurtion;
                String bgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                // cmd:ffmpeg#-i#xxx#-ss#0#-t#3#-acodec#copy#output.mp3"

                String ouputMuiscCommand = "";
                if (bgMDuration >= totalDurtion) {
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusicDraftModel.cropStart);
                    String endTime = DateTimeUtils.coverMilliSecond2TimeShort(totalDurtion);
                    // 从原背景音乐中裁剪对应的长度
                    ouputMuiscCommand = "ffmpeg#-i#" + bgMusicDraftModel.url + "#-ss#" + startTime + "#-t#" + endTime + "#-acodec#copy#" + bgmMp3;
                    mixAmixList = false;
                } else {
                    // 不够获取几轮，拼接文件
                    int allTime = totalDurtion;
                    int rawTime = bgMDuration;
                    if (rawTime == 0) {
                        mOutPutThreadSuccess = false;
                        return;
                    }
                    int needCount = allTime / rawTime + 1;
                    ouputMuiscCommand = "ffmpeg#-i#concat:";

                    for (int i = 0; i < needCount; i++) {
                        ouputMuiscCommand += bgMusicDraftModel.url;
                        if (i + 1 != needCount) {
                            ouputMuiscCommand += "|";
                        }
                    }

                    ouputMuiscCommand += "#-acodec#copy#";
                    ouputMuiscCommand += bgmMp3;
                    // 有合并操作
                    mixAmixList = true;
                }

                LogUtil.e(TAG + " output mp3 command:" + stringBuilder.toString());
                LogUtil.e(TAG + " output bgm command:" + ouputMuiscCommand);

                // The voice concat and the music preparation go out as one batch and are awaited
                // by a single myWait. Together they count as one step, which keeps the 3 or 4
                // total from calculateTotal.
                commandList.add(stringBuilder.toString());
                commandList.add(ouputMuiscCommand);
                excuteFFmpeg(commandList);
                myWait();
                if (mCancel || !mOutPutThreadSuccess) return;
                LogUtil.e(TAG + " execute ffmpeg command step1 successed!");

                // 3. bgm#1 超出 mp3-1 部分裁剪与  bgm#2裁剪（mp3 ~ mp3-1或bgm ~ bgm#1）做mix
                if (mixAmixList) {
                    // 3.1 裁剪
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusicDraftModel.cropStart);
                    String endTime = DateTimeUtils.coverMilliSecond2TimeShort(totalDurtion);
                    String cutMusic = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                    String cutCommand = "ffmpeg#-i#" + bgmMp3 + "#-ss#" + startTime + "#-t#" + endTime + "#-acodec#copy#" + cutMusic;

                    commandList.clear();
                    commandList.add(cutCommand);
                    excuteFFmpeg(commandList);
                    // 先处理裁剪
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;

                    // 3.2 调节音量
                    String finalBgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    String finalBgmCommand = "ffmpeg#-i#" + cutMusic + "#-af#volume=" + bgMusicDraftModel.volume + "#" + finalBgmMp3;
                    LogUtil.e(TAG + " adjust volume bgm command:" + finalBgmCommand);

                    commandList.clear();
                    commandList.add(finalBgmCommand);

                    excuteFFmpeg(commandList);
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;
                    // 3.3 最终交给mix做合并，输出最终结果
                    finalMix(tempMp3, finalBgmMp3, outputUrl);
                } else {
                    // 没有超出
                    // 3.1 调节音量
                    String finalBgmMp3 = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    String finalBgmCommand = "ffmpeg#-i#" + bgmMp3 + "#-af#volume=" + bgMusicDraftModel.volume + "#" + finalBgmMp3;
                    LogUtil.e(TAG + " adjust volume bgm command:" + finalBgmCommand);

                    commandList.clear();
                    commandList.add(finalBgmCommand);

                    excuteFFmpeg(commandList);
                    myWait();
                    if (mCancel || !mOutPutThreadSuccess) return;
                    // 3.2 最终交给mix做合并，输出最终结果
                    finalMix(tempMp3, finalBgmMp3, outputUrl);
                }
            }
        }

    }

    /**
     * Hands the commands to FFmpegUtil.executeBatchCommand with '#' as the argument separator and
     * returns at once. mOutPutThreadSuccess is written before mStepDone is set under the lock, so
     * the woken worker reads that step's result.
     */
    private void excuteFFmpeg(List<String> commandList) {
        FFmpegUtil.executeBatchCommand(commandList, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(boolean success) {
                LogUtil.e(TAG + " execute ffmpeg command successable:" + success);
                mOutPutThreadSuccess = success;
                synchronized (mLock) {
                    mStepDone = true;
                    mLock.notify();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG + " execute ffmpeg command error:" + e.getMessage());
                e.printStackTrace();
                mOutPutThreadSuccess = false;
                synchronized (mLock) {
                    mStepDone = true;
                    mLock.notify();
                }
            }
        }, "#");
    }

    /**
     * Mixes the voice, the first input, with the prepared music. duration=first makes the output
     * as long as the voice, and dropout_transition=2 sets the volume renormalisation time in
     * seconds when an input ends. On success this step reports onDone(true) for music exports.
     */
    private void finalMix(String mp3, String bgm, String output) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ffmpeg#-i#");
        stringBuilder.append(mp3);
        stringBuilder.append("#-i#");
        stringBuilder.append(bgm);

        stringBuilder.append("#-filter_complex#");
        stringBuilder.append("amix=inputs=2:duration=first:dropout_transition=2#");
        stringBuilder.append(output);

        List<String> commandList = new ArrayList<>();

        // 多段音频，需要合成一段音频，执行命令如下：
        // ffmpeg -i /sdcard/1.wav -i /sdcard/2.wav -filter_complex amix=inputs=2:duration=first:dropout_transition=2 /sdcard/ouput.mp3
        LogUtil.e(TAG + " final output mp3 command:" + stringBuilder.toString());

        commandList.add(stringBuilder.toString());
        excuteFFmpeg(commandList);
        myWait();
        if (mCancel || !mOutPutThreadSuccess) return;
        LogUtil.e(TAG + "  output mp3 success!!!");
        mListener.onDone(true);
    }

    /**
     * Length of the selected crop, in the milliseconds that the voice durations also use; 0 when
     * the draft has no music. For example, a crop from 2000 to 12000 gives 10000.
     */
    public int getBgMusicDuration() {
        ABDidianDraftModel didianDraftModel = mFilmVideoBiz.getABDidianDraftModel();
        VideoBgMusicDraftModel bgM = didianDraftModel.bgMusic;
        if (bgM == null) {
            return 0;
        } else {
            return bgM.cropEnd - bgM.cropStart;
        }
    }

    /**
     * Sum of every clip's duration; an empty list gives 0.
     */
    public int getTotalDuration() {
        ABDidianDraftModel didianDraftModel = mFilmVideoBiz.getABDidianDraftModel();
        List<ABPartDraftModel> audios = didianDraftModel.audios;
        int allTime = 0;
        for (ABPartDraftModel abPartDraftModel : audios) {
            allTime += abPartDraftModel.duration;
        }

        return allTime;
    }

    /**
     * Reports failure and cancel after the export thread finishes, then resets the per-export
     * state. Clearing mIsExporting ends the progress loop and lets outputMp3 accept a new export.
     */
    private void finalClear() {
        if (mCancel){
            mListener.onCancelCompleted();
        }
        if (!mOutPutThreadSuccess){
            mListener.onDone(false);
        }
        mOutPutThreadSuccess = true;
        mFilmVideoBiz = null;
        mListener = null;
        mIsExporting = false;
        mCancel = false;
        mOuputUrl = null;
        mTotalCount = 1;
        mProgress = 0;
        mCurrent = 0;

    }

    public static AudiobookExportManager getInstance() {
        return ourInstance;
    }

    public boolean isExporting() {
        return mIsExporting;
    }

    /**
     * Sets the flag and asks FFmpegUtil to stop. doExport checks the flag when the current myWait
     * returns, so cancellation takes effect between steps.
     */
    public synchronized void cancel() {
        mCancel = true;
        FFmpegUtil.cancel();
    }

    /**
     * Ignored while an export is running, in which case this call's listener receives nothing.
     * Otherwise it starts the worker thread and the progress thread.
     */
    public synchronized void outputMp3(FilmVideoBiz filmVideoBiz, String outputUrl, AudiobookExportManagerListener listener) {
        if (mIsExporting) return;
        mIsExporting = true;
        mCancel = false;
        mFilmVideoBiz = filmVideoBiz;
        mOuputUrl = outputUrl;
        mListener = listener;
        new Thread(new ExportingRunnable()).start();
        new Thread(new ProgressRunnable()).start();
    }



    /**
     * Blocks the export thread until the current step's callback; the loop guards against spurious
     * wakeups, and the reset prepares the flag for the next step. Exceptions from waiting are
     * ignored. A failed step leaves progress unchanged, while success sets it to
     * mCurrent/mTotalCount, so the second of four steps gives 0.5.
     */
    private void myWait() {
        try {
            synchronized (mLock) {
                while (!mStepDone) {
                    mLock.wait();
                }
                mStepDone = false;
            }
        } catch (Exception e) {

        }

        if (!mOutPutThreadSuccess) return;

        mCurrent++;
        mProgress = ((float) mCurrent) / ((float) mTotalCount);
    }

    /**
     * 每次调用进度增加0.1%，但不超过下一个步骤完成时的进度
     */
    private void notifyProgress() {
        // Caps the value at the end of the step now running. With 4 steps and 1 done the cap is
        // 2/4 = 0.5, so the 0.1% ticks every 300 ms show no more than "50.0%" until that step
        // finishes.
        double nextProgress = ((float) (mCurrent + 1)) / ((float) mTotalCount);
        mProgress += 0.001;
        if (mProgress >= nextProgress) mProgress = nextProgress;
        String progress = df.format(mProgress * 100) + "%";
        // Read into a local because finalClear may set mListener to null on the export thread
        // between the check and the call.
        AudiobookExportManagerListener listener = mListener;
        if (listener != null) listener.onProgress(progress);
    }
}
