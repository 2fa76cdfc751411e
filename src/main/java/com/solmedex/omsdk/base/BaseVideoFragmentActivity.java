package com.solmedex.omsdk.base;

import android.support.v4.app.FragmentActivity;

import com.solmedex.omsdk.views.player.YyPlayer;

/**
 * Activity base that forwards pause and resume to a subclass-assigned video player and releases it
 * in onDestroy. It keeps no wake lock and handles a null player by doing nothing.
 */
public abstract class BaseVideoFragmentActivity extends FragmentActivity {

    protected YyPlayer videoPlayer;

    @Override
    protected void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.onActivityPause();
        }
    }

    @Override
    protected void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onActivityResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

}
