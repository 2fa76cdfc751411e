/*
 * Forwards the fragment's pause and resume to the video player: pause before super.onPause, resume
 * after super.onResume. The player is released when the view is destroyed, not when the fragment
 * is.
 */
package com.solmedex.omsdk.base;

import android.support.v4.app.Fragment;

import com.solmedex.omsdk.views.player.YyPlayer;

public class BaseVideoFragment extends Fragment {

    protected YyPlayer videoPlayer;

    @Override
    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onActivityPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onActivityResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        super.onDestroyView();
    }

}
