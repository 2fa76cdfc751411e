package com.jallefen.image;

import android.content.Context;
import android.util.AttributeSet;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * The image filter view with the beauty (skin smoothing) switch of the filter screens.
 */
public class YyImageGLSurfaceView extends ImageGLSurfaceView {

    public YyImageGLSurfaceView(Context context) {
        super(context);
    }

    public YyImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterBeauty() {
        mBeauty = true;
        process();
    }

    public void removeFilterBeauty() {
        mBeauty = false;
        process();
    }
}
