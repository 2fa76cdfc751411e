package com.solmedex.omsdk.modules.imgprocess.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture being edited, fitted into the view, and zooms it smoothly to a scale.
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void animateScale(float scale, float durationMs) {
        animate().scaleX(scale).scaleY(scale).setDuration((long) durationMs).start();
    }
}
