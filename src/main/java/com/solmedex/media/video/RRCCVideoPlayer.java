/*
 * Customizes the inherited standard player's appearance. It supplies its own layout and its own
 * enlarge and shrink button images, picks the start button image from the current play state, and
 * always answers yes to the back-button check. Playback logic stays in StandardYYVideoPlayer.
 */
package com.solmedex.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solmedex.media.R;

/**
 * rrcc 播放器
 */

public class RRCCVideoPlayer extends  StandardYYVideoPlayer {

    public RRCCVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public RRCCVideoPlayer(Context context) {
        super(context);
    }

    public RRCCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rrcc_video_player;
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
        // Only an ImageView start button has its image changed; any other view type is left
        // untouched.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // The playing state shows the pause image; every other state shows om_btn_play_cover_n.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.om_btn_play_cover_pause);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.om_btn_play_cover_n);
            } else {
                imageView.setImageResource(R.mipmap.om_btn_play_cover_n);
            }
        }
    }

    /**
     * This player returns true in every state, so wherever the parent consults this hook the back
     * button counts as always shown.
     */
    @Override
    protected boolean isBackBtnShowAlways() {
        return true;
    }
}
