package com.solmedex.media.render;

import android.opengl.GLSurfaceView;

/**
 * What draws the frames of a multi-video view; the engine supplies it through
 * YYMultiVideoGLView.renderFactory.
 */
public interface VideoRenderer extends GLSurfaceView.Renderer {
}
