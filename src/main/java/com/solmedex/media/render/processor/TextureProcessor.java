package com.solmedex.media.render.processor;

/**
 * Takes the frames of one clip (as a GL texture id) and blends in the next clip's texture while a
 * transition runs.
 */
public class TextureProcessor {
    private int mTexture;
    private int mTransStyle = -1;
    private float mTransPercent = -1;
    private int mTransTexture;

    public TextureProcessor process(int texture) {
        mTexture = texture;
        mTransStyle = -1;
        mTransPercent = -1;
        return this;
    }

    public void trans(int style, float percent, int nextTexture) {
        mTransStyle = style;
        mTransPercent = percent;
        mTransTexture = nextTexture;
    }
}
