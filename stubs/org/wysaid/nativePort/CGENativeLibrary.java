package org.wysaid.nativePort;

import android.graphics.Bitmap;

/**
 * Stand-in for the image engine library (libCGE) of org.wysaid.nativePort: keeps the image loader
 * and the green-screen backdrop its callers hand in.
 */
public class CGENativeLibrary {

    public enum TextureBlendMode {
        CGE_BLEND_ADDREV
    }

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    static LoadImageCallback sLoadImageCallback;
    static Object sCallbackArg;
    static Bitmap sGreenTexture;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sCallbackArg = arg;
    }

    public static void setGreenTexture(Bitmap bitmap) {
        sGreenTexture = bitmap;
    }
}
