package com.jallefen.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native libraries "ffmcmd" and "jallefen_ffmcmd" (a Robolectric shadow of
 * YyMediaProcessor's native methods). ffmpegExecuteCmd hands the same command line to the
 * machine's ffmpeg and reports through YyMediaProcessor.onExecuted as the native runner does:
 * CMD_START before it returns, then on its own thread -1000 with progress while ffmpeg runs,
 * -1001 at 100%, and the result (0, or the negated ffmpeg exit code); ffmpegQuit stops the
 * running ffmpeg, which then reports 3.
 */
@Implements(YyMediaProcessor.class)
public class ShadowYyMediaProcessor {

    private static final FfmpegProcess sFfmpeg = new FfmpegProcess();

    @Implementation
    protected static void avRegisterAll() {
    }

    @Implementation
    protected static int ffmpegExecuteCmd(int argc, String[] argv) {
        final List<String> cmd = new ArrayList<String>(Arrays.asList(argv).subList(0, argc));
        YyMediaProcessor.onExecuted(YyMediaProcessor.CMD_START, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = sFfmpeg.run(cmd, new FfmpegProcess.Progress() {
                    @Override
                    public void onProgress(long positionMs, float percent) {
                        YyMediaProcessor.onExecuted(-1000, positionMs, percent);
                    }
                });
                if (sFfmpeg.hasQuit()) {
                    YyMediaProcessor.onExecuted(3, 0, 0);
                } else if (code == 0) {
                    YyMediaProcessor.onExecuted(-1001, 0, 1);
                    YyMediaProcessor.onExecuted(YyMediaProcessor.CMD_SUCCESS, 0, 0);
                } else {
                    System.err.println("ffmpeg " + cmd + " failed (" + code + "):\n" + sFfmpeg.output());
                    YyMediaProcessor.onExecuted(code == 1 ? -1 : -Math.abs(code), 0, 0);
                }
            }
        }, "ffmcmd").start();
        return 0;
    }

    @Implementation
    protected static void ffmpegQuit() {
        sFfmpeg.quit();
    }
}
