package com.solmedex.media.model;

import android.opengl.GLES20;

import com.solmedex.media.player.VideoPlayerWrapper;
import com.solmedex.media.render.processor.TextureProcessor;

/**
 * A clip on a joined timeline: where it starts, how far it overlaps the clip before (that
 * clip's transition length), its transition out, its viewport on the surface and the texture
 * processor that takes its frames.
 */
public class VideoModel2 extends VideoModel {
    private final VideoEventListener mRenderParam;
    private final long mStartOffset;
    private long mStartPosition;
    private TextureProcessor mTextureProcessor;
    private int mTextureOutput;
    private final int[] mViewport = new int[4];

    public VideoModel2(String url, VideoPlayerWrapper playerWrapper, VideoEventListener renderParam, VideoModel2 previous) {
        super(url, playerWrapper);
        mRenderParam = renderParam == null ? VideoEventListener.createDefault() : renderParam;
        mStartOffset = previous == null ? 0 : previous.mRenderParam.transitionDuration;
    }

    public int getTransitionStyle() {
        return mRenderParam.transitionStyle;
    }

    public long getStartOffset() {
        return mStartOffset;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(long startPosition) {
        mStartPosition = startPosition;
    }

    public long getPositionOffset() {
        return mStartPosition;
    }

    /** Fits the clip into the surface keeping its aspect; false while its size is unknown. */
    public boolean updateViewport(int surfaceWidth, int surfaceHeight) {
        int w = mPlayerWrapper.getVideoWidth();
        int h = mPlayerWrapper.getVideoHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        float scale = Math.min(surfaceWidth / (float) w, surfaceHeight / (float) h);
        mViewport[2] = Math.round(w * scale);
        mViewport[3] = Math.round(h * scale);
        mViewport[0] = (surfaceWidth - mViewport[2]) / 2;
        mViewport[1] = (surfaceHeight - mViewport[3]) / 2;
        return true;
    }

    public TextureProcessor getTextureProcessor() {
        return mTextureProcessor;
    }

    public void setTextureProcessor(TextureProcessor textureProcessor) {
        mTextureProcessor = textureProcessor;
    }

    public int getTextureOutput() {
        return mTextureOutput;
    }

    public TextureProcessor renderTexture() {
        GLES20.glViewport(mViewport[0], mViewport[1], mViewport[2], mViewport[3]);
        return mTextureProcessor == null ? null : mTextureProcessor.process(mTextureOutput);
    }

    /** Share of the transition into the next clip done, or -1 outside it. */
    public float getTransPercent() {
        long length = mRenderParam.transitionDuration;
        long left = mPlayerWrapper.getDuration() - mPlayerWrapper.getCurrentPosition();
        if (length <= 0 || !isPrepared() || left > length) {
            return -1;
        }
        return 1f - left / (float) length;
    }

    public void stop() {
        if (isPrepared()) {
            mPlayerWrapper.stop();
        }
    }
}
