/*
 * Ties an album player and a screen wake lock to the activity lifecycle. onCreate builds the lock,
 * onResume resumes the player and acquires the lock, onPause pauses the player and releases the
 * lock, and onDestroy releases the player. Subclasses assign albumPlayer; while it is null, only
 * the lock is handled.
 */
package com.solmedex.omsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.solmedex.omsdk.views.player.YyAlbumPlayer;

public abstract class BaseAlbumActivity extends BaseFragmentActivity {

    protected YyAlbumPlayer albumPlayer;
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onPause() {
        super.onPause();

        if (albumPlayer != null) {
            albumPlayer.pause();
        }
        wakeLock.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while it is held. The lock must exist here because
        // onResume acquires it unconditionally.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    @Override
    protected void onResume() {
        // The player is resumed before super.onResume, and in onPause it is paused after
        // super.onPause.
        if (albumPlayer != null) {
            albumPlayer.resume();
        }
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        if (albumPlayer != null) {
            albumPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
