/*
 * Opens a device camera through the Android Camera API when the view resumes and releases it when
 * it pauses, choosing the camera by the facing flag and asking for the preset preview size. Each
 * preview frame's NV21 bytes are kept as the latest frame, and the GL thread is asked to render,
 * where it only clears to the configured color. Most filter setters only store their values; a
 * picture reads just the beauty flag and the filter config. takeShot turns the stored frame into
 * ARGB on a worker thread and runs it through a fresh CGEImageHandler. The camera must be open and
 * have delivered a frame before a shot returns anything but null.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import org.wysaid.nativePort.CGEImageHandler;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview with a filter (beauty, filter config, green screen, sticker) for the renderer to
 * draw. The device camera is opened on onResume and let go on onPause; pictures are the latest
 * preview frame, filtered as shown.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, Camera.PreviewCallback {
    private static final String TAG = "CameraGLSurfaceView";

    /**
     * Posted to the main thread after each openCamera; true only when the camera opened and its
     * preview started without a RuntimeException.
     */
    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    /**
     * Receives the preview size read back from the camera parameters, after the create callback
     * and only on success.
     */
    public interface OnPreparedListener {
        void onPrepared(int width, int height);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    /**
     * Called on the worker thread that takeShot starts, with null when there was no usable frame.
     */
    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    /**
     * Null whenever the camera is closed; every method that touches the camera checks for this
     * first.
     */
    protected Camera mCamera;
    protected boolean mBackCamera = true;
    /**
     * The preview size requested in openCamera; changing it while a camera is open has no effect
     * until the next open.
     */
    protected int mRecordWidth = 640;
    protected int mRecordHeight = 480;
    protected int mPictureWidth;
    protected int mPictureHeight;
    protected boolean mFitFullView;
    protected boolean mPortraitAble;
    /**
     * While true, frames are still stored for pictures, but no render is requested.
     */
    protected boolean mPauseDrawing;
    protected int mRecordRotation;
    protected String mFilterConfig;
    protected boolean mBeauty;
    protected Bitmap mGreenBitmap;
    protected RectF mGreenRect;
    protected boolean mHasGreenFilter;
    protected int mColorToReplace = -1;
    protected float mGreenSmoothing;
    protected float mGreenKeying;
    protected Bitmap mStickerBitmap;
    protected float mStickerScaleX = 1;
    protected float mStickerScaleY = 1;
    /**
     * RGBA written on the caller's thread by setClearColor and read on the GL thread at every
     * draw.
     */
    protected final float[] mClearColor = new float[4];
    /**
     * The buffer passed to the latest onPreviewFrame, kept without copying and replaced by each
     * new frame.
     */
    private byte[] mLastFrame;
    private OnCreateCallback mOnCreateCallback;
    private OnPreparedListener mOnPreparedListener;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue, alpha and depth, with no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        setRenderer(this);
        // Frames are drawn only after requestRender, which comes from onPreviewFrame or
        // setClearColor.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void presetCameraForward(boolean backCamera) {
        mBackCamera = backCamera;
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    /**
     * Applies only to a camera that is already open; the angle is not kept for the next
     * openCamera.
     */
    public void setDisplayOrientation(int degrees) {
        if (mCamera != null) {
            mCamera.setDisplayOrientation(degrees);
        }
    }

    public void setFitFullView(boolean fit) {
        mFitFullView = fit;
    }

    public void setPortraitAble(boolean portraitAble) {
        mPortraitAble = portraitAble;
    }

    public void setPauseDrawing(boolean pause) {
        mPauseDrawing = pause;
    }

    public void setRecordRotation(int rotation) {
        mRecordRotation = rotation;
    }

    public void setClearColor(float r, float g, float b, float a) {
        mClearColor[0] = r;
        mClearColor[1] = g;
        mClearColor[2] = b;
        mClearColor[3] = a;
        // Redraws at once so the new color shows even while drawing is paused.
        requestRender();
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        mOnCreateCallback = callback;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
    }

    public void setFilterBeauty() {
        mBeauty = true;
    }

    public void removeFilterBeauty() {
        mBeauty = false;
    }

    public void setFilterGreen(Bitmap background) {
        mGreenBitmap = background;
    }

    public void setFilterGreenRect(RectF rect) {
        mGreenRect = rect;
    }

    public void setHasGreenFilter(boolean hasGreenFilter) {
        mHasGreenFilter = hasGreenFilter;
    }

    public void setColorToReplace(int colorType) {
        mColorToReplace = colorType;
    }

    public void setColorToReplaceParams(float smoothing, float keying) {
        mGreenSmoothing = smoothing;
        mGreenKeying = keying;
    }

    public void setStickerBitmap(Bitmap sticker) {
        mStickerBitmap = sticker;
    }

    public void setStickerFlipScale(float scaleX, float scaleY) {
        mStickerScaleX = scaleX;
        mStickerScaleY = scaleY;
    }

    /**
     * Returns the index of the first camera whose facing matches, or -1 when none does, such as a
     * front camera asked for on a device that has only a back one.
     */
    private int cameraId(boolean back) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Comparing the two booleans makes back=false match any camera that is not
            // back-facing.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) == back) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the chosen camera and starts its preview; the create callback tells how it went. */
    protected void openCamera() {
        boolean success = false;
        try {
            int id = cameraId(mBackCamera);
            // An id of -1 leaves mCamera null, so success stays false and the callback reports
            // failure.
            mCamera = id >= 0 ? Camera.open(id) : null;
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(mRecordWidth, mRecordHeight);
                mCamera.setParameters(parameters);
                // Makes onPreviewFrame receive every preview frame, which is what feeds
                // mLastFrame.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                success = true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera", e);
        }
        final boolean created = success;
        // Posting runs both callbacks on the main looper, whatever thread opened the camera.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCreateCallback != null) {
                    mOnCreateCallback.createOver(created);
                }
                // The camera may have been closed by the time this runnable runs, so it is checked
                // again.
                if (created && mOnPreparedListener != null && mCamera != null) {
                    Camera.Size size = mCamera.getParameters().getPreviewSize();
                    mOnPreparedListener.onPrepared(size.width, size.height);
                }
            }
        });
    }

    /**
     * The preview callback is cleared before the preview stops and the camera is released, so no
     * frame arrives for a released camera; a second call does nothing.
     */
    protected void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCamera == null) {
            // Guards against opening a second camera when resume is called while one is still
            // open.
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the GL thread pauses.
        closeCamera();
        super.onPause();
    }

    public void switchCamera() {
        // The flag flips before the reopen; if no camera faces the new way, mCamera ends up null
        // and the create callback gets false.
        mBackCamera = !mBackCamera;
        closeCamera();
        openCamera();
    }

    public boolean isCameraBackForward() {
        return mBackCamera;
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void resumePreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public boolean setFlashLightMode(String mode) {
        // Flash is never set on a front camera or a closed one.
        if (mCamera == null || !mBackCamera) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A null list means the camera reports no flash modes, so any mode is refused.
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
        return true;
    }

    public void setFocusMode(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            // Only when a camera is open; otherwise the callback is never called.
            mCamera.autoFocus(callback);
        }
    }

    public int getMaxZoomValue() {
        return mCamera == null ? 0 : mCamera.getParameters().getMaxZoom();
    }

    public void setZoomValue(int value) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Keeps the zoom within 0 to the maximum, e.g. with a maximum of 30, 45 becomes 30 and
            // -5 becomes 0.
            parameters.setZoom(Math.max(0, Math.min(value, parameters.getMaxZoom())));
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mLastFrame = data;
        if (!mPauseDrawing) {
            requestRender();
        }
    }

    /** The camera's picture: the latest frame, filtered as the preview shows it. */
    public void takePicture(TakePictureCallback callback) {
        takeShot(callback);
    }

    /** The frame on screen, filtered as shown; null before the camera has delivered one. */
    public void takeShot(final TakePictureCallback callback) {
        // The frame and the size are captured on the calling thread before the worker starts, so
        // later frames or a camera close do not change this shot.
        final byte[] frame = mLastFrame;
        final Camera.Size size = mCamera == null ? null : mCamera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // NV21 needs width*height luma bytes plus half as many chroma bytes, e.g. 640x480
                // needs 460800 bytes; a shorter buffer gives a null picture.
                if (frame != null && size != null && frame.length >= size.width * size.height * 3 / 2) {
                    bitmap = filtered(nv21ToBitmap(frame, size.width, size.height));
                }
                // Called on the worker thread in every case, including with null.
                callback.takePictureOK(bitmap);
            }
        }).start();
    }

    /**
     * Uses a new handler for each call and releases it once the result is taken; beauty is set
     * before the config, and both fields are read on whatever thread calls this.
     */
    protected Bitmap filtered(Bitmap frame) {
        CGEImageHandler handler = new CGEImageHandler();
        handler.initWidthBitmap(frame);
        if (mBeauty) {
            handler.setFilterBeauty(frame.getWidth(), frame.getHeight());
        }
        handler.setFilterWithConfig(mFilterConfig);
        handler.processingFilters();
        Bitmap result = handler.getResultBitmap();
        handler.release();
        return result;
    }

    /**
     * NV21 stores a width*height luma plane followed by interleaved V,U byte pairs, with one pair
     * shared by each 2x2 block of pixels.
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                // The chroma row is y/2, and x&~1 rounds x down to even so both pixels of a pair
                // read the same V,U bytes, e.g. width 4, height 2, pixel (3,1) gives 8 + 0 + 2 =
                // 10, with V at 10 and U at 11.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // The standard YUV to RGB conversion with chroma centered on 128, so lum 100 with
                // zero chroma gives gray (100,100,100).
                argb[y * width + x] = Color.rgb(clamp(lum + 1.402f * v), clamp(lum - 0.344f * u - 0.714f * v), clamp(lum + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Truncates rather than rounds, e.g. 254.9 becomes 254, while values below 0 or above 255
        // are pinned to the ends.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    public void release(final ReleaseOKCallback callback) {
        closeCamera();
        // A null callback is allowed; when one is given it runs on the main thread after the
        // camera is closed.
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.releaseOK();
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // onDrawFrame sets this again before each clear, so later color changes also reach the
        // screen.
        GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Set on every frame because setClearColor runs off the GL thread and only stores the
        // values.
        GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
