/*
 * Plays an FM draft with a seek bar, a play/pause button, tap-to-toggle controls and an
 * orientation switch. initView loads the draft through FilmVideoBiz, hands it to fmPlayer and
 * posts the total duration to progressHandler, which sets up the seek bar and starts playback.
 * Player callbacks post progress and finish events to the same handler, so seek bar and time text
 * changes happen in handleMessage. The seek listener and isSeeking stop the player during a drag
 * and resume it from where the thumb is dropped.
 */
package com.solmedex.omsdk.modules.campusfm;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFmActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;
import com.solmedex.omsdk.views.player.YyFmPlayer;

public class FmPlayerActivity extends BaseFmActivity {
    private String movieId;

    private FrameLayout controlLayout;
    private TextView totalTimeText;
    private TextView playingTimeText;
    private SeekBar progressBar;
    private ImageView playStopButton;

    /**
     * screenWidth and screenHeight are filled crosswise in initView, width from getScreenHeight
     * and height from getScreenWidth, and updateLayoutSize uses the pair as the landscape size.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Overwritten from the isLandscape extra in initView and flipped by the orientation button.
     */
    private boolean isLandscape = true;

    private FilmVideoBiz draftBiz;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_fm_player;
    }

    /**
     * In landscape the player takes the stored width and height; in portrait its width is the
     * stored screenHeight and its height 9/16 of that. Integer division runs first: with
     * screenHeight 1080, 1080 / 16 is 67 and the height is 603, not 607.
     */
    private void updateLayoutSize() {
        int screenWidth, screenHeight;
        if (isLandscape) {
            screenWidth = this.screenWidth;
            screenHeight = this.screenHeight;
        } else {
            // Portrait: a 16:9 box spanning the short side
            screenWidth = this.screenHeight;
            screenHeight = this.screenHeight / 16 * 9;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                fmPlayer.getLayoutParams();
        params.height = screenHeight;
        params.width = screenWidth;
        fmPlayer.setLayoutParams(params);
    }

    @Override
    public void initView() {
        screenWidth = ScreenUtils.getScreenHeight();
        screenHeight = ScreenUtils.getScreenWidth();
        bindViews();

        isLandscape = this.getIntent().getBooleanExtra("isLandscape", true);
        boolean isNeedPlayBgm = this.getIntent().getBooleanExtra("is_need_bgm", false);

        // Only landscape is requested here; otherwise the activity keeps its default orientation.
        if (isLandscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        updateLayoutSize();
        movieId = this.getIntent().getStringExtra("movie_id");
        draftBiz = new FilmVideoBiz(movieId);
        fmPlayer.setOnYyAlbumPlayerListener(playerListener);
        fmPlayer.setData(draftBiz);
        fmPlayer.setIsNeedPlayBgm(isNeedPlayBgm);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // Posting message 819 moves the duration setup and the first startPlayback into
        // handleMessage, after initView returns; the duration travels as msg.obj and is unboxed
        // there as Integer.
        Message message = progressHandler.obtainMessage();
        message.what = 819;
        message.obj = draftBiz.getABDidianDraftModel().getTotalDuration();
        progressHandler.sendMessage(message);
    }

    private void exitPlayer() {
        if (fmPlayer.isPlaying()) {
            fmPlayer.stop();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayer();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindViews() {
        fmPlayer = (YyFmPlayer) findViewById(R.id.yy_player);
        controlLayout = (FrameLayout) findViewById(R.id.ll_media_control);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        playingTimeText = (TextView) findViewById(R.id.tv_playing_time);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        playStopButton = (ImageView) findViewById(R.id.iv_play_stop);
        findViewById(R.id.lly_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPlayer();
            }
        });
        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fmPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        fmPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        findViewById(R.id.iv_change_orientation).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle reads the requested orientation, not the current one, and
                        // resizes the player right after the request.
                        if (FmPlayerActivity.this.getRequestedOrientation() ==
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            FmPlayerActivity.this.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            FmPlayerActivity.this.isLandscape = false;
                        } else {
                            FmPlayerActivity.this.isLandscape = true;
                            FmPlayerActivity.this.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        updateLayoutSize();
                    }
                });
    }

    /**
     * Stops any running playback first, then plays from the seek bar's position, so both the
     * button and message 819 resume wherever the bar is.
     */
    private void startPlayback() {
        pausePlayback();
        int progress = progressBar.getProgress();
        fmPlayer.play(progress);
        playStopButton.setImageResource(R.drawable.om_btn_video_movie_pause);
    }

    private void pausePlayback() {
        if (fmPlayer.isPlaying()) {
            fmPlayer.stop();
        }
        playStopButton.setImageResource(R.drawable.om_btn_video_movie_play);
    }

    private void toggleControls() {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            controlLayout.setVisibility(View.INVISIBLE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 819 carries the total duration and starts playback from 0, 273 carries a progress
            // value from onProgress, and 546 marks the end, rewinding to 0 and showing the play
            // icon.
            switch (msg.what) {
                case 819:
                    int total = (Integer) msg.obj;
                    progressBar.setMax(total);
                    progressBar.setProgress(0);
                    totalTimeText.setText(TimeFormatter.formatMinSec(total));
                    startPlayback();
                    break;
                case 273:
                    int progress = (Integer) msg.obj;
                    progressBar.setProgress(progress);
                    playingTimeText.setText(TimeFormatter.formatMinSec(progress));
                    break;
                case 546:
                    playingTimeText.setText(TimeFormatter.formatMinSec(0L));
                    fmPlayer.seekTo(0);
                    progressBar.setProgress(0);
                    playStopButton.setImageResource(R.drawable
                            .om_btn_video_movie_play);
                default:
                    break;
            }
        }
    };

    /**
     * Set only when a drag starts during playback, so onStopTrackingTouch resumes play only in
     * that case.
     */
    private boolean isSeeking = false;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar
            .OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean
                fromUser) {
            // Progress set while playing comes from message 273 and is ignored; while stopped, any
            // change, by drag or by the rewind in message 546, seeks the player and updates the
            // time text.
            if (fmPlayer.isPlaying()) {
                return;
            }
            playingTimeText.setText(TimeFormatter.formatMinSec(progress));
            fmPlayer.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (fmPlayer.isPlaying()) {
                isSeeking = true;
                fmPlayer.stop();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isSeeking) {
                isSeeking = false;
                fmPlayer.play(seekBar.getProgress());
            }

        }
    };

    private YyAlbumPlayer.YyAlbumPlayerListener playerListener = new YyAlbumPlayer.YyAlbumPlayerListener() {
        @Override
        public void onPrepared(int total) {

        }

        @Override
        public void onSnapshot(Bitmap bitmap) {

        }

        // Forwards the value as message 273 so the seek bar and time text are updated in
        // handleMessage.
        @Override
        public void onProgress(int progress) {
            LogUtil.d("onPlaying=======progress:"+progress);
            Message message = progressHandler.obtainMessage();
            message.what = 273;
            message.obj = progress;
            progressHandler.sendMessage(message);
        }

        @Override
        public void onPlayFinished() {
            progressHandler.sendEmptyMessage(546);
        }
    };

}
