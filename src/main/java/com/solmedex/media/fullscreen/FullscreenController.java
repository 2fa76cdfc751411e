/*
 * Tracks whether the player is in landscape fullscreen or portrait, and switches between them by
 * requesting the orientation, hiding or showing both bars through FullscreenHelper, and relaying
 * out the player view. After release the activity is dropped and enter and exit do nothing, while
 * the state keeps its last value.
 */
package com.solmedex.media.fullscreen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Turns the screen of a video player to landscape fullscreen (state 1) and back to portrait
 * (state 0).
 */
public class FullscreenController {
    public static final int STATE_PORTRAIT = 0;
    public static final int STATE_FULLSCREEN = 1;

    private Activity mActivity;
    private final View mPlayer;
    private int mState = STATE_PORTRAIT;

    public FullscreenController(Activity activity, View player) {
        mActivity = activity;
        mPlayer = player;
    }

    public void enterFullscreen() {
        if (mActivity == null) {
            return;
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FullscreenHelper.enterFullscreen(mActivity, true, true);
        mState = STATE_FULLSCREEN;
        // Layout is requested so the player measures again for the new window size.
        mPlayer.requestLayout();
    }

    public void exitFullscreen() {
        if (mActivity == null) {
            return;
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FullscreenHelper.exitFullscreen(mActivity, true, true);
        mState = STATE_PORTRAIT;
        mPlayer.requestLayout();
    }

    public void toggleFullscreen() {
        if (mState == STATE_FULLSCREEN) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    public int getState() {
        return mState;
    }

    public void release() {
        // Only the activity is dropped; the player view is still held.
        mActivity = null;
    }
}
