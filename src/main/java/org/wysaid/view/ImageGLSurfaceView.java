/*
 * Keeps a source bitmap and filter settings, and every setter that changes them reruns process on
 * the caller's thread. process builds a new CGEImageHandler, applies the config and beauty,
 * optionally makes strongly green pixels transparent, then keeps the handler for getResultBitmap.
 * The GL renderer itself only clears the surface; the surface-created callback is posted to the
 * view's thread.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGEImageHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a bitmap through the image handler with a filter config (and, for subclasses, beauty)
 * applied; the filtered picture is handed back by getResultBitmap. The GL drawing itself belongs
 * to the renderer, so the filtering runs through CGEImageHandler when anything changes, and the
 * surface-created callback comes once the GL surface is up.
 */
public class ImageGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Stored and returned; setting it requests a new layout.
     */
    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL,
        DISPLAY_ASPECT_FILL,
        DISPLAY_ASPECT_FIT,
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    /**
     * The handler from the latest process run, replaced each time; null until a bitmap has been
     * processed.
     */
    protected CGEImageHandler mImageHandler;
    protected Bitmap mSourceBitmap;
    protected String mFilterConfig;
    /**
     * Never set in this class; when true, process adds beauty at the source size.
     */
    protected boolean mBeauty;
    protected DisplayMode mDisplayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    protected OnSurfaceCreatedCallback mSurfaceCreatedCallback;
    /**
     * -1 turns green keying off; any value of 0 or more turns it on.
     */
    private int mGreenType = -1;
    private float mGreenMix;
    private float mGreenThreshold;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 0);
        // post moves the callback from the GL thread to the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceCreatedCallback != null) {
                    mSurfaceCreatedCallback.surfaceCreated();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mSurfaceCreatedCallback = callback;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        requestLayout();
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous source stays.
        if (bitmap == null) {
            return;
        }
        mSourceBitmap = bitmap;
        process();
    }

    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
        process();
    }

    public void setGreenType(int type) {
        mGreenType = type;
        process();
    }

    public void setColorToReplaceParams(float mix, float threshold) {
        mGreenMix = mix;
        mGreenThreshold = threshold;
        process();
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap result = mImageHandler == null ? null : mImageHandler.getResultBitmap();
        // Hands back a mutable ARGB copy, or null when nothing has been processed, so the caller's
        // changes do not touch the handler's bitmap; the callback runs synchronously.
        callback.get(result == null ? null : result.copy(Bitmap.Config.ARGB_8888, true));
    }

    public CGEImageHandler getImageHandler() {
        return mImageHandler;
    }

    protected void process() {
        // Filter settings made before any bitmap are just stored and applied once setImageBitmap
        // runs.
        if (mSourceBitmap == null) {
            return;
        }
        CGEImageHandler handler = new CGEImageHandler();
        handler.initWidthBitmap(mSourceBitmap);
        handler.setFilterWithConfig(mFilterConfig);
        if (mBeauty) {
            handler.setFilterBeauty(mSourceBitmap.getWidth(), mSourceBitmap.getHeight());
        }
        handler.processingFilters();
        if (mGreenType >= 0) {
            // Keys the bitmap that getResultBitmap returns right after filtering.
            keyGreen(handler.getResultBitmap());
        }
        // The new handler replaces the old one only after its filtering is done.
        mImageHandler = handler;
        requestRender();
    }

    /** Makes the pixels whose green stands out by more than the threshold transparent. */
    private void keyGreen(Bitmap bitmap) {
        // A pixel's green dominance is green minus the larger of red and blue, over 255, so it
        // ranges from -1 to 1 and gray pixels score 0.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float dominance = (Color.green(c) - Math.max(Color.red(c), Color.blue(c))) / 255f;
            // Example: (40,200,60) scores 140/255 ≈ 0.55, and with threshold 0.4 and mix 0.1 the
            // cutoff is 0.3, so it becomes transparent; with both at their default 0, any pixel
            // greener than both red and blue is cleared.
            if (dominance > mGreenThreshold - mGreenMix) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
