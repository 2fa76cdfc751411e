/*
 * Wraps one MediaPlayer per clip and forwards its prepared, completion, video size and error
 * callbacks to the given manager, tagged with this wrapper so the manager can tell clips apart.
 * prepare sets the source and starts an asynchronous prepare, and the manager's onPrepared signals
 * when playback calls become valid.
 */
package com.solmedex.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solmedex.media.video.YYVideoBaseManager;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One clip's player: the device's MediaPlayer behind the IMediaPlayer face, reporting prepare,
 * completion, size and errors to its manager.
 */
public class VideoPlayerWrapper implements IMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();

    public VideoPlayerWrapper(final YYVideoBaseManager manager) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                manager.onPrepared(VideoPlayerWrapper.this);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                manager.onCompletion(VideoPlayerWrapper.this);
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Fixed values of 1 and 1 fill the last two arguments, since MediaPlayer's size
                // callback carries only width and height.
                manager.onVideoSizeChanged(VideoPlayerWrapper.this, width, height, 1, 1);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                manager.onError(VideoPlayerWrapper.this, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    public void prepare(Context context, String url, Map<String, String> headers, boolean loop) throws IOException {
        mPlayer.setDataSource(context, Uri.parse(url), headers);
        mPlayer.setLooping(loop);
        // prepareAsync returns at once. A second prepare on the same wrapper throws, because the
        // player is no longer idle.
        mPlayer.prepareAsync();
    }

    public IMediaPlayer getMediaPlayer() {
        return this;
    }

    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        // stop only pauses a playing player and keeps it prepared, so start can resume it without
        // another prepare.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(long position) {
        // Positions are in milliseconds, and the long is narrowed to the int that
        // MediaPlayer.seekTo takes.
        mPlayer.seekTo((int) position);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public void release() {
        mPlayer.release();
    }
}
