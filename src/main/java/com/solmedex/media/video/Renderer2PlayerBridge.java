/*
 * Declares the callbacks a renderer uses to reach its player: surface size changes, the video
 * models to draw, and hooks that create, convert or produce texture processors.
 */
package com.solmedex.media.video;

import com.solmedex.media.model.VideoModel;
import com.solmedex.media.render.processor.TextureProcessor;

import java.util.List;

public interface Renderer2PlayerBridge {

    void onSurfaceChange(int width, int height);

    List<? extends VideoModel> getVideoModels();

    TextureProcessor tranIfNecessary(TextureProcessor mInputTextureProcessor);

    TextureProcessor textureProcess();

    void onCreateTextureProcessor(TextureProcessor mInputTextureProcessor, TextureProcessor mOutputTextureProcessor);
}
