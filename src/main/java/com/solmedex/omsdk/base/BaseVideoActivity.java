/*
 * Binds a video player and a full wake lock to the activity lifecycle. The player is told about
 * pauses and resumes, the lock is held only between onResume and onPause, and on destroy the
 * listeners are detached before the player is released. isPaused and autoResume let subclasses
 * observe and control resuming.
 */
package com.solmedex.omsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.solmedex.omsdk.views.player.YyPlayer;

public abstract class BaseVideoActivity extends BaseActivity {

    protected YyPlayer videoPlayer;
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * This is a boxed Boolean, so setting it to null makes the onResume check throw
     * NullPointerException on unboxing.
     */
    protected Boolean autoResume = true;
    protected boolean isPaused;

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the player is paused, so subclass code reading isPaused sees true during the
        // player's pause handling.
        isPaused = true;

        if (videoPlayer != null) {
            videoPlayer.onActivityPause();
        }
        wakeLock.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    @Override
    protected void onResume() {
        if (videoPlayer != null && autoResume) {
            videoPlayer.onActivityResume();
        }
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            // Both listeners are cleared first, which drops the player's references to the
            // activity's callbacks before release.
            videoPlayer.setOnYyPlayerPrepareListener(null);
            videoPlayer.setOnYyPlayerListener(null);
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
