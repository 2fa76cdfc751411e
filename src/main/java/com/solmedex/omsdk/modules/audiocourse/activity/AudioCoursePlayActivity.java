/*
 * Plays a saved audio courseware draft, chosen by the movie_id intent extra, in a
 * YyAudioCoursePlayer and mirrors its position on a separate seek bar and two time labels.
 * initView loads the draft and wires the click and seek listeners. The player then calls back
 * onPrepared2, which starts playback from zero, then onProgress, and finally onCompletion2. A
 * delayed handler message hides the play button three seconds after playback starts or the
 * controls are shown, unless playback has stopped by then. Both exit paths stop playback first,
 * and the lifecycle callbacks pause, resume and release the player.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.views.player.YyAudioCoursePlayer;

public class AudioCoursePlayActivity extends BaseActivity implements
        YyAudioCoursePlayer.YyAudioCoursePlayerListener {

    @BindView(R.id.yy_audio_course_player)
    YyAudioCoursePlayer mYyPlayer;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    private FilmVideoBiz filmVideo;
    private String movieId;
    private int screenWidth;
    private int screenHeight;

    /**
     * Used only as msg.what, both when the auto-hide is posted and when the handler checks it.
     */
    private final int hideControlsMessage = 107;
    private boolean durationReady = false;
    /**
     * Set only when a drag begins during playback, so that releasing the drag resumes playback
     * only in that case.
     */
    private boolean seeking = false;
    private boolean landscape = false;
    /**
     * Runs the auto-hide, but returns early if playback has stopped since the message was posted,
     * so a stopped player keeps its play button visible.
     */
    private com.solmedex.common.base.BaseActivity.ActivityHandler handler =
            new com.solmedex.common.base.BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideControlsMessage) {
                if (mYyPlayer != null) {
                    if (!mYyPlayer.isPlaying()) return;
                    mYyPlayer.setPlayBtnVisable(View.GONE);
                }
            }
        }
    };

    /**
     * Both the width and the height come from screenHeight, which initView reads once from
     * ScreenUtils.getScreenWidth(), so the size stays the same after each orientation toggle.
     */
    private void updateVideoSize() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mYyPlayer.getLayoutParams();
        lp.height = screenHeight;
        lp.width = screenHeight;
        mYyPlayer.setLayoutParams(lp);
    }

    @OnClick({R.id.iv_change_orientation, R.id.lly_exit})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lly_exit) {
            // Stops playback before finishing, the same as onBackPressed does.
            if (mYyPlayer.isPlaying()) mYyPlayer.stop();
            finish();
        } else if (id == R.id.iv_change_orientation) {
            // Any requested orientation other than landscape, including an unspecified one,
            // switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscape = true;
            }
            updateVideoSize();
        }
    }

    @Override
    public void onBackPressed() {
        if (mYyPlayer.isPlaying()) {
            mYyPlayer.stop();
        }
        super.onBackPressed();
    }

    @Override
    public void onPrepared2(int duration) {
        durationReady = true;
        // The seek bar max is the duration, and progress values pass straight between the bar and
        // the player's play, seekTo and onProgress.
        sbProgress.setMax(duration);
        tvDuration.setText(TimeFormatter.formatMinSec(duration));
        // Playback starts as soon as the player is prepared, and the auto-hide is armed 3000 ms
        // later.
        mYyPlayer.play(0);
        handler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
    }

    @Override
    public void onProgress(int progress) {
        // Reports are ignored while stopped, so a drag, which stops playback in
        // onStartTrackingTouch, is not overwritten.
        if (mYyPlayer.isPlaying()) {
            sbProgress.setProgress(progress);
        }
    }

    @Override
    public void onCompletion2() {
        // Rewinds to zero and shows the play button. The setProgress(0) call also fires
        // onProgressChanged, which seeks to 0 again because the player is already stopped.
        mYyPlayer.stop();
        mYyPlayer.seekTo(0);
        sbProgress.setProgress(0);
        mYyPlayer.setPlayBtnVisable(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_course_play;
    }

    @Override
    public void initView() {
        // screenWidth receives the screen height and screenHeight receives the screen width;
        // updateVideoSize reads only screenHeight.
        screenWidth = ScreenUtils.getScreenHeight();
        screenHeight = ScreenUtils.getScreenWidth();
        updateVideoSize();

        mYyPlayer.setControllerVisable(View.GONE);

        movieId = getIntent().getStringExtra("movie_id");
        filmVideo = new FilmVideoBiz(movieId);
        // Without a courseware model the activity shows a short toast and finishes, and the return
        // skips all listener wiring.
        if (filmVideo == null || filmVideo.getCoursewareDidianDraftModel() == null) {
            ToastUtils.showShortToast(this, "作品已损坏");
            finish();
            return;
        }

        mYyPlayer.setOnAudioCoursePlayerListener(this);
        mYyPlayer.setData(filmVideo.getCoursewareDidianDraftModel());
        mYyPlayer.getPlayBtnImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYyPlayer.isPlaying()) {
                    mYyPlayer.stop();
                } else {
                    // Resumes from the progress of the player's own seek bar (getSeekBar), not
                    // from sbProgress, and re-arms the auto-hide.
                    mYyPlayer.play(mYyPlayer.getSeekBar().getProgress());
                    handler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
                }
            }
        });
        mYyPlayer.getAlbumGLSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the play button based on the controller's visibility. Showing it during
                // playback schedules the auto-hide again.
                if (mYyPlayer.getController().getVisibility() == View.VISIBLE) {
                    mYyPlayer.setPlayBtnVisable(View.GONE);
                } else {
                    mYyPlayer.setPlayBtnVisable(View.VISIBLE);
                    if (mYyPlayer.isPlaying()) {
                        handler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
                    }
                }
            }
        });
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including those set from onProgress during
                // playback.
                tvProgress.setText(TimeFormatter.formatMinSec(sbProgress.getProgress()));
                if (mYyPlayer.isPlaying()) {
                    return;
                }
                // Only a stopped player is seeked. Example: a drag to 5000 while paused seeks to
                // 5000 and playback stays off.
                mYyPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // If a drag starts during playback, playback stops and seeking is set, so
                // onStopTrackingTouch plays from where the drag ended.
                if (mYyPlayer.isPlaying()) {
                    seeking = true;
                    mYyPlayer.stop();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seeking) {
                    seeking = false;
                    mYyPlayer.play(sbProgress.getProgress());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mYyPlayer!=null){
            mYyPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mYyPlayer!=null){
            mYyPlayer.resume();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mYyPlayer!=null){
            // Releases the player once the activity is destroyed; onPause and onResume only pause
            // and resume it.
            mYyPlayer.release();
        }
    }
}
