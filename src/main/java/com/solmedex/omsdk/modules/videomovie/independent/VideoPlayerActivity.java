/*
 * Plays a saved movie full screen with a wake lock held from onResume to onPause. onCreate loads
 * the draft by the "movieid" extra and shows its first item. Playback starts from position 1, 300
 * ms after the player reports prepared. A tap on the player shows or hides the control bar. The
 * seek bar, play/pause button and orientation toggle share the player with the progress callbacks,
 * so seek handling is skipped while playing. onDestroy clears pending posts before releasing the
 * player.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.gif.GifDecoderManager;

public class VideoPlayerActivity extends Activity {

	/**
	 * A full wake lock created in onCreate, acquired in each onResume and released in each
	 * onPause, so the two calls always pair up.
	 */
	protected PowerManager powerManager = null;
	protected PowerManager.WakeLock wakeLock = null;
	private YyPlayer player;
	private String movieId;
	private DidianDraftModel draftModel;
	private FrameLayout mediaControlLayout;
	private TextView totalTimeText;
	private TextView playingTimeText;
	private SeekBar progressBar;
	private ImageView playStopButton;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set when a drag starts during playback, so that the drag's end resumes playback; cleared
	 * again once it has been used.
	 */
	private boolean wasPlayingBeforeSeek = false;
	private boolean isLandscape = true;
	/**
	 * Carries the delayed start from onPrepared3; onDestroy removes its callbacks so the start
	 * cannot hit a released player.
	 */
	private final Handler handler = new Handler();

	private void bindViews() {
		player = (YyPlayer) findViewById(R.id.yy_player);
		mediaControlLayout = (FrameLayout) findViewById(R.id.ll_media_control);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time);
		playingTimeText = (TextView) findViewById(R.id.tv_playing_time);
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		playStopButton = (ImageView) findViewById(R.id.iv_play_stop);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.om_activity_video_player);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		// Registered here and removed in onDestroy, so the stack only holds this screen while it
		// exists.
		ActivityStack.getInstance().push(this);
		setupContent();
	}

	private void toggleControls() {
		if (mediaControlLayout.getVisibility() == View.VISIBLE) {
			mediaControlLayout.setVisibility(View.INVISIBLE);
		} else {
			mediaControlLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updatePlayerSize() {
		int width, height;
		if (isLandscape) {
			width = screenWidth;
			height = screenHeight;
		} else {
			width = screenHeight;
			// Portrait uses the screen's short side as the width and a 16:9 height, with integer
			// division first, e.g. 1080 / 16 * 9 = 67 * 9 = 603.
			height = screenHeight / 16 * 9;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		player.setLayoutParams(layoutParams);
	}

	private void setupContent() {
		// screenWidth takes the value of getScreenHeight and screenHeight that of getScreenWidth;
		// updatePlayerSize reads them in that crossed form.
		screenWidth = ScreenUtils.getScreenHeight();
		screenHeight = ScreenUtils.getScreenWidth();
		bindViews();
		isLandscape = getIntent().getBooleanExtra("isLandscape", true);
		if (isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		updatePlayerSize();
		movieId = getIntent().getStringExtra("movieid");
		FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
		// Only the first item of the movie's draft list is played.
		draftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
		findViewById(R.id.lly_exit_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		player.setOnYyPlayerListener(new YyPlayer.PlayerListener() {
			@Override
			public void onPlayStart() {
				LogUtil.d("VideoPlayerActivity onStart");
			}

			@Override
			public void onPlayStopped() {
				LogUtil.d("VideoPlayerActivity onStop");
				if (progressBar != null) {
					// Re-registers the seek listener each time playback stops.
					progressBar.setOnSeekBarChangeListener(seekBarListener);
				}
				if (playStopButton != null) {
					playStopButton.setImageResource(R.drawable.om_btn_video_movie_play);
				}
			}

			@Override
			public void onProgress(long currentPosition) {
				LogUtil.d("VideoPlayerActivity onPlaying position:" + currentPosition);
				if (playingTimeText == null) {
					return;
				}
				// The position goes through a string to become an int for the bar.
				progressBar.setProgress(Integer.valueOf("" + currentPosition));
				playingTimeText.setText(TimeFormatter.formatMinSec(currentPosition));
			}

			@Override
			public void onPlayComplete() {
				LogUtil.d("VideoPlayerActivity playComplete");
				// Completion rewinds to position 1, the same start that onPrepared3 uses, and
				// shows 00 time on the label.
				progressBar.setProgress(1);
				player.seekToPosition(1L);
				playingTimeText.setText(TimeFormatter.formatMinSec(0L));
				playStopButton.setImageResource(R.drawable.om_btn_video_movie_play);
			}
		});
		player.setDidianDraftModel(draftModel, 1);
		player.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
			@Override
			public void onPrepared3() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Disables the pause-after-draw flag before the automatic start from
						// position 1.
						player.setIsPauseAfterDraw(false);
						playVideo(1);
					}
				}, 300);
			}
		});
		player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleControls();
			}
		});
		totalTimeText.setText(TimeFormatter.formatMinSec(draftModel.getTotalVideoDuration()));
		progressBar.setMax(draftModel.getTotalVideoDuration());
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		playStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player.isPlaying()) {
					pausePlayback();
				} else {
					// Resumes from wherever the bar stands, so a seek made while paused sets the
					// start point.
					playVideo(progressBar.getProgress());
				}
			}
		});
		findViewById(R.id.iv_change_orientation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between landscape and portrait from the requested orientation and then
				// recomputes the player size for it.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isLandscape = false;
				} else {
					isLandscape = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				updatePlayerSize();
			}
		});
	}

	private void playVideo(int position) {
		LogUtil.d("playVideo================btn");
		// Pauses first if already playing, then starts from the given position and shows the pause
		// icon.
		if (player.isPlaying()) {
			pausePlayback();
		}
		player.startPlayback((long) position);
		playStopButton.setImageResource(R.drawable.om_btn_video_movie_pause);
	}

	private void pausePlayback() {
		if (player.isPlaying()) {
			player.pausePlayback();
		}
		if (playStopButton != null) {
			playStopButton.setImageResource(R.drawable.om_btn_video_movie_play);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			LogUtil.d("=====onProgressChanged isPlaying:" + player.isPlaying());
			// While playing, the bar is moved by onProgress, so these changes are not treated as
			// seeks and the time label is left to onProgress.
			if (player.isPlaying()) {
				return;
			}
			// Seeks only past a 1000-unit jump from the last seek, as in the info screen, but the
			// time label follows every change.
			if (Math.abs(progress - lastProgress) > 1000) {
				player.seekToPosition((long) progress);
				lastProgress = progress;
			}
			playingTimeText.setText(TimeFormatter.formatMinSec(progress));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses during the drag and remembers that it was playing, so the release can start
			// again from the new spot.
			if (player.isPlaying()) {
				wasPlayingBeforeSeek = true;
				player.pausePlayback();
			}
			player.startSeek();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (wasPlayingBeforeSeek) {
				// Sets the flag back to false, so one drag resumes playback at most once.
				wasPlayingBeforeSeek = !wasPlayingBeforeSeek;
				player.startPlayback((long) seekBar.getProgress());
				playStopButton.setImageResource(R.drawable.om_btn_video_movie_pause);
			}
			// stopSeek runs on every release, after startPlayback when playback is resumed.
			player.stopSeek((long) seekBar.getProgress());
		}
	};
	int lastProgress = 0;

	@Override
	public void onResume() {
		super.onResume();
		player.onActivityResume();
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending auto-start before the player is released.
		handler.removeCallbacksAndMessages(null);
		player.release();
		GifDecoderManager.getInstance().release();
		ActivityStack.getInstance().removeActivity(VideoPlayerActivity.this, false);
	}

	@Override
	public void onPause() {
		// Playback is paused and the player told of the pause before the wake lock is released.
		pausePlayback();
		player.onActivityPause();
		wakeLock.release();
		super.onPause();
	}
}
