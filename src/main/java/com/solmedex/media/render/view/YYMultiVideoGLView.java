/*
 * A GLSurfaceView set up for OpenGL ES 2.0 that redraws only on request, drawing with a renderer
 * taken from the static factory when the view is constructed.
 */
package com.solmedex.media.render.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.solmedex.media.render.VideoRenderer;

/**
 * GL view of the multi-video player; it draws with the renderer the installed factory makes.
 */
public class YYMultiVideoGLView extends GLSurfaceView {

    public interface RenderFactory {
        VideoRenderer getRender();
    }

    public static RenderFactory renderFactory;

    private final VideoRenderer mRenderer;

    public YYMultiVideoGLView(Context context) {
        this(context, null);
    }

    public YYMultiVideoGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // renderFactory must be set before any of these views is built, inflation included, or
        // this line throws a NullPointerException.
        mRenderer = renderFactory.getRender();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public VideoRenderer getRenderer() {
        return mRenderer;
    }
}
