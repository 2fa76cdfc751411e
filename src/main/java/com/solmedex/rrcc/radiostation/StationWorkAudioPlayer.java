/*
 * Plays one MediaPlayer at a time behind a cover ImageView. setData releases any earlier player,
 * sets the new source and starts asynchronous preparation. A play call that arrives before
 * preparation is stored in pendingProgress and replayed from onPrepared. While playing,
 * progressTask reports the position on the main looper, and release frees the MediaPlayer.
 */
package com.solmedex.rrcc.radiostation;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

/**
 * Plays an audio work from its URL under its cover image, reporting to a YyAlbumPlayerListener in
 * milliseconds as YyAlbumPlayer does.
 */
public class StationWorkAudioPlayer extends FrameLayout {

    /**
     * At 200 ms the listener gets about five updates a second, so a 60 s clip played through
     * yields roughly 300 onProgress calls.
     */
    private static final int PROGRESS_INTERVAL_MS = 200;

    private ImageView coverView;
    private MediaPlayer mediaPlayer;
    private YyAlbumPlayer.YyAlbumPlayerListener listener;
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * -1 means no start is pending. Any value of 0 or more is a start position in milliseconds
     * that waits for preparation.
     */
    private int pendingProgress = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself only while playing. Once playing is false or the player
            // is gone, the next run ends the chain.
            if (playing && mediaPlayer != null) {
                if (listener != null) listener.onProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public StationWorkAudioPlayer(Context context) {
        this(context, null);
    }

    public StationWorkAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnYyAlbumPlayerListener(YyAlbumPlayer.YyAlbumPlayerListener listener) {
        this.listener = listener;
    }

    public void setData(String imgUrl, String audioUrl) {
        Glide.with(getContext()).load(imgUrl).into(coverView);
        // Resets prepared and playing so flags from the previous source do not apply to the new
        // one.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioUrl);
        } catch (Exception e) {
            LogUtil.e("StationWorkAudioPlayer setData error:" + e.getMessage());
            // On a bad source the new, unprepared MediaPlayer stays assigned, so play only records
            // a pending position.
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) listener.onPrepared(mp.getDuration());
                // Example: play(5000) before preparation sets pendingProgress to 5000. Here it is
                // reset to -1 and play(5000) seeks to 5 s and starts.
                if (pendingProgress >= 0) {
                    int progress = pendingProgress;
                    pendingProgress = -1;
                    play(progress);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                if (listener != null) listener.onPlayFinished();
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void play(int progress) {
        if (mediaPlayer == null) return;
        if (!prepared) {
            pendingProgress = progress;
            return;
        }
        mediaPlayer.seekTo(progress);
        mediaPlayer.start();
        playing = true;
        // Removing first keeps a single progress chain when play is called repeatedly.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void seekTo(int progress) {
        // Before preparation a seek is dropped, not queued.
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo(progress);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        // Clearing the pending position stops a play queued during preparation from starting
        // later.
        pendingProgress = -1;
        if (mediaPlayer != null && playing) mediaPlayer.pause();
        playing = false;
        handler.removeCallbacks(progressTask);
    }

    public void stop() {
        pendingProgress = -1;
        // Stop neither rewinds nor releases, so the player stays prepared at its current position.
        pause();
    }

    /**
     * Lifecycle hook matching YyAlbumPlayer.resume(); with no surface to restore, playback stays
     * as the user left it.
     */
    public void resume() {
    }

    public void release() {
        // Safe to call repeatedly: with no player it only resets the flags and the progress task.
        handler.removeCallbacks(progressTask);
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
