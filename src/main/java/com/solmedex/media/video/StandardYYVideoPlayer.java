/*
 * Supplies the concrete layout, the two fullscreen button images and the start button image for
 * the single-clip player. The base class inflates the layout and calls these hooks from its
 * constructor, so they return fixed resources and must not rely on fields of this class, which are
 * not yet set at that point.
 */
package com.solmedex.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solmedex.media.R;
import com.solmedex.media.video.base.YYVideoPlayer;

/**
 * The standard player: the standard layout, a play/pause start button and the screen
 * orientation images on the fullscreen button.
 */
public class StandardYYVideoPlayer extends YYVideoPlayer {

    public StandardYYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardYYVideoPlayer(Context context) {
        super(context);
    }

    public StandardYYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.btn_screen_orientation;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.btn_screen_portrait;
    }

    @Override
    protected void updateStartImage() {
        // The base class knows the start view only as a View, so an image is set only when the
        // layout makes it an ImageView. Pause shows while playing and the play image in every
        // other state; this runs on each change made through setStateAndUi.
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? R.mipmap.om_btn_play_cover_pause : R.mipmap.om_btn_play_cover_n);
        }
    }
}
