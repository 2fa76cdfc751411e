/*
 * Gives FM-player screens the same lifecycle pairing as the album base. onCreate builds a full
 * wake lock, onResume resumes the player and acquires the lock, onPause pauses the player and
 * releases the lock, and onDestroy releases the player. Toasts use the loading dialog inherited
 * from BaseActivity.
 */
package com.solmedex.omsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.solmedex.omsdk.views.player.YyFmPlayer;

public abstract class BaseFmActivity extends BaseActivity {

    protected YyFmPlayer fmPlayer;
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onPause() {
        super.onPause();

        if (fmPlayer != null) {
            fmPlayer.pause();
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
        if (fmPlayer != null) {
            fmPlayer.resume();
        }
        super.onResume();
        // acquire() is called without a timeout, so the lock stays held until the matching release
        // in onPause.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        if (fmPlayer != null) {
            fmPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
