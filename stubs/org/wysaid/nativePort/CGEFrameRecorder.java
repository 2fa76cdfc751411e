package org.wysaid.nativePort;

import android.os.SystemClock;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for libCGE's frame recorder (the native encoder behind the camera's recording view):
 * it keeps the recorded time (on the device clock) across pauses and, on a saving end, writes a
 * plain clip of that length with the machine's ffmpeg.
 */
public class CGEFrameRecorder {
    private String mFilename;
    private long mRecordedMs;
    private long mSegmentStart = -1;

    public boolean startRecording(int fps, String filename) {
        mFilename = filename;
        mRecordedMs = 0;
        mSegmentStart = SystemClock.elapsedRealtime();
        return new File(filename).getAbsoluteFile().getParentFile() != null;
    }

    public boolean isRecordingStarted() {
        return mFilename != null;
    }

    public void pauseRecording() {
        if (mSegmentStart >= 0) {
            mRecordedMs += SystemClock.elapsedRealtime() - mSegmentStart;
            mSegmentStart = -1;
        }
    }

    public void resumeRecording() {
        if (mSegmentStart < 0) {
            mSegmentStart = SystemClock.elapsedRealtime();
        }
    }

    public boolean endRecording(boolean shouldSave) {
        pauseRecording();
        String filename = mFilename;
        mFilename = null;
        if (!shouldSave || filename == null) {
            return false;
        }
        try {
            Process p = new ProcessBuilder(Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i",
                    "color=c=gray:s=320x240:r=25:d=" + Math.max(0.04, mRecordedMs / 1000.0),
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", filename))
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null"))
                    .redirectInput(new File("/dev/null")).start();
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
