package org.wysaid.nativePort;

import android.graphics.Bitmap;

/**
 * Stand-in for libCGE's image handler: the filters of a config, beauty (a light smoothing) and
 * blur are worked out on the bitmap's pixels on the CPU instead of in GL.
 */
public class CGEImageHandler {

    private Bitmap mResult;
    private String mConfig;
    private boolean mBeauty;
    private boolean mBlur;

    public void initWidthBitmap(Bitmap bitmap) {
        mResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setFilterWithConfig(String config) {
        mConfig = config;
    }

    public void setFilterBeauty(int width, int height) {
        mBeauty = true;
    }

    /** The green backdrop is keyed in by the renderer, which this stand-in does not have. */
    public void setFilterGreen(int texId) {
    }

    public void openBlur(boolean open) {
        mBlur = open;
    }

    public void processingFilters() {
        int w = mResult.getWidth(), h = mResult.getHeight();
        int[] pixels = new int[w * h];
        mResult.getPixels(pixels, 0, w, 0, 0, w, h);
        if (mBeauty) {
            pixels = boxBlur(pixels, w, h, 1);
        }
        FilterRule.parse(mConfig).apply(pixels);
        mResult.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Blurs the picture with a radius of blurRadius pixels; the ratios place it in GL only. */
    public void blur(float leftRatio, float topRatio, float blurRadius) {
        if (!mBlur) {
            return;
        }
        int w = mResult.getWidth(), h = mResult.getHeight();
        int[] pixels = new int[w * h];
        mResult.getPixels(pixels, 0, w, 0, 0, w, h);
        mResult.setPixels(boxBlur(pixels, w, h, Math.max(1, (int) blurRadius)), 0, w, 0, 0, w, h);
    }

    public Bitmap getResultBitmap() {
        return mResult;
    }

    /** Frees the native handler in libCGE; here only the reference to the result is dropped. */
    public void release() {
        mResult = null;
    }

    private static int[] boxBlur(int[] src, int w, int h, int r) {
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rs = 0, gs = 0, bs = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int c = src[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        a += c >>> 24;
                        rs += (c >> 16) & 0xff;
                        gs += (c >> 8) & 0xff;
                        bs += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n << 24) | (rs / n << 16) | (gs / n << 8) | bs / n;
            }
        }
        return out;
    }
}
