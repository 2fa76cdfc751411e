/*
 * Builds one audio track of a target length from background music and voice-over clips by driving
 * a sequence of YyMediaProcessor jobs. Callers queue models with addParam, set the output path,
 * duration and context, then run it on a thread. run copies asset clips beside the output, fits
 * the first background clip to the duration by cropping or by repeated concatenation, applies
 * volume changes, pads voice-overs with leading silence, then mixes and normalizes the result into
 * the output. After each job ffmpegFinished polls until the processor is idle or cancelCombine is
 * called, and cancellation is also checked between stages. Every intermediate path is recorded so
 * clearTempFile can delete it, and hasFinish is false while run works.
 */
package com.jallefen.combine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.jallefen.media.YyMediaProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 判断每个音频的总长度，是否和视频的总长度匹配
 * 1、如果匹配不上，需要进行配乐循环处理；
 * 2、如果匹配得上，不需要进行处理了；
 */

public class AudioHandleRunnable implements Runnable{

    /**
     * Clips to combine; addParam filters them, and run replaces the url on these same objects each
     * time a stage writes a new file.
     */
    List<CombineSoundModel> mAudioParams = new ArrayList<>();
    private String mOutputUrl;
    private Context mContext;
    /**
     * Target length in milliseconds, compared directly with the clips' millisecond durations.
     */
    private int mDuration;
    /**
     * Intermediate files from every run; reset and clearTempFile leave this list in place, so it
     * grows across runs.
     */
    private List<String> mCombineTempFileUrls = new ArrayList<>();
    /**
     * volatile because cancelCombine is called from a different thread than the one executing run.
     */
    private volatile boolean mIsCancelCombine = false;

    private static final String TAG = "AudioHandler";

    /**
     * True while idle; run sets it false on entry, and onFinish restores it on each return path.
     */
    public volatile boolean hasFinish = true;

    /**
     * Drops only the queued clips and the cancel flag; output path, duration, context and the
     * temp-file list are kept.
     */
    public void reset() {
        mAudioParams.clear();
        mIsCancelCombine = false;
    }

    public void addParam(CombineSoundModel param) {
        if(param == null) {
            Log.e(TAG, "can't add null param!!!");
            return;
        }
        // The duration is probed before the check, so a local file that is missing or reports 0 ms
        // is rejected, while asset clips pass and get their duration only after run copies them.
        param.initSounrDuration();
        if(param.isExist() && param.duration != 0) {
            mAudioParams.add(param);
        } else if(param.isAsset) {
            mAudioParams.add(param);
        } else {
            Log.e(TAG, "addParam failed maybe file not exist url:"+param.url);
        }
    }

