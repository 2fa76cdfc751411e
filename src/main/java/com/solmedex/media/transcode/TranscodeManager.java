package com.solmedex.media.transcode;

import android.util.Log;

import com.jallefen.media.YyMediaProcessor;
import com.solmedex.common.constant.VideoCodecs;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Re-encodes the video track of a file (no audio) to the current video profile: its size at
 * most, its frame rate and bit rate, as H.264 in mp4. Progress is reported in per-mille, and
 * 1000/1000 once the output is complete, from a thread of its own.
 */
public class TranscodeManager {
    private static final String TAG = "TranscodeManager";
    private static final int TOTAL = 1000;
    private static TranscodeManager sInstance;
    private volatile boolean mTranscoding;
    private TranscodeProgressListener mListener;

    public static synchronized TranscodeManager getInstance() {
        if (sInstance == null) {
            sInstance = new TranscodeManager();
        }
        return sInstance;
    }

    public boolean isTranscoding() {
        return mTranscoding;
    }

    public void setProgressListener(TranscodeProgressListener listener) {
        mListener = listener;
    }

    public void transcode(String inputUrl, final String outputUrl) {
        mTranscoding = true;
        new File(outputUrl).delete();
        VideoCodecs.VideoProfile profile = VideoCodecs.currentProfile;
        String scale = "scale=w=" + profile.width + ":h=" + profile.height
                + ":force_original_aspect_ratio=decrease,scale=trunc(iw/2)*2:trunc(ih/2)*2";
        final CountDownLatch done = new CountDownLatch(1);
        YyMediaProcessor.setsOnFfmCmdResult(new YyMediaProcessor.OnFfmCmdResult() {
            @Override
            public void onCmdSuccess() {
                YyMediaProcessor.setsOnFfmCmdResult(null);
                done.countDown();
            }

            @Override
            public void onProgress(long seconds, long permille) {
                if (mListener != null && permille < TOTAL) {
                    mListener.onTranscodeProgress((int) permille, TOTAL);
                }
            }

            @Override
            public void onCancel() {
                YyMediaProcessor.setsOnFfmCmdResult(null);
                new File(outputUrl).delete();
                done.countDown();
            }
        });
        // Started here, before the caller queues its own commands, so this one finishes first.
        YyMediaProcessor.exectCmd(new String[]{"ffmpeg", "-y", "-i", inputUrl, "-an", "-vf", scale,
                "-r", String.valueOf(profile.frameRate), "-b:v", String.valueOf(profile.bitrate),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", outputUrl});
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    done.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "transcode interrupted", e);
                }
                mTranscoding = false;
                if (mListener != null && new File(outputUrl).exists()) {
                    mListener.onTranscodeProgress(TOTAL, TOTAL);
                }
            }
        }, "transcode").start();
    }
}
