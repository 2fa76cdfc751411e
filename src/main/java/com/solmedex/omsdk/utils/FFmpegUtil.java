package com.solmedex.omsdk.utils;

import com.jallefen.media.YyMediaProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs ffmpeg command lines one after another through YyMediaProcessor. A command line is one
 * string whose arguments are joined by a separator (a space unless given); its last argument is
 * the output file.
 */
public class FFmpegUtil {

    public interface ExecuteCommandListener {
        /** All commands ran; success when every output file exists. */
        void onDone(boolean success);

        void onError(Exception e);
    }

    public static void executeBatchCommand(List<String> commands, ExecuteCommandListener listener) {
        executeBatchCommand(commands, listener, " ");
    }

    public static void executeBatchCommand(List<String> commands, final ExecuteCommandListener listener, String separator) {
        final List<String[]> cmds = new ArrayList<>();
        for (String command : commands) {
            cmds.add(command.trim().split(separator.equals(" ") ? "\\s+" : java.util.regex.Pattern.quote(separator)));
        }
        if (cmds.isEmpty()) {
            listener.onDone(true);
            return;
        }
        final int[] remaining = {cmds.size()};
        YyMediaProcessor.setCancel(false);
        YyMediaProcessor.setsOnFfmCmdResult(new YyMediaProcessor.OnFfmCmdResult() {
            @Override
            public void onCmdSuccess() {
                if (--remaining[0] > 0) {
                    return;
                }
                boolean success = true;
                for (String[] cmd : cmds) {
                    success &= new File(cmd[cmd.length - 1]).exists();
                }
                listener.onDone(success);
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onCancel() {
                listener.onError(new Exception("ffmpeg cancelled"));
            }
        });
        for (String[] cmd : cmds) {
            YyMediaProcessor.exectCmd(cmd);
        }
    }

    /**
     * A command that re-encodes any audio file to 44.1 kHz mono at 128 kbit/s.
     */
    public static String getUniformAudioCommand(String srcPath, String outPath, String separator) {
        return String.join(separator, "ffmpeg", "-y", "-i", srcPath, "-ar", "44100", "-ac", "1", "-ab", "128k", outPath);
    }

    /**
     * Drops the commands not yet run and the listener.
     */
    public static void clear() {
        YyMediaProcessor.clearCmds();
        YyMediaProcessor.setsOnFfmCmdResult(null);
    }

    /**
     * Stops the running command and drops the rest; the listener hears onError.
     */
    public static void cancel() {
        YyMediaProcessor.setCancel(true);
        YyMediaProcessor.clearCmds();
        YyMediaProcessor.ffmpegQuit();
    }
}
