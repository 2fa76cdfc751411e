/*
 * Adds recording to the camera view by driving one CGEFrameRecorder through start, pause, resume
 * and end, with two flags guarded by the object lock. Recording starts only when a camera is open
 * and the recorder reports success. endRecording clears both flags under the lock, then finishes
 * the file on a new thread.
 */
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGEFrameRecorder;

/**
 * The camera preview that also records what it shows into a video file, with pause and resume.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    /**
     * Called on the caller's thread while the lock is held, with the recorder's success.
     */
    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    /**
     * One recorder serves every recording this view makes.
     */
    private final CGEFrameRecorder mRecorder = new CGEFrameRecorder();
    /**
     * True from a successful start until endRecording; mRecordingPaused only counts while this is
     * true.
     */
    private boolean mRecording;
    private boolean mRecordingPaused;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void startRecording(String filename, StartRecordingCallback callback) {
        // The short-circuit keeps the recorder from being started while no camera is open.
        mRecording = mCamera != null && mRecorder.startRecording(25, filename);
        mRecordingPaused = false;
        if (callback != null) {
            callback.startRecordingOver(mRecording);
        }
    }

    public synchronized boolean isRecording() {
        // Reports false while recording is paused.
        return mRecording && !mRecordingPaused;
    }

    public synchronized boolean isRecordingPaused() {
        return mRecording && mRecordingPaused;
    }

    public synchronized void pauseRecording() {
        // Pause and resume do nothing unless a recording is running.
        if (mRecording) {
            mRecorder.pauseRecording();
            mRecordingPaused = true;
        }
    }

    public synchronized void resumeRecording() {
        if (mRecording) {
            mRecorder.resumeRecording();
            mRecordingPaused = false;
        }
    }

    /** Finishes the file on a thread of its own, then calls back there. */
    public void endRecording(final EndRecordingCallback callback) {
        final boolean recording;
        // Flags are cleared under the lock before the thread starts, so isRecording turns false at
        // once and a second call does not end the file again.
        synchronized (this) {
            recording = mRecording;
            mRecording = false;
            mRecordingPaused = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    mRecorder.endRecording(true);
                }
                // Called on the worker thread, even when nothing was being recorded.
                if (callback != null) {
                    callback.endRecordingOK();
                }
            }
        }).start();
    }
}
