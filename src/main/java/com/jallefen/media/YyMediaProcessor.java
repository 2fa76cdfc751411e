/*
 * Wraps a native ffmpeg command-line runner: the media helpers delete their output, build an
 * ffmpeg argument array and pass it to exectCmd, returning true once it is handed off rather than
 * when it completes. Only one command runs at a time; while sIsCmdRunning is set, new commands
 * wait in sCmdLines. Native code reports through the static onExecuted, which routes codes to
 * progress, quit handling or mOnExecListener; that listener clears the running flag, notifies
 * sOnFfmCmdResult and starts the next queued command. The native libraries are loaded and
 * registered once, in the static initializer.
 */
package com.jallefen.media;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YyMediaProcessor {

    /**
     * External storage root, read once at class load; both temp paths below point at the same
     * folder under it.
     */
    public static final String SDCARD_ROOD = Environment.getExternalStorageDirectory().getPath();

    public static String TEMP_SILENT_FILE_PATH = SDCARD_ROOD + "/temp/";
    public static String SILENT_SILENT_PATH = SDCARD_ROOD + "/temp/";

    public static final String SILENT_AAC_FILE = "silent_600.uniform.aac";
    public static final String COPY_SILENT_AAC = "silent_10.uniform.aac";

    public static final int CMD_SUCCESS = 0;
    public static final int CMD_START = -876;

    /**
     * Commands waiting their turn, oldest first; exectCmd appends to it and the exec listener
     * takes from the front.
     */
    static List<String[]> sCmdLines = new ArrayList<String[]>();
    /**
     * Set by the native CMD_START callback and cleared by any later non-start result, by a quit,
     * or by a submission dropped under cancel.
     */
    static boolean sIsCmdRunning;
    /**
     * While set, exectCmd drops submissions instead of running them; onQuit resets it.
     */
    static boolean sIsCancel;
    private static boolean sHasLoad;
    static boolean hasReister;
    static long sCmdStart;
    static OnFfmCmdResult sOnFfmCmdResult;

    public enum RotateType {
        e0(0), e90(90), e180(180), e270(270);

        int degree;

        RotateType(int degree) {
            this.degree = degree;
        }
    }

    public static String getSilent600Url() {
        return SILENT_SILENT_PATH + SILENT_AAC_FILE;
    }
    /**
     * Builds the 600 ms file in the background from silent_10.uniform.aac, which must already be
     * in the same folder. Five copies make silent_50, which is normalized; six copies of silent_50
     * make silent_300, and two of those make the final file. Nothing runs when the final file
     * already exists.
     */
    public static void generateSilent600IfNecessory() {
        final File silentFile = new File(SILENT_SILENT_PATH + SILENT_AAC_FILE);
        if (!silentFile.exists()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String copySilentUrl = SILENT_SILENT_PATH + COPY_SILENT_AAC;

                    // 生成 50 毫秒 的静音
                    String silentUrl = SILENT_SILENT_PATH + "silent_50" + ".aac";
                    List<String> posisions = new ArrayList<String>();
                    for (int i = 0; i < 5; i++) {
                        posisions.add(copySilentUrl);
                    }
                    concatCopyAudio(posisions, silentUrl);
                    // Polls every 50 ms until nothing is queued or running, because the next step
                    // checks at call time that its input exists. If an input is missing,
                    // concatCopyAudio queues nothing and the wait ends as soon as other work is
                    // done.
                    while(hasExecCmds()) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 把大于或等于50的时间进行格式统一转码操作
                    String uniformSilentAacFile = SILENT_SILENT_PATH + "silent_50.uniform.aac";
                    uniformAudio(silentUrl, uniformSilentAacFile);
                    while(hasExecCmds()) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 生成 300 毫秒的静音
                    String silentUrl1 = SILENT_SILENT_PATH + "silent_300" + ".aac";
                    posisions.clear();
                    for (int i = 0; i < 6; i++) {
                        posisions.add(silentUrl);
                    }
                    concatCopyAudio(posisions, silentUrl1);
                    while(hasExecCmds()) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 生成 600 毫秒时间的 静音音频
                    posisions.clear();
                    for (int i = 0; i < 2; i++) {
                        posisions.add(silentUrl1);
                    }
                    concatCopyAudio(posisions, SILENT_SILENT_PATH + SILENT_AAC_FILE);
                    while(hasExecCmds()) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes the three intermediates, leaving only the source and the final file.
                    File file = new File(silentUrl);
                    if (file.exists()) {
                        file.delete();
                    }

                    File file50 = new File(uniformSilentAacFile);
                    if (file50.exists()) {
                        file50.delete();
                    }

                    File file300 = new File(silentUrl1);
                    if (file300.exists()) {
                        file300.delete();
                    }
                }
            }).start();
        } else {
            Log.d("Silent600", " exist file:" + silentFile);
        }
    }

    public static void setCancel(boolean status) {
        sIsCancel = status;
    }

    static Object execObj = new Object();
    static OnExecListener mOnExecListener = new OnExecListener() {

        // On a native quit, reports a cancel, resets the running and cancel flags and discards
        // every queued command, so nothing more runs.
        @Override
        public void onQuit(int ret) {
            if (sOnFfmCmdResult != null) {
                sOnFfmCmdResult.onCancel();
            }
            sIsCmdRunning = false;
            sIsCancel = false;
            sCmdLines.clear();
        }

        @Override
        public void onExecuted(int ret) {
            Log.e("JallefenJni", "OnExecListener ----- ret:" + ret);
            // CMD_START only records the start time and the running flag, then returns without
            // dequeuing. Every other code, not only CMD_SUCCESS, clears the flag and reports
            // onCmdSuccess; the elapsed time is logged only for success.
            synchronized (execObj) {
                if (ret == CMD_START) {
                    sIsCmdRunning = true;
                    sCmdStart = System.currentTimeMillis();
                    return;
                } else if (ret == CMD_SUCCESS) {
                    long spend = System.currentTimeMillis() - sCmdStart;
                    Log.e("YyMediaProcessor", "onExecuted ret:" + ret + " spend:" + spend);
                }
                sIsCmdRunning = false;
                if (sOnFfmCmdResult != null) {
                    sOnFfmCmdResult.onCmdSuccess();
                }
            }

            // Starts the next queued command after the lock is released; because the flag is
            // already clear, exectCmd runs it rather than queueing it again.
            if (!sCmdLines.isEmpty()) {
                String[] cmd = sCmdLines.get(0);
                sCmdLines.remove(0);
                exectCmd(cmd);
            }

        }
    };

    public static OnExecListener getOnExecListener() {
        return mOnExecListener;
    }

    static {
        load();
        register();
    }
    static void register() {
        if(!hasReister){
            avRegisterAll();
            hasReister = true;
        }
    }

    static void load() {
        if(!sHasLoad){
            System.loadLibrary("ffmcmd");
            System.loadLibrary("jallefen_ffmcmd");
            sHasLoad = true;
        }
    }

    public static void setsOnFfmCmdResult(OnFfmCmdResult onFfmCmdResult) {
        sOnFfmCmdResult = onFfmCmdResult;
    }

    public interface OnFfmCmdResult {
        void onCmdSuccess();
        void onProgress(long current, long total);
        void onCancel();
    }

    public interface OnExecListener {
        public void onExecuted(int ret);
        public void onQuit(int ret);
    }

    /**
     * convert any audio format to aac format
     *
     * @param srcPath the path of source audio
     * @param saveAacPath aac file path
     */
    public static boolean uniformAudio(String srcPath, String saveAacPath) {
        register();
        if (!new File(srcPath).exists()) {
            return false;
        }
        File save = new File(saveAacPath);
        if(save.exists()){
            save.delete();
        }
        // Re-encodes to AAC at 44100 Hz, one channel, 128k.
        exectCmd(new String[]{"ffmpeg", "-i", srcPath, "-ar", "44100", "-ac", "1", "-ab", "128k", "-acodec", "aac", saveAacPath});
        return true;
    }

    /**
     *
     * @param startTime the start time, passed to ffmpeg's -ss option
     * @param endTime the duration, passed to ffmpeg's -t option
     * @param srcAacPath src aac file path
     * @param saveAacPath save aac file path
     */
    public static boolean cropAudio(String startTime, String endTime, String srcAacPath, String saveAacPath) {
        register();
        if (!new File(srcAacPath).exists()) {
            return false;
        }
        File save = new File(saveAacPath);
        if (save.exists()) {
            save.delete();
        }
        // Stream copy, so nothing is re-encoded; startTime feeds -ss and endTime is a length for
        // -t, so "00:00:05" with "00:00:10" keeps the ten seconds that start at five.
        exectCmd(new String[] { "ffmpeg", "-i", srcAacPath, "-ss", startTime, "-t", endTime, "-acodec", "copy",
                saveAacPath });

        return true;
    }

    /**
     * concat audio with aac codec
     *
     * @param args include audio files
     * @param saveAacPath the result aac save path
     */
    public static boolean concatCopyAudio(List<String> args, String saveAacPath) {
        register();
        // Joins the paths with "|" for ffmpeg's concat protocol: [a, b] becomes "a|b|", then the
        // trailing bar is cut to give "a|b". The list must not be empty, or the substring call
        // throws. A missing input returns false before the output is deleted.
        String concat = "";
        for (String f : args) {
            if (!(new File(f).exists())) {
                Log.i("VideoCombine", " input not exist：" + f);
                return false;
            }
            concat += f + "|";
        }
        concat = concat.substring(0, concat.length() - 1);
        File save = new File(saveAacPath);
        if(save.exists()){
            save.delete();
        }
        exectCmd(new String[]{"ffmpeg", "-i", "concat:" + concat, "-acodec", "copy", saveAacPath});
        return true;
    }

    // concat videos
    private static boolean concatVideo(final String output) {
        File file = new File(output);
        if (file.exists()) {
            file.delete();
        }
        register();
        exectCmd(new String[] { "ffmpeg", "-f", "concat", "-safe", "0", "-i", "/storage/emulated/0/rrcc/temp/filelist.txt",
                "-c", "copy", output});

        return true;
    }

    /**
     * Runs ffmpeg's concat demuxer on a list file and copies the streams; -safe 0 lets the list
     * name any path.
     */
    public static boolean concatVideo(String fileListUrl, String output) {
        register();
        File fileList = new File(fileListUrl);
        if (!fileList.exists()) {
            Log.e("ConcatVideo","fileListUrl:" + fileListUrl + " not exist");
            return false;
        }
        File file = new File(output);
        if (file.exists()) {
            file.delete();
        }

        exectCmd(new String[] { "ffmpeg", "-f", "concat", "-safe", "0", "-i",
                fileListUrl,
                "-c", "copy", output});

        return true;
    }

    /** 合并多个音频
     * @param medias filelist
     * @param output output file
     */
    public static boolean concatMediaAudio(List<String> medias, String output) {
        register();
        // Joins the inputs as concatCopyAudio does, but re-encodes the result to AAC at 44100 Hz
        // instead of copying it.
        String concat = "";
        for (String f : medias) {
            if (!(new File(f).exists())) {
                return false;
            }
            concat += f + "|";
        }
        concat = concat.substring(0, concat.length() - 1);
        File save = new File(output);
        if (save.exists()) {
            save.delete();
        }
        exectCmd(new String[] { "ffmpeg", "-i", "concat:" + concat, "-ar", "44100", "-acodec", "aac",
                output });
        return true;
    }

    public static boolean splitMediaAudio(String audioUrl, String outputAudioUrl) {
        register();
        if (!new File(audioUrl).exists()) {
            return false;
        }
        // Parent folders are created only when the output does not exist yet; -vn drops the video,
        // so only the copied audio stream is written.
        File save = new File(outputAudioUrl);
        if (save.exists()) {
            save.delete();
        }else {
            save.getParentFile().mkdirs();
        }
        exectCmd(new String[]{"ffmpeg", "-i", audioUrl, "-acodec", "copy", "-vn", outputAudioUrl});

        return true;
    }

    public static void clearCmds() {
        sCmdLines.clear();
    }

    /**
     * Covers both queued and running work; generateSilent600IfNecessory polls it between steps.
     */
    public static boolean hasExecCmds() {
        return !sCmdLines.isEmpty() || sIsCmdRunning;
    }

    /**
     * While a command runs, the array is only queued and starts later from the listener. Otherwise
     * it starts under execObj unless cancelled, in which case it is dropped and the running flag
     * cleared.
     */
    public static void exectCmd(String[] strings) {
        register();
        if (sIsCmdRunning) {
            sCmdLines.add(strings);
        } else {

            synchronized (execObj) {
                if (!sIsCancel) {
                    for (String f : strings) {
                        Log.e("ffmpeg", "ffmpeg cmd:" + f);
                    }
                    ffmpegExecuteCmd(strings.length, strings);

                } else {
                    Log.e("ffmpeg", "YyMediaProcessor sIsCancel:" + sIsCancel);
                    sIsCmdRunning = false;
                    return;
                }

            }
        }
    }

    public static boolean mixVideoAudio(String video, String audio, String saveUrl) {
        // Only emptiness of the two inputs is checked; both streams are copied into the container
        // at saveUrl.
        if (TextUtils.isEmpty(video) || TextUtils.isEmpty(audio)) {
            Log.e("ffmpeg", "mixVideoAudio() is error! video or audio is null");
            return false;
        }

        File save = new File(saveUrl);
        if (save.exists()) {
            save.delete();
        }
        exectCmd(new String[] { "ffmpeg", "-i", video, "-i", audio, "-c:v", "copy", "-c:a", "copy", saveUrl });
        return true;
    }

    /**
     * Mixes with ffmpeg's amix: three inputs give
     * "amix=inputs=3:duration=first:dropout_transition=3", so the output lasts as long as the
     * first input.
     */
    public static boolean mixAudio(String[] audios, String saveUrl) {

        File save = new File(saveUrl);
        if (save.exists()) {
            save.delete();
        } else {
            File parent = save.getParentFile();
            parent.mkdirs();
            Log.e("ffmpeg", "mixAudio path:" + parent);
        }
        register();
        List<String> cmds = new ArrayList<String>();
        cmds.add("ffmpeg");
        for (int i = 0; i < audios.length; i++) {
            cmds.add("-i");
            cmds.add(audios[i]);
        }
        cmds.add("-filter_complex");
        cmds.add("amix=inputs=" + audios.length + ":duration=first:dropout_transition=" + audios.length);
        cmds.add(saveUrl);

        // Copies the list into the plain array that exectCmd takes.
        String[] strings = new String[cmds.size()];
        for (int j = 0; j < cmds.size(); j++) {
            strings[j] = cmds.get(j);
        }
        exectCmd(strings);
        return true;
    }

    /**
     * Same command as the array overload, but no parent folders are created for a new output.
     */
    public static boolean mixAudio(List<String> audios, String saveUrl) {
        File save = new File(saveUrl);
        if (save.exists()) {
            save.delete();
        }
        register();
        List<String> cmds = new ArrayList<String>();
        cmds.add("ffmpeg");
        for (int i = 0; i < audios.size(); i++) {
            cmds.add("-i");
            cmds.add(audios.get(i));
        }
        cmds.add("-filter_complex");
        cmds.add("amix=inputs=" + audios.size() + ":duration=first:dropout_transition=" + audios.size());
        cmds.add(saveUrl);

        String[] strings = new String[cmds.size()];
        for (int j = 0; j < cmds.size(); j++) {
            strings[j] = cmds.get(j);
        }
        exectCmd(strings);
        return true;
    }
    /*ffmpeg -i 05ae7546f8b7bedcfebd0a4e67bdc43b.mp4 -metadata:s:v rotate="90" -codec copy 05ae7546f8b7bedcfebd0a4e67bdc43b90.mp4
     *
     */
    public static boolean rotate(String video, String output, RotateType rotateType) {
        register();

        if (!new File(video).exists()) {
            return false;
        }
        File file = new File(output);
        if (file.exists()) {
            file.delete();
        }
        // Writes only a rotate tag on the video stream under -codec copy, so frames are not
        // re-encoded; e90 gives "rotate=90".
        exectCmd(new String[] { "ffmpeg", "-i", video, "-metadata:s:v", "rotate=" + rotateType.degree, "-codec",
                "copy", output });

        return true;
    }
    public static boolean writeArtist(String video, String artist, String output) {
       register();
        if (!new File(video).exists()) {
            return false;
        }
        File file = new File(output);
        if (file.exists()) {
            file.delete();
        }
        // The artist value is wrapped in literal double quotes inside the argument.
        exectCmd(new String[] { "ffmpeg", "-i", video, "-metadata", "artist=\"" + artist + "\"" , "-codec",
                "copy", output });
       return true;
    }

    public static boolean fillSilentAudio(String video,String timeStamp, String output){
        register();
        if (!new File(video).exists()) {
            return false;
        }
        File file = new File(output);
        if (file.exists()) {
            file.delete();
        }

        Log.i("ffmpeg", "===fillSilentAudio timeStamp:" + timeStamp);

        // Turns "hh:mm:ss.fff" into a delay in milliseconds for adelay: "00:01:02.500" splits into
        // "00:01:02" and "500", so millis starts at 500 and gains 62 seconds to reach 62500. The
        // fraction is read as a plain integer and parsed outside the try, so a non-numeric
        // fraction throws to the caller, while a bad hh:mm:ss part is only logged and leaves just
        // the fraction.
        String[] timeParts = timeStamp.split("\\.");
        int millis = 0;
        Log.i("ffmpeg", "===fillSilentAudio timeParts[0]:" + timeParts[0] + " size:" + timeParts.length);

        String[] split = timeParts[0].split(":");
        if(timeParts != null && timeParts.length == 2){
            millis = Integer.parseInt(timeParts[1]);
        }
        if(split != null && split.length >= 3){
            try {
                int hour = Integer.parseInt(split[0]);
                int mini = Integer.parseInt(split[1]);
                int second = Integer.parseInt(split[2]);

                int seconds = hour * 3600 + mini * 60+ second;
                millis += seconds * 1000;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        exectCmd(new String[] { "ffmpeg", "-i", video,"-filter_complex","adelay=" + millis, output });
        return true;
    }

    static public boolean adjustAudioSound(String audioAAcFile, float targetVolumeRate, String filterAudioFilePath) {
        Log.d("adjustAudioSound","ffmpeg adjustAudioSound targetVolumeRate :" + targetVolumeRate);
        // Any existing output is deleted first, even when a negative rate then returns false.
        // Rates above 3.0 are clamped, so 4.5 becomes volume=3.0, while 2.5 passes through as
        // volume=2.5.
        File dstfile = new File(filterAudioFilePath);
        if (dstfile.exists()) {
            dstfile.delete();
        }
        if (targetVolumeRate < 0.0) {
            return false;
        } else if (targetVolumeRate > 3.0) {
            targetVolumeRate = 3.0f;
        }
        exectCmd(new String[]{"ffmpeg", "-i", audioAAcFile, "-vcodec", "copy", "-af", "volume=" + targetVolumeRate, filterAudioFilePath});
        return true;
    }



    /**
     * exectCmd passes strings.length as argc, so the two always match.
     */
    public static native int ffmpegExecuteCmd(int argc, String[] argv);

    public static native void ffmpegQuit();

    public static native void avRegisterAll();

    /**
     * Native result router: 3 goes to onQuit, -1000 and -1001 become progress updates, 1 is only
     * logged, and every other code, including CMD_START and CMD_SUCCESS, goes to the listener's
     * onExecuted. For -1000, position is divided by 1000 and percent scaled by 1000, so position
     * 5000 at 0.25 reports onProgress(5, 250).
     */
    public static void onExecuted(int ret, long position, float percent) {
        if (mOnExecListener != null) {
            if (ret == 3) {
                mOnExecListener.onQuit(ret);
            } else if (ret == -1000) {
                notifyProgress(position / 1000, (long) (percent * 1000));
            } else if (ret == -1001) {// 100%结束
                notifyProgress(1000, 1000);
            } else if (ret == 1) {
                Log.e("MediaProcessor", "execute ret 1 error error!!");
                return;
            } else {
                mOnExecListener.onExecuted(ret);
            }
        }
    }

    /**
     * Updates whose two values are equal are dropped; the rest reach sOnFfmCmdResult when one is
     * set.
     */
    protected static void notifyProgress(long position, long length) {
        if (sOnFfmCmdResult != null) {
            if (position != length) {
                sOnFfmCmdResult.onProgress(position, length);
            }
        }
    }

}
