package org.wysaid.nativePort;

/**
 * Plain stand-in for libCGE's album renderer (a GL renderer): it keeps the state its callers set
 * and hands the current texture on, and draws nothing.
 */
public class CGEAlbumRenderer {

    private int mTexId = -1;
    private String mFilterConfig;
    private boolean mBlur;
    private float mRotation;

    public boolean init(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return true;
    }

    public void update(int texId) {
        mTexId = texId;
    }

    public int runProc() {
        return mTexId;
    }

    public void setFilterWidthConfig(String config) {
        mFilterConfig = config;
    }

    public void setBlurLeftTopRatio(float leftRatio, float topRatio) {
    }

    public void openBlur(boolean open) {
        mBlur = open;
    }

    public void setRenderRotation(float rad) {
        mRotation = rad;
    }

    public void transform(int type, float percent) {
    }

    public void trans(int type, float percent, int texId) {
    }

    public void stick(int texId) {
    }

    public void render(int x, int y, int width, int height) {
    }

    public void release() {
        mTexId = -1;
    }
}
