/*
 * Plays one album movie either full screen or in a 16:9 strip, with a seek bar, a play/pause
 * button and an orientation toggle. initData reads the movie id and orientation from the intent
 * and sizes the player. Then, 300 ms later, it asks the player to load the movie. Player callbacks
 * come back as handler messages that set the bar's range, start playback, advance the bar and
 * rewind it when playback ends. The seek bar, the play button and onPause all go through play and
 * pause, so every restart begins at the bar's current progress.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseAlbumActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

public class AlbumPlayerActivity extends BaseAlbumActivity {

    /**
     * Set only when a drag begins during playback, so that releasing the thumb resumes play. A
     * drag on a stopped player just seeks.
     */
    private boolean seeking = false;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView playingTimeView;
    private FrameLayout controlLayout;
    private FilmVideoBiz filmVideoBiz;
    private String movieId;

    private int screenHeight;
    private int screenWidth;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_player;
    }

    @Override
    public void initData() {
        // Screen dimensions are read once here, and updateVideoLayout reuses them on every
        // orientation change.
        this.screenWidth = ScreenUtils.getScreenHeight();
        this.screenHeight = ScreenUtils.getScreenWidth();
        bindViews();
        // Defaults to landscape when the extra is absent. For portrait, no orientation is
        // requested here.
        landscape = getIntent().getBooleanExtra("isLandscape", true);
        if (landscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must run after bindViews, since it reads albumPlayer's layout params.
        updateVideoLayout();
        movieId = getIntent().getStringExtra("movie_id");
        filmVideoBiz = new FilmVideoBiz(movieId);
        // Loading is deferred through the handler, so the dialog and setData run on the main
        // thread after initData returns. The listeners set just below are therefore in place
        // before that message is handled.
        handler.sendEmptyMessageDelayed(1365, 300L);
        albumPlayer.setOnYyAlbumPlayerListener(playerListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private boolean landscape = true;

    /**
     * Resizes the player in place. In landscape it gets both stored screen dimensions. In portrait
     * its width is the screenHeight field and its height is that value times 9/16, dividing first
     * in integers, so 1080 gives 1080/16 = 67, times 9 = 603.
     */
    private void updateVideoLayout() {
        int width, height;
        if (landscape){
            width = screenWidth;
            height = screenHeight;
        } else {
            width = screenHeight;
            height = screenHeight/16 * 9;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) albumPlayer.getLayoutParams();
        params.height = height;
        params.width = width;
        albumPlayer.setLayoutParams(params);
    }

    /**
     * Created with the activity on the main thread, so player callbacks re-posted here always
     * update views on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // delayed start: show loading and hand the movie to the player
                case 1365:
                    LoadingDialogManager.getInstance().show(AlbumPlayerActivity.this, "加载中");
                    albumPlayer.setData(filmVideoBiz);
                    break;
                // player prepared, obj is the total duration
                case 819:
                    LoadingDialogManager.getInstance().dismiss();
                    int duration = (int) msg.obj;
                    seekBar.setMax(duration);
                    seekBar.setProgress(0);
                    totalTimeView.setText(TimeFormatter.formatMinSec(duration));
                    // Starts automatically from progress 0 once the player is prepared. play stops
                    // any current run first.
                    play();
                    break;
                // playback progress, obj is the current position
                case 273:
                    int progress = (int) msg.obj;
                    seekBar.setProgress(progress);
                    playingTimeView.setText(TimeFormatter.formatMinSec(progress));
                    break;
                // playback finished
                case 546:
                    // Rewinds both the player and the bar, so the next play, which starts from the
                    // bar's progress, begins at 0.
                    playingTimeView.setText(TimeFormatter.formatMinSec(0L));
                    albumPlayer.seekTo(0);
                    seekBar.setProgress(0);
                    playButton.setImageResource(R.drawable.om_btn_video_movie_play);
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress messages during playback move the bar too, and returning here keeps them
            // from seeking the player. Only a stopped player follows the thumb.
            if (albumPlayer.isPlaying()){
                return;
            }
            playingTimeView.setText(TimeFormatter.formatMinSec(progress));
            albumPlayer.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops playback for the drag so that onProgressChanged seeks along with the thumb.
            // seeking records that play must resume on release.
            if (albumPlayer.isPlaying()){
                seeking = true;
                albumPlayer.stop();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seeking){
                // Resets the flag to false and resumes from where the thumb was dropped.
                seeking = !seeking;
                albumPlayer.play(seekBar.getProgress());
            }
        }
    };

    private YyAlbumPlayer.YyAlbumPlayerListener playerListener = new YyAlbumPlayer.YyAlbumPlayerListener() {
        @Override
        public void onPrepared(int duration) {
            // Boxes the duration into obj, and handleMessage casts it back to int.
            Message message = handler.obtainMessage();
            message.what = 819;
            message.obj = duration;
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(int progress) {
            Message message = handler.obtainMessage();
            message.what = 273;
            message.obj = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onPlayFinished() {
            handler.sendEmptyMessage(546);
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {

        }
    };

    private void bindViews(){
        albumPlayer = (YyAlbumPlayer) findViewById(R.id.yy_player);
        controlLayout = (FrameLayout) findViewById(R.id.ll_media_control);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        playingTimeView = (TextView) findViewById(R.id.tv_playing_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        playButton = (ImageView) findViewById(R.id.iv_play_stop);
        findViewById(R.id.lly_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumPlayer.isPlaying()){
                    pause();
                } else {
                    play();
                }
            }
        });

        albumPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        findViewById(R.id.iv_change_orientation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the requested orientation rather than from the landscape field.
                // Both are updated here so that updateVideoLayout sizes the player for the new
                // orientation.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = false;
                } else {
                    landscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                updateVideoLayout();
            }
        });
    }

    /**
     * Always restarts. pause stops a running player, then playback begins at the bar's progress
     * and the icon switches to pause. After playback has finished the bar is at 0, so play starts
     * from the beginning.
     */
    private void play(){
        pause();
        int start = seekBar.getProgress();
        albumPlayer.play(start);
        playButton.setImageResource(R.drawable.om_btn_video_movie_pause);
    }

    private void pause(){
        if (albumPlayer.isPlaying()){
            albumPlayer.stop();
        }
        playButton.setImageResource(R.drawable.om_btn_video_movie_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means that on return the player stays stopped until the play button is
        // tapped.
        pause();
    }

    /**
     * Only flips visibility. INVISIBLE keeps the control area's space in the layout, so the player
     * does not move.
     */
    private void toggleControls(){
        if (controlLayout.getVisibility() == View.VISIBLE){
            controlLayout.setVisibility(View.INVISIBLE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }
}
