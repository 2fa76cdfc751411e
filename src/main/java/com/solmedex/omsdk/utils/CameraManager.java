/*
 * Opens a camera on the SurfaceView's surface when the surface is created and releases it when it
 * is destroyed, through the holder callback registered in the constructor. startRecording unlocks
 * the camera and hands it to a MediaRecorder that writes to the one videoPath. stopRecording stops
 * the recorder, locks the camera again and marks the take as done so getVideoResult can return it.
 * Each new take writes over the same file. Switching cameras or releasing ends any take in
 * progress, because openCamera begins by calling release.
 */
package com.solmedex.omsdk.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solmedex.omsdk.models.VideoModel;

import java.io.File;
import java.io.IOException;

/**
 * Previews the camera on a SurfaceView and records takes to an mp4 file.
 */
public class CameraManager implements SurfaceHolder.Callback {
    /**
     * 1024 × 1024 × 1024 = 1,073,741,824 bytes; the recorder reports when the file reaches this
     * size.
     */
    private static final long MAX_FILE_SIZE = 1024L * 1024 * 1024;

    public interface CameraCallBack {
        void onReachMaxSize();
    }

    private final SurfaceView surfaceView;
    private final String videoPath;
    private Activity activity;
    private CameraCallBack mCameraCallBack;
    private Camera camera;
    private MediaRecorder recorder;
    private boolean useFrontCamera;
    private boolean lightOn;
    private boolean recording;
    /**
     * recording is true only between a successful start and the next stop. recorded is set only
     * when stop succeeds, so a failed take leaves it false.
     */
    private boolean recorded;
    private int orientationHint;

    /**
     * Takes go to a new file in the current movie's video folder.
     */
    public CameraManager(SurfaceView surfaceView) {
        // The name is taken from the clock once, at construction, so every take of this instance
        // goes to the same file.
        this(surfaceView, FilePathManager.sDraftVideoPath + File.separator + System.currentTimeMillis() + ".mp4");
    }

    public CameraManager(SurfaceView surfaceView, String videoPath) {
        this.surfaceView = surfaceView;
        this.videoPath = videoPath;
        // The camera opens when the surface is created, not in this constructor.
        surfaceView.getHolder().addCallback(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setmCameraCallBack(CameraCallBack callBack) {
        mCameraCallBack = callBack;
    }

    private void openCamera() {
        // Closes any camera still held, and stops any take in progress, before the next open.
        release();
        camera = Camera.open(findCamera(useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
        // Turns the preview 90 degrees for portrait display; the rotation of the recorded file
        // comes from orientationHint instead.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // If no camera faces the wanted way, camera 0 is used.
        return 0;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void switchCamera() {
        useFrontCamera = !useFrontCamera;
        // A newly opened camera starts with its flash off, so the flag is reset to match.
        lightOn = false;
        openCamera();
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void turnLightOn() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
        lightOn = true;
    }

    public void turnLightOff() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
        lightOn = false;
    }

    /**
     * With no open camera the mode is not applied, yet turnLightOn and turnLightOff still update
     * lightOn.
     */
    private void setFlash(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Only startRecording reads this value, so a change takes effect on the next take.
     */
    public void setOrientationHint(int degrees) {
        orientationHint = degrees;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() {
        if (camera == null) {
            openCamera();
        }
        recorded = false;
        // Creates the draft folder chain if it does not exist yet, so the recorder has somewhere
        // to write.
        new File(videoPath).getParentFile().mkdirs();
        // MediaRecorder can use the camera only after unlock; releaseRecorder locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The profile must be set after both sources and before the output file, or the recorder
        // throws.
        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        recorder.setOutputFile(videoPath);
        recorder.setOrientationHint(orientationHint);
        recorder.setMaxFileSize(MAX_FILE_SIZE);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED && mCameraCallBack != null) {
                    // Needs setActivity to have been called before a take reaches the size limit,
                    // because the callback is posted to that activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCameraCallBack.onReachMaxSize();
                        }
                    });
                }
            }
        });
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    public void stopRecording() {
        // Makes stop, and therefore release, do nothing when no take is in progress.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
            // stop throws when no valid data was written, for example when it is called right
            // after start. recorded then stays false, and getVideoResult returns null.
            recorded = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /**
     * The latest take once it has finished, or null.
     */
    public VideoModel getVideoResult() {
        if (!recorded || !new File(videoPath).exists()) {
            return null;
        }
        VideoModel model = new VideoModel(videoPath);
        // The project path is the take file itself.
        model.setPathInProject(videoPath);
        return model;
    }

    public void release() {
        stopRecording();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
