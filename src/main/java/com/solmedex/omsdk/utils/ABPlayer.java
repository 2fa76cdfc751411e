/*
 * Wraps one Android MediaPlayer for a single audio path and starts playback from a chosen offset,
 * keeping its own play flag next to the player's state. The constructor creates the player.
 * start(int) resets and prepares the player synchronously; the prepared listener then starts and
 * seeks, and the seek listener starts it again. pause and stop clear the flag, and release frees
 * the player, after which the null-checking methods do nothing or return 0.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class ABPlayer {
	private Context mContext;
	private String mPath;
	private MediaPlayer mMediaPlayer;
	private int mDuration;

	/**
	 * Set true only after prepare returns and cleared by pause or stop; start refuses to run while
	 * either this flag or the player reports playing.
	 */
	private boolean mIsPlaying;

	public ABPlayer(Context context, String path) {
		mPath = path;
		mContext = context;
		try {
			// Any creation exception is swallowed, which leaves mMediaPlayer null so that later
			// calls become no-ops.
			mMediaPlayer = MediaPlayer.create(context, Uri.parse(path));
		} catch(Exception e) {
		}
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void start(final int progress) {

		if(mMediaPlayer == null || mIsPlaying || mMediaPlayer.isPlaying()) {
			return;
		}
		try {
			// reset returns the player to its idle state so that setDataSource is accepted again
			// after an earlier prepare.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mPath);
			// This listener replaces any listener given earlier through setOnSeekCompleteListener.
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Until the first prepare, mDuration stays 0, so getDuration returns 0 before
					// start.
					mDuration = mMediaPlayer.getDuration();
					mp.start();
					mp.seekTo(progress);
				}
			});
			mMediaPlayer.prepare();
			// If prepare or setDataSource throws, the catch skips this line and the flag stays
			// false.
			mIsPlaying = true;
		} catch(Exception e) {
		}
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setOnSeekCompleteListener(listener);
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(listener);
		}
	}

	public int getCurrentPosition() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		return mDuration;
	}

	public void seekTo(int pos) {
		if(mMediaPlayer != null) {
			mMediaPlayer.seekTo(pos);
		}
	}

	public void start() {
		start(0);
	}

	public void pause() {
		if(mMediaPlayer != null && mIsPlaying && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		// The flag is cleared even when there is no player or it was not playing.
		mIsPlaying = false;
	}

	public void stop() {
		if(mMediaPlayer != null && mIsPlaying && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mIsPlaying = false;
	}

	public void release() {
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mContext = null;
	}
}
