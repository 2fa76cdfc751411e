/*
 * A VideoView whose measuring can skip VideoView's own sizing; fixedSize starts false and nothing
 * here changes it, so onMeasure defers to VideoView.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EnableWHVideoView extends VideoView {

    private boolean fixedSize = false;

    public EnableWHVideoView(Context context) {
        super(context);
    }

    public EnableWHVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableWHVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (fixedSize) {
            // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the current size
            // only for UNSPECIFIED, so this branch fills the given space regardless of the video's
            // dimensions.
            int width = getDefaultSize(getWidth(), widthMeasureSpec);
            int height = getDefaultSize(getHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
