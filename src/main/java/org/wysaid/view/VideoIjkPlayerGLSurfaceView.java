/*
 * Sets up an OpenGL ES 2 surface that redraws continuously and records when its surface has been
 * created. The draw and frame-available callbacks do nothing, and the size-change callback only
 * logs.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.solmedex.omsdk.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoIjkPlayerGLSurfaceView extends GLSurfaceView
		implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
	/**
	 * Set on the render thread in onSurfaceCreated; nothing here resets it.
	 */
	private boolean surfaceCreated = false;


	public VideoIjkPlayerGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 8, 0);
		this.getHolder().setFormat(PixelFormat.RGBA_8888);
		this.setRenderer(this);
		// Continuous mode calls onDrawFrame repeatedly even when no new frame has arrived.
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		this.setZOrderOnTop(true);
	}

	// onSurfaceCreated() 运行在 渲染现成的函数，有gl 参数，这里使用的是EGLconfig
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		surfaceCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		LogUtil.i("IjkPlayerGLView", "onSurfaceChanged with:" + width + ";height:" + height);
	}


	@Override
	public void onDrawFrame(GL10 gl) {

	}


	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {

	}

}
