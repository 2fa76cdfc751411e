/*
 * Exports an audiobook draft to one mp3 by running ffmpeg commands on a worker thread started by
 * outputMp3. Voice parts are copied or concatenated. An optional background track is cut, or
 * looped and then cut, to the voice length, volume-adjusted, and mixed under the voice by
 * finalMix. Each step passes commands to excuteFFmpeg, whose callback records the outcome and sets
 * mStepDone under mLock, and myWait then blocks the worker until that flag is set, so steps run
 * one after another and the worker stops after a failed step.
 */
package com.solmedex.omsdk.models.draft.audiobooks;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ABDidianDraftModel extends DidianDraftModel implements Serializable {

    private static final String TAG = "ab_didian";

    public String coverUrl;

    public String outputAudioUrl;

    /**
     * Voice parts in playback order; outputMp3 reads each projectPath, and getTotalDuration sums
     * each duration.
     */
    public List<ABPartDraftModel> audios = new ArrayList<>();

    public int recordType = 0;

    /**
     * Monitor shared by the worker in myWait and the ffmpeg callback in excuteFFmpeg; both read or
     * write mStepDone only while holding it.
     */
    private MyObject mLock = new MyObject();
    /**
     * Outcome of the latest ffmpeg callback. It starts true, is rewritten by onDone or onError,
     * and each step checks it right after myWait.
     */
    private boolean mOutPutThreadSuccess = true;
    /**
     * Set by the callback when a batch has finished, cleared by the export thread after waking.
     */
    private transient boolean mStepDone = false;



    /**
     * Returns at once, because all work runs on a new thread, and that thread reports the result
     * to the listener through onDone(true) or onError. bgMusic, inherited from the parent draft,
     * decides whether a background track is mixed in.
     */
    public void outputMp3(final String outputURL, final FFmpegUtil.ExecuteCommandListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG + " start output mp3 url:" + outputURL);
                //人声的输出文件
                String voice_output = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                // A single voice part needs no concatenation: it is either copied straight to
                // outputURL or copied to voice_output for mixing.
                if(audios.size() == 1){  //只有一个语音文件
                    if(bgMusic == null){   //只有一个语音文件且没有合并背景音，直接复制语音文件为目标文件
                        // No ffmpeg runs on this path; the copy itself is the output and success
                        // is reported right away.
                        FileUtils.copyFile(new File(audios.get(0).projectPath), new File(outputURL));
                        listener.onDone(true);
                        return;
                    }else {
                        FileUtils.copyFile(new File(audios.get(0).projectPath), new File(voice_output));
                        //有一个语音文件，并且合并了背景音，只需要将背景音裁剪好后即可合并
                        //1.将背景音输出
                        int bgMusicTime = getBgMusicDuration();
                        // The background crop span is compared with the summed voice length to
                        // choose between a single cut and a loop.
                        int totalTime = getTotalDuration();
                        boolean needClip = false;

                        //背景音处理后的输出路径
                        String bgMusic_clip_output = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                        String command = null;

                        // The chosen span is at least as long as the voice, so one cut from cropStart
                        // lasting totalTime gives the final background length.
                        if(bgMusicTime >= totalTime){
                            //背景音从裁剪起点开始裁剪，裁剪时长为totalTime时长
                            String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusic.cropStart);
                            String totalDuration = DateTimeUtils.coverMilliSecond2TimeShort(totalTime);

                            // Cuts totalTime from cropStart and copies the stream without
                            // re-encoding; cropStart 5000 with totalTime 20000 keeps the span from
                            // 5000 to 25000.
                            command = "ffmpeg -i " + bgMusic.url + " -ss " + startTime + " -t " + totalDuration + " -acodec copy " + bgMusic_clip_output;
                        }else {
                            // This check comes before the division below, where a zero-length crop
                            // would divide by zero.
                            if(bgMusicTime == 0){
                                listener.onError(new Exception("output mp3 error!"));
                                return;
                            }
                            // Marks that the looped file still has to be trimmed in a second step.
                            needClip = true;
                            //背景音时长小于整体时长，需要循环拼接才够时长
                            int repeatCount = totalTime/bgMusicTime + 1;
                            //得到背景音拼接成足够时长的命令行
                            command = "ffmpeg -i concat:";
                            // Joins repeatCount copies of the whole file with the concat protocol,
                            // separated by |, and adds codec and output after the last copy. For
                            // totalTime 25000 and bgMusicTime 10000, repeatCount is 25000/10000 +
                            // 1 = 3.
                            for(int i = 0; i< repeatCount; i++){
                                command += bgMusic.url;
                                if(i+1 != repeatCount){
                                    command += "|";
                                }else {
                                    command += " -acodec copy ";
                                    command += bgMusic_clip_output;
                                }
                            }
                        }

                        LogUtil.e(TAG +" output bgm command:" + command);
                        List<String> command_list = new ArrayList<>();
                        command_list.add(command);
                        // excuteFFmpeg must run before myWait, because it installs the callback
                        // that sets mStepDone, and myWait blocks until that happens.
                        excuteFFmpeg(command_list);
                        myWait(listener);
                        // myWait has already reported the failure to the listener, so the worker
                        // only needs to stop here.
                        if(!mOutPutThreadSuccess) return;

                        LogUtil.e(TAG + " execute ffmpeg command step1 successed!");

                        // The repeated track is trimmed to exactly totalTime, from cropStart, before
                        // the volume is changed.
                        if(needClip){
                            //拼接后的背景音裁剪
                            String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusic.cropStart);
                            String totalDuration = DateTimeUtils.coverMilliSecond2TimeShort(totalTime);

                            // Every step writes to a freshly generated name, so no command reads
                            // and writes the same file.
                            String output =  FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                            // Trims the looped file from cropStart for totalTime, so the
                            // background begins at the chosen crop point.
                            String clip =  "ffmpeg -i " + bgMusic_clip_output + " -ss " + startTime + " -t " + totalDuration + " -acodec copy " + output;
                            command_list.clear();
                            command_list.add(clip);
                            excuteFFmpeg(command_list);
                            myWait(listener);
                            if(!mOutPutThreadSuccess) return;

                            //调整音量
                            String volumeOutput = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                            // bgMusic.volume is inserted as text into ffmpeg's volume filter,
                            // which scales the amplitude by that factor.
                            String volume = "ffmpeg -i " + output + " -af volume=" + bgMusic.volume + " " + volumeOutput;

                            LogUtil.e(TAG + " adjust volume bgm command:" + volume);
                            command_list.clear();
                            command_list.add(volume);
                            excuteFFmpeg(command_list);
                            myWait(listener);
                            if(!mOutPutThreadSuccess) return;

                            // finalMix runs on this worker thread too and sends the listener the
                            // final result.
                            finalMix(voice_output, volumeOutput, outputURL, listener);

                        }else {
                            //背景音已裁剪好

                            //调整音量
                            String volumeOutput = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                            String volume = "ffmpeg -i " + bgMusic_clip_output + " -af volume=" + bgMusic.volume + " " + volumeOutput;

                            LogUtil.e(TAG + " adjust volume bgm command:" + volume);
                            command_list.clear();
                            command_list.add(volume);
                            excuteFFmpeg(command_list);
                            myWait(listener);
                            if(!mOutPutThreadSuccess) return;

                            finalMix(voice_output, volumeOutput, outputURL, listener);
                        }
                        // Stops the single-part path from falling through into the multi-part path
                        // below.
                        return;
                    }
                }

                //多个语音文件
                StringBuilder sb = new StringBuilder();
                // Parts are joined in list order through the concat protocol, as in
                // concat:a.mp3|b.mp3.
                sb.append("ffmpeg -i concat:");
                for(int i = 0; i < audios.size(); i++){
                    sb.append(audios.get(i).projectPath);
                    if(i+1< audios.size()){
                        sb.append("|");
                    }
                }
                sb.append(" -acodec copy ");
                // Without background music the joined voice is the final file; otherwise it goes
                // to voice_output for mixing.
                if(bgMusic != null){
                    sb.append(voice_output);
                }else {
                    sb.append(outputURL);
                }

                String command = null;
                boolean needClip = false;

                String bgOutPut = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";


                List<String> commandList = new ArrayList<>();
                // Without a background track, one command and one wait finish the export.
                if(bgMusic == null){
                    commandList.add(sb.toString());
                    excuteFFmpeg(commandList);
                    myWait(listener);
                    if(!mOutPutThreadSuccess) return;
                    LogUtil.e(TAG + " execute ffmpeg command step1 successed!");
                    listener.onDone(true);
                    return;
                }

                int bgMusicTime = getBgMusicDuration();
                int totalTime = getTotalDuration();

                if(bgMusicTime >= totalTime){
                    //背景音从裁剪起点开始裁剪，裁剪时长为totalTime时长
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusic.cropStart);
                    String totalDuration = DateTimeUtils.coverMilliSecond2TimeShort(totalTime);

                    // Same single cut as in the one-part path: totalTime taken from cropStart.
                    command = "ffmpeg -i " + bgMusic.url + " -ss " + startTime + " -t " + totalDuration + " -acodec copy " + bgOutPut;
                    needClip = false;
                }else {
                    // Guards the repeatCount division below against a zero-length crop.
                    if(bgMusicTime == 0){
                        listener.onError(new Exception("output mp3 error!"));
                        return;
                    }
                    needClip = true;
                    //背景音时长小于整体时长，需要循环拼接才够时长
                    int repeatCount = totalTime/bgMusicTime + 1;
                    //得到背景音拼接成足够时长的命令行
                    command = "ffmpeg -i concat:";
                    // Builds the same looped concat command as in the one-part path, writing to
                    // bgOutPut.
                    for(int i = 0; i< repeatCount; i++){
                        command += bgMusic.url;
                        if(i+1 != repeatCount){
                            command += "|";
                        }else {
                            command += " -acodec copy ";
                            command += bgOutPut;
                        }
                    }
                }

                LogUtil.e(TAG +" output mp3 command:" + sb.toString());
                LogUtil.e(TAG +" output bgm command:" + command);
                // The voice concat and the background command go out as one batch with a single
                // wait, since neither reads the other's output.
                commandList.add(sb.toString());
                commandList.add(command);
                excuteFFmpeg(commandList);
                myWait(listener);
                if(!mOutPutThreadSuccess) return;

                LogUtil.e(TAG + " execute ffmpeg command step1 successed!");

                if(needClip){
                    //拼接后的背景音裁剪
                    String startTime = DateTimeUtils.coverMilliSecond2TimeShort(bgMusic.cropStart);
                    String totalDuration = DateTimeUtils.coverMilliSecond2TimeShort(totalTime);

                    String output =  FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";

                    // Trims the looped background from cropStart to exactly totalTime.
                    String clip =  "ffmpeg -i " + bgOutPut + " -ss " + startTime + " -t " + totalDuration + " -acodec copy " + output;
                    commandList.clear();
                    commandList.add(clip);
                    excuteFFmpeg(commandList);
                    myWait(listener);
                    if(!mOutPutThreadSuccess) return;

                    //调整音量
                    String volumeOutput = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    // Applies the background volume to the trimmed loop.
                    String volume = "ffmpeg -i " + output + " -af volume=" + bgMusic.volume + " " + volumeOutput;

                    LogUtil.e(TAG + " adjust volume bgm command:" + volume);
                    commandList.clear();
                    commandList.add(volume);
                    excuteFFmpeg(commandList);
                    myWait(listener);
                    if(!mOutPutThreadSuccess) return;

                    // Mixes the concatenated voice with the prepared background into outputURL.
                    finalMix(voice_output, volumeOutput, outputURL, listener);

                }else {
                    //背景音已裁剪好

                    //调整音量
                    String volumeOutput = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    // The single cut already has the right length, so only the volume is changed.
                    String volume = "ffmpeg -i " + bgOutPut + " -af volume=" + bgMusic.volume + " " + volumeOutput;

                    LogUtil.e(TAG + " adjust volume bgm command:" + volume);
                    commandList.clear();
                    commandList.add(volume);
                    excuteFFmpeg(commandList);
                    myWait(listener);
                    if(!mOutPutThreadSuccess) return;

                    finalMix(voice_output, volumeOutput, outputURL, listener);
                }
            }
        }).start();
    }

    /**
     * Blocks the worker until the next callback sets mStepDone, then clears the flag so the
     * following step waits again. The while loop also covers a callback that finished before wait
     * was reached, because the flag is then already true. On failure it calls listener.onError but
     * does not stop the caller, which must check mOutPutThreadSuccess itself.
     */
    private void myWait(final FFmpegUtil.ExecuteCommandListener listener){
        try {
            //等待ffmpeg命令执行完毕
            synchronized (mLock) {
                while (!mStepDone) {
                    mLock.wait();
                }
                // Reset while still holding the lock, so the next step cannot mistake this step's
                // completion for its own.
                mStepDone = false;
            }
        }catch (Exception e){

        }
        if(!mOutPutThreadSuccess){
            listener.onError(new Exception("output mp3 error!"));
            return;
        }
    }

    /**
     * Mixes the voice and the prepared background into output with amix. duration=first makes the
     * result as long as the voice input, and dropout_transition=2 sets the volume renormalisation
     * time when an input ends.
     */
    private void finalMix(String voice, String bgm, String output, final FFmpegUtil.ExecuteCommandListener listener){
        //最终合并命令：ffmpeg -i voice -i bgm -filter_complex amix=inputs=2:duration=first:dropout_transition=2 output
        StringBuilder finalMixSb = new StringBuilder();
        finalMixSb.append("ffmpeg -i ");
        finalMixSb.append(voice);
        finalMixSb.append(" -i ");
        finalMixSb.append(bgm);
        finalMixSb.append(" -filter_complex ");
        finalMixSb.append("amix=inputs=2:duration=first:dropout_transition=2 ");
        finalMixSb.append(output);

        List<String> command_list = new ArrayList<>();
        LogUtil.e(TAG +" final output mp3 command:" + finalMixSb.toString());
        command_list.add(finalMixSb.toString());

        excuteFFmpeg(command_list);
        myWait(listener);
        // On failure, myWait has already sent onError, so the worker returns without reporting
        // again.
        if(!mOutPutThreadSuccess) return;

        LogUtil.e(TAG +" " + " output mp3 success!!!");
        listener.onDone(true);
    }

    /**
     * Hands the batch to FFmpegUtil and installs a callback that, on either onDone or onError,
     * stores the outcome and wakes the waiting worker.
     */
    private void excuteFFmpeg(List<String> commandList){
        FFmpegUtil.executeBatchCommand(commandList, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(boolean success) {
                LogUtil.e(TAG +" execute ffmpeg command successable:" + success);
                // Stored before the lock is taken, so it is visible once the worker wakes and
                // reads mStepDone.
                mOutPutThreadSuccess = success;
                //通知等待的线程继续执行
                synchronized (mLock) {
                    mStepDone = true;
                    // Wakes the single worker waiting on mLock in myWait.
                    mLock.notify();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG +" execute ffmpeg command error:" + e.getMessage());
                e.printStackTrace();
                // An error counts as a failed step; the flag and notify still follow so the worker
                // does not wait forever.
                mOutPutThreadSuccess = false;
                //通知等待的线程继续执行
                synchronized (mLock) {
                    mStepDone = true;
                    mLock.notify();
                }
            }
        });
    }




    /**
     * 获取背景音裁剪后的时长
     */
    public int getBgMusicDuration(){
        if(bgMusic == null){
            return 0;
        }
        return bgMusic.cropEnd - bgMusic.cropStart;
    }

    /**
     * 获取音频总时长
     */
    public int getTotalDuration(){
        // Sum of all part durations, 0 for an empty list; outputMp3 uses it as the target length
        // of the background.
        int totalTime = 0;
        for(ABPartDraftModel audio : audios){
            totalTime += audio.duration;
        }
        return totalTime;
    }

    /**
     * Empty lock type; only its identity matters, for synchronized, wait and notify.
     */
    public class MyObject implements Serializable {

    }
}