    public void setOutputUrl(String outputUrl) {
        mOutputUrl = outputUrl;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDurtion(int duration) {
        mDuration = duration;
    }

    public void testCombine() {
        testMultiModel();
    }

    private void testMultiModel() {
        // Sample run: a background track plus a voice-over starting at 30 s, fitted to a 60000 ms
        // output.
        String bgUrl = Environment.getExternalStorageDirectory() + "/res/not_so_easy.mp3";
        String voUrl = Environment.getExternalStorageDirectory() + "/res/testabc.aac";
        String outputurl = Environment.getExternalStorageDirectory() + "/res/multiModel.aac";
        CombineSoundModel bgModel = new CombineSoundModel();
        bgModel.isBgSound = true;
        bgModel.url = bgUrl;
        addParam(bgModel);
        CombineSoundModel vModel = new CombineSoundModel();
        vModel.isVoiceOver = true;
        vModel.url = voUrl;
        vModel.startPos = "00:00:30";
        addParam(vModel);
        setDurtion(60000);
        setOutputUrl(outputurl);
        new Thread(this).start();
    }

    private void testSingleModel() {
        String bgUrl = Environment.getExternalStorageDirectory() + "/res/testabc.aac";
        String outputurl = Environment.getExternalStorageDirectory() + "/res/singleModel.aac";
        CombineSoundModel bgModel = new CombineSoundModel();
        bgModel.isBgSound = true;
        bgModel.url = bgUrl;
        addParam(bgModel);
        setDurtion(5230);
        setOutputUrl(outputurl);
        new Thread(this).start();
    }

    @Override
    public void run() {
        Log.i(TAG, "start run audio handle runnable");
        hasFinish = false;
        // Clearing the flag here means a cancelCombine made before run starts has no effect.
        mIsCancelCombine = false;
        if(mAudioParams.isEmpty()) {
            Log.e(TAG, "no params!!");
        } else {
            List<CombineSoundModel> finalParam = new ArrayList<>();
            for(int i = 0; i < mAudioParams.size(); ++i) {
                if(!mAudioParams.get(i).isAsset) {
                    finalParam.add(mAudioParams.get(i));
                } else if(mContext == null) {
                    Log.e(TAG, "context null can't copy to sdcard discard");
                } else {
                    // Assets have no file path, so each one is copied into the output's directory
                    // under its own file name, e.g. output "/sd/out/a.aac" and asset "music/x.mp3"
                    // give "/sd/out/x.mp3"; the model is then switched to that file. Without a
                    // context the asset clip is dropped.
                    String targetUrl = mOutputUrl.substring(0, mOutputUrl.lastIndexOf(File.separator))
                            + File.separator + mAudioParams.get(i).url.substring(mAudioParams.get(i).url.lastIndexOf(File.separator) + 1);
                    FileUtils.copyAssetToFile(mContext, mAudioParams.get(i).url, targetUrl);
                    mCombineTempFileUrls.add(targetUrl);
                    mAudioParams.get(i).url = targetUrl;
                    mAudioParams.get(i).isAsset = false;
                    mAudioParams.get(i).initSounrDuration();
                    Log.i(TAG, "copy asset to sdcard url:"+targetUrl+" duration:"+mAudioParams.get(i).duration);
                    finalParam.add(mAudioParams.get(i));
                }
            }
            mAudioParams.clear();
            mAudioParams.addAll(finalParam);
            for(CombineSoundModel model : finalParam) {
                Log.i(TAG, model.toString());
            }
            // A single clip is fitted straight into the output. Zero clips (every asset dropped)
            // take the other branch and end with the missing-background error.
            if(mAudioParams.size() != 1) {
                Log.i(TAG, "1. adjust bg sound size:"+mAudioParams.size());
                CombineSoundModel bgSound = null;
                // Only the first background clip is fitted; any later ones stay in the list and
                // may still be volume-adjusted, but they are never mixed.
                for(int i = 0; i < mAudioParams.size(); ++i) {
                    CombineSoundModel model = mAudioParams.get(i);
                    if(model.isBgSound) {
                        // The intermediate name is appended to the clip's own path, e.g.
                        // "/sd/m.mp3" at index 0 gives "/sd/m.mp3bg_0_.aac".
                        String outputUrl = model.url+"bg_"+i+"_"+model.backFix();
                        bgSound = model;
                        handleOneSound(model, mDuration, outputUrl);
                        model.url = outputUrl;
                        mCombineTempFileUrls.add(outputUrl);
                        break;
                    }
                }
                if(mIsCancelCombine) {
                    onFinish();
                    return;
                }
                Log.i(TAG, "3. adjust audios sound");
                for(int i = 0; i < mAudioParams.size(); ++i) {
                    CombineSoundModel model = mAudioParams.get(i);
                    // Volume is rewritten for any rate other than 1 or 0.99, including on the
                    // fitted background, because its url now points at the fitted file.
                    if(model.hasAdjustVolume()) {
                        String outputurl = model.url+"adjust_"+i+"_"+model.backFix();
                        YyMediaProcessor.adjustAudioSound(model.url, model.getSoundRate(), outputurl);
                        ffmpegFinished();
                        model.url = outputurl;
                        mCombineTempFileUrls.add(outputurl);
                    }
                }

                if(mIsCancelCombine) {
                    onFinish();
                    return;
                }
                List<CombineSoundModel> voiceOverModel = new ArrayList<>();
                Log.i(TAG, "4. fill silent for voice over sound model");
                for(int i = 0; i < mAudioParams.size(); ++i) {
                    CombineSoundModel model = mAudioParams.get(i);
                    if(model.isVoiceOver) {
                        // Voice-overs are padded according to their startPos and collected in list
                        // order, after the background, as inputs to the mix.
                        String silentUrl = model.url+"silent."+model.backFix();
                        YyMediaProcessor.fillSilentAudio(model.url, model.startPos, silentUrl);
                        ffmpegFinished();
                        model.url = silentUrl;
                        mCombineTempFileUrls.add(silentUrl);
                        voiceOverModel.add(model);
                    }
                }

                if(mIsCancelCombine) {
                    onFinish();
                    return;
                }
                Log.i(TAG, "5. mix audio bgSound:"+bgSound+" voiceOver size:"+voiceOverModel.size());
                // Without voice-overs, the fitted background is normalized and copied to the
                // output; without a background either, nothing is written.
                if(voiceOverModel.isEmpty()) {
                    if(bgSound != null) {
                        String uniformUrl = mOutputUrl+"_uniform_"+bgSound.backFix();
                        uniformAudio(bgSound.url, uniformUrl);
                        mCombineTempFileUrls.add(uniformUrl);
                        FileUtils.copyFile(new File(uniformUrl), new File(mOutputUrl));
                    } else {
                        Log.e(TAG, "can't found background sound model");
                    }
                } else {
                    List<String> audioList = new ArrayList<>();
                    if(bgSound != null) {
                        audioList.add(bgSound.url);
                    }
                    for(int i = 0; i < voiceOverModel.size(); ++i) {
                        audioList.add(voiceOverModel.get(i).url);
                    }
                    // The mix goes to a fixed ".aac" name beside the output and is then normalized
                    // into the output itself.
                    String mixUrl = mOutputUrl+"_mix_.aac";
                    mCombineTempFileUrls.add(mixUrl);
                    YyMediaProcessor.mixAudio(audioList, mixUrl);
                    ffmpegFinished();
                    uniformAudio(mixUrl, mOutputUrl);
                }
                Log.i(TAG, "finish handle audio outputUrl:"+mOutputUrl);
            } else {
                handleOneSound(mAudioParams.get(0), mDuration, mOutputUrl);
            }
        }
        onFinish();
        Log.i(TAG, "finish run audio handle runnable output url:"+mOutputUrl);
    }

    /**
     * Every normalize call blocks until the processor is idle or the combine is canceled.
     */
    private void uniformAudio(String inputUrl, String outputUrl) {
        YyMediaProcessor.uniformAudio(inputUrl, outputUrl);
        ffmpegFinished();
    }

    private void onFinish() {
        hasFinish = true;
    }

    /**
     * Fits a clip to duration ms and writes it to outputUrl. A longer background is cropped, a
     * shorter one is repeated and topped up with a cropped tail, and an equal one is only
     * normalized. A voice-over is normalized and copied, and any other clip produces nothing.
     */
    private void handleOneSound(CombineSoundModel model, int duration, String outputUrl) {
        if(model.isBgSound) {
            Log.i(TAG, "model duration:"+model.duration+" duration:"+duration);
            if(model.duration != duration) {
                if(model.duration > duration) {
                    // A longer background is cut from 00:00:00 to the target duration, then
                    // normalized into the output.
                    String cropUrl = outputUrl + "_crop_" + model.backFix();
                    mCombineTempFileUrls.add(cropUrl);
                    YyMediaProcessor.cropAudio("00:00:00",
                            VideoCombineManager.getInstance().formatTimeWithMilliSecond(duration, true),
                            model.url, cropUrl);
                    ffmpegFinished();
                    model.url = cropUrl;
                    uniformAudio(cropUrl, outputUrl);
                } else {
                    String uniformUrl = model.url+".uniform.aac";
                    mCombineTempFileUrls.add(uniformUrl);
                    uniformAudio(model.url, uniformUrl);
                    model.url = uniformUrl;
                    // Worked example: a duration of 60000 and a clip of 25000 give multTimes 2 and
                    // remainTime 10000, so the list becomes clip, clip, 10 s crop. A remainder of
                    // 500 ms or less is dropped, leaving the output up to that much short.
                    int multTimes = duration / model.duration;
                    int remainTime = duration - model.duration * multTimes;
                    String cropUrl = null;
                    if(remainTime > 500) {
                        cropUrl = outputUrl + "_crop_" + model.backFix();
                        mCombineTempFileUrls.add(cropUrl);
                        Log.i(TAG, "cropAudio model url:"+cropUrl);
                        Log.i(TAG, "cropAudio outputUrl:"+model.url);
                        YyMediaProcessor.cropAudio("00:00:00",
                                VideoCombineManager.getInstance().formatTimeWithMilliSecond(remainTime, true),
                                model.url, cropUrl);
                    }
                    Log.i(TAG, "multTimes:"+multTimes);
                    ffmpegFinished();
                    List<String> finalConcatUrls = new ArrayList<>();
                    for(int i = 0; i < multTimes; ++i) {
                        // At most three entries are kept pending; once three are queued they are
                        // concatenated into one file, which plus the current copy starts the next
                        // batch. With a clip of 20000 and a duration of 100000, iterations 0-2
                        // queue three copies, iteration 3 folds them and adds a fourth, and
                        // iteration 4 adds a fifth, ending with three entries that cover 100 s.
                        if(finalConcatUrls.size() > 2) {
                            String concatUrl = outputUrl+"_concat_"+i + model.backFix();
                            Log.i(TAG, "concatMediaAudio:"+concatUrl);
                            mCombineTempFileUrls.add(concatUrl);
                            YyMediaProcessor.concatMediaAudio(finalConcatUrls, concatUrl);
                            ffmpegFinished();
                            finalConcatUrls.clear();
                            finalConcatUrls.add(concatUrl);
                            finalConcatUrls.add(model.url);
                        } else {
                            finalConcatUrls.add(model.url);
                        }
                    }
                    if(cropUrl != null) {
                        finalConcatUrls.add(cropUrl);
                    }
                    // One entry means one repeat and no tail, so the normalized copy is simply
                    // renamed to the output.
                    if(finalConcatUrls.size() == 1) {
                        FileUtils.renameFile(finalConcatUrls.get(0), outputUrl);
                    } else {
                        YyMediaProcessor.concatMediaAudio(finalConcatUrls, outputUrl);
                        ffmpegFinished();
                    }
                }
            } else {
                // Equal lengths still pass through the normalizing step before the copy.
                String uniformUrl = outputUrl+"_concat_"+model.backFix();
                mCombineTempFileUrls.add(uniformUrl);
                uniformAudio(model.url, uniformUrl);
                FileUtils.copyFile(new File(uniformUrl), new File(outputUrl));
            }
        } else {
            if(model.isVoiceOver) {
                String uniformUrl = outputUrl+"_uniform_.aac";
                mCombineTempFileUrls.add(uniformUrl);
                uniformAudio(model.url, uniformUrl);
                FileUtils.copyFile(new File(uniformUrl), new File(outputUrl));
            }
        }
    }

    /**
     * Deletes only files that exist; the path list itself is kept.
     */
    public void clearTempFile() {
        for(String url : mCombineTempFileUrls) {
            File f = new File(url);
            Log.i(TAG, "clear:"+url);
            if(f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Only sets the flag. run checks it between stages and ffmpegFinished returns early on it, so
     * a job already handed to the processor is not stopped by this class.
     */
    public void cancelCombine() {
        mIsCancelCombine = true;
    }

    // 等待ffmpeg命令执行完毕，取消合成时提前返回
    private void ffmpegFinished() {
        // Polls every 100 ms. Cancel is checked both before and after the sleep, so the method
        // returns without waiting another period; an interrupt is logged and polling resumes.
        while(true) {
            if (!YyMediaProcessor.hasExecCmds()) {
                return;
            }
            if (mIsCancelCombine) {
                return;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(mIsCancelCombine) {
                return;
            }
        }
    }

    public boolean hasFinish() {
        return hasFinish;
    }

}
