package com.jallefen.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-ins for the engine's native ffmpeg libraries: runs one command line with the
 * machine's ffmpeg, reading its progress from the "Duration:" and "time=" lines it prints.
 */
public class FfmpegProcess {

    public interface Progress {
        void onProgress(long positionMs, float percent);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private volatile Process mProcess;
    private volatile boolean mQuit;
    private String mOutput = "";

    /** Runs argv (argv[0] is the program, "ffmpeg") to its end; returns ffmpeg's exit code. */
    public int run(List<String> argv, Progress progress) {
        mQuit = false;
        try {
            Process process = new ProcessBuilder(argv).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            mProcess = process;
            if (mQuit) {
                process.destroy();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            double total = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
                Matcher m = DURATION.matcher(line);
                if (total == 0 && m.find()) {
                    total = seconds(m);
                }
                m = TIME.matcher(line);
                if (progress != null && total > 0 && m.find()) {
                    double position = seconds(m);
                    progress.onProgress((long) (position * 1000), (float) Math.min(1, position / total));
                }
            }
            int code = process.waitFor();
            mOutput = log.toString();
            return code;
        } catch (Exception e) {
            mOutput = String.valueOf(e);
            return -1;
        } finally {
            mProcess = null;
        }
    }

    public void quit() {
        mQuit = true;
        Process process = mProcess;
        if (process != null) {
            process.destroy();
        }
    }

    public boolean hasQuit() {
        return mQuit;
    }

    /** What the last run printed. */
    public String output() {
        return mOutput;
    }

    /** The duration ffmpeg reads from a media file, in ms; 0 when it has none. */
    public long probeDuration(String file) {
        run(java.util.Arrays.asList("ffmpeg", "-hide_banner", "-i", file), null);
        Matcher m = DURATION.matcher(mOutput);
        return m.find() ? (long) (seconds(m) * 1000) : 0;
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
