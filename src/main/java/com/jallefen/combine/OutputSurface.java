package com.jallefen.combine;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The decoder's output surface on the hard path: decoded frames arrive in an external texture,
 * are drawn (turned by the clip's rotation, mixed with the next clip's frame in a transition)
 * into a target texture, and render() draws that target with the sticker layer into the current
 * encoder surface. Filters of the clip need the GL album renderer and are not applied here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String VERTEX = "attribute vec2 aPos;attribute vec2 aTex;uniform mat4 uTex;varying vec2 vTex;"
            + "void main(){gl_Position=vec4(aPos,0.0,1.0);vTex=(uTex*vec4(aTex,0.0,1.0)).xy;}";
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sFrame;uniform sampler2D sMix;uniform float uMix;"
            + "void main(){gl_FragColor=mix(texture2D(sFrame,vTex),texture2D(sMix,vTex),uMix);}";
    private static final String FRAGMENT_2D = "precision mediump float;varying vec2 vTex;uniform sampler2D sFrame;"
            + "void main(){gl_FragColor=texture2D(sFrame,vTex);}";

    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;
    private final int mFrameTexID;
    private int mTargetTexID = -1;
    private int mFrameBuffer;
    private int mWidth = 1, mHeight = 1;
    private int mRotation;
    private int mStickTexID = -1;
    private int mOesProgram;
    private int m2dProgram;
    private final float[] mTexMatrix = new float[16];
    private final FloatBuffer mQuad;

    public OutputSurface() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mFrameTexID = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFrameTexID);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mFrameTexID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
        mQuad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mOesProgram = program(VERTEX, FRAGMENT_OES);
        m2dProgram = program(VERTEX, FRAGMENT_2D);
    }

    public void setRendererParam(VideoCombineManager.VideoCombineParam param) {
        mRotation = param.rotation;
        mWidth = Math.max(1, param.videoWidth);
        mHeight = Math.max(1, param.videoHeight);
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTargetTexID = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTargetTexID);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        mFrameBuffer = fb[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTargetTexID, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void setStickTexID(int stickTexID) {
        mStickTexID = stickTexID;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public int getTargetTexID() {
        return mTargetTexID;
    }

    /** Waits (up to 2.5 s) for the decoder's next frame and latches it into the texture. */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            long end = System.currentTimeMillis() + 2500;
            while (!mFrameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    mFrameSyncObject.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            mFrameAvailable = false;
        }
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);
    }

    public void drawImage(VideoCombineManager.VideoCombineParam param) {
        drawFrame(-1, 0f);
    }

    public void transitDrawImage(VideoCombineManager.VideoCombineParam param, VideoCombineManager.VideoCombineParam next,
                                 float percent, int nextTexID) {
        drawFrame(nextTexID, percent);
    }

    /** Draws the edited frame and the sticker layer into the current (encoder) surface. */
    public void render() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        draw2d(mTargetTexID, identity);
        if (mStickTexID != -1) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            float[] flip = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
            draw2d(mStickTexID, flip);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void release() {
        mSurface.release();
        mSurfaceTexture.release();
        GLES20.glDeleteTextures(2, new int[]{mFrameTexID, mTargetTexID}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
        GLES20.glDeleteProgram(mOesProgram);
        GLES20.glDeleteProgram(m2dProgram);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    private void drawFrame(int mixTexID, float mix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mOesProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFrameTexID);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mOesProgram, "sFrame"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mixTexID == -1 ? 0 : mixTexID);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mOesProgram, "sMix"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mOesProgram, "uMix"), mixTexID == -1 ? 0f : mix);
        quad(mOesProgram, mTexMatrix, mRotation);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void draw2d(int texID, float[] texMatrix) {
        GLES20.glUseProgram(m2dProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texID);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(m2dProgram, "sFrame"), 0);
        quad(m2dProgram, texMatrix, 0);
    }

    /** A full-screen quad whose corners are turned by rotation degrees. */
    private void quad(int program, float[] texMatrix, int rotation) {
        float[] pos = {-1, -1, 1, -1, -1, 1, 1, 1};
        float[] tex = {0, 0, 1, 0, 0, 1, 1, 1};
        int turns = ((rotation % 360) + 360) % 360 / 90;
        int[] order = {0, 1, 3, 2};
        mQuad.clear();
        for (int i = 0; i < 4; i++) {
            int corner = order[(java.util.Arrays.asList(0, 1, 3, 2).indexOf(i) + turns) % 4];
            mQuad.put(pos[i * 2]).put(pos[i * 2 + 1]).put(tex[corner * 2]).put(tex[corner * 2 + 1]);
        }
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        mQuad.position(0);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(aPos);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int program(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
