/*
 * Runs the album-movie editing screen: a preview player and seek bar sit above a bottom panel that
 * switches among clip, theme, photo and time fragments. Player callbacks become Handler messages,
 * so the seek bar, time labels and loading dialog are updated on the main thread. A delayed init
 * message loads the current film draft from the data contract into the player each time that draft
 * changes. Panel switches, theme picks, subtitle lists and play/pause requests arrive as EventBus
 * events. Music, subtitle and save-info screens are started for a result, and onActivityResult
 * merges their output back into the draft.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseAlbumActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.modules.albummovie.MarkerCallback;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.modules.albummovie.event.AlbumAddSubtitlesEvent;
import com.solmedex.omsdk.modules.albummovie.event.AlbumClipBottomFragmentEvent;
import com.solmedex.omsdk.modules.albummovie.event.PlayerOperationEvent;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumClipFragment;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumPictureMgrFragment;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumThemeFragment;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumTimeFragment;
import com.solmedex.omsdk.modules.albummovie.presenter.AlbumDataPresenter;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;
import com.jallefen.album.AlbumTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The player field albumPlayer is inherited and assigned in bindViews, so every other use depends
 * on bindViews having run first in initData.
 */
public class AlbumClipActivity extends BaseAlbumActivity implements MarkerCallback {

    private ImageView playButton;
    private TextView doneButton;
    private TextView previewButton;
    private TextView totalTimeView;
    private TextView cursorText;
    private SeekBar progressSeekBar;
    /**
     * Source of the film draft and background music. It is created in initData from the movie_id
     * extra and shared with the theme, photo and time fragments, so it must exist before
     * initFragments runs.
     */
    private AlbumDataContract dataContract;

    AlbumClipFragment clipFragment;
    AlbumThemeFragment themeFragment;
    AlbumPictureMgrFragment pictureMgrFragment;
    AlbumTimeFragment timeFragment;
    /**
     * Holds whichever of the four panels showFragment showed last. The click handler compares it
     * by identity to decide what exit and done do.
     */
    Fragment currentFragment;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch when a drag interrupted
     * running playback; it tells the stop handler to resume.
     */
    private boolean seeking = false;
    /**
     * Filled by onEventSubtitle. On a successful subtitle result this same list instance goes to
     * the player and into the draft, so later subtitle events change the draft's list too.
     */
    List<VideoSubtitleDraftModel> subtitles = new ArrayList<>();

    /**
     * Set by a delayed-init message that carries a progress value. The next prepared message
     * consumes it once: it seeks to savedProgress and then clears the flag.
     */
    private boolean restoreProgress = false;
    private int savedProgress = 0;

    /**
     * Handler message codes; the switch in the handler only compares them against each other.
     */
    private static final int HANDLER_MSG_ON_PROGRESS = 273;
    private static final int HANDLER_MSG_PLAY_PREPARED = 819;
    private static final int HANDLER_MSG_ON_PLAY_COMPLETE = 546;
    private static final int HANDLER_MSG_DELAY_CREATE_INIT = 1365;

    // Request codes for activities started from this screen
    private static final int REQUEST_MODIFY_INFORMATION = 1281;
    private static final int REQUEST_PHOTO_SEL = 1282;
    private static final int REQUEST_ZM = 1284;
    private static final int REQUEST_MUSIC = 2023;
    private static final int REQUEST_SAVE_INFO = 2028;

    /**
     * Created on the main thread without an explicit Looper, so messages posted from player
     * callbacks are handled on the main thread, where views may be touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_ON_PROGRESS:
                    // Progress ticks move the seek bar. While playing, the seek bar listener
                    // ignores the change, so this does not feed back into a seek.
                    int cursor = (int) msg.obj;
                    progressSeekBar.setProgress(cursor);
                    cursorText.setText(TimeFormatter.formatShortTime(cursor));
                    break;
                case HANDLER_MSG_PLAY_PREPARED:
                    LogUtil.d("handleMessage=====HANDLER_MSG_PLAY_PREPARED:");
                    // Closes the dialog that the delayed-init message opened, giving one show and
                    // one dismiss per data load.
                    LoadingDialogManager.getInstance().dismiss();
                    int totalTime = (int) msg.obj;
                    // The bar's range equals the duration the player reports; for example, a
                    // duration of 30000 gives a range of 0 to 30000, and the total-time label
                    // shows the same value.
                    progressSeekBar.setMax(totalTime);
                    progressSeekBar.setProgress(0);
                    totalTimeView.setText(TimeFormatter.formatShortTime(totalTime));

                    // Example: a delayed-init message carrying 12000 sets savedProgress to 12000.
                    // When the player reports prepared, the bar is first reset to 0 and then moved
                    // to 12000, and the player seeks to match.
                    if (restoreProgress) {
                        albumPlayer.seekTo(savedProgress);
                        progressSeekBar.setProgress(savedProgress);
                        restoreProgress = false;
                    }
                    break;
                case HANDLER_MSG_ON_PLAY_COMPLETE:
                    // On completion the play button reappears and both player and bar rewind, so
                    // the next play starts at 0.
                    playButton.setVisibility(View.VISIBLE);
                    cursorText.setText(TimeFormatter.formatShortTime(0L));
                    albumPlayer.seekTo(0);
                    progressSeekBar.setProgress(0);
                    break;
                case HANDLER_MSG_DELAY_CREATE_INIT:
                    // Shows a loading dialog and hands the current draft to the player; the dialog
                    // stays up until the player reports prepared.
                    LoadingDialogManager.getInstance().show(AlbumClipActivity.this, "加载中");
                    albumPlayer.setData(dataContract.getFilmVideo());
                    // An optional progress to seek to once the player is prepared
                    if (msg.obj != null) {
                        restoreProgress = true;
                        savedProgress = (int) msg.obj;
                    }
                    LogUtil.d("handleMessage=====HANDLER_MSG_DELAY_CREATE_INIT:" + 0);
                    break;
            }
        }
    };

    /**
     * Dragging while paused seeks live. Dragging while playing stops playback for the drag and
     * restarts it at the released position.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips seeking during playback, which also covers progress updates pushed in by the
            // handler.
            if (albumPlayer.isPlaying()) {
                return;
            }
            albumPlayer.seekTo(progress);
            cursorText.setText(TimeFormatter.formatShortTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Only an interrupted playback is remembered. A drag that starts while paused leaves
            // seeking false and does not start playing on release.
            if (albumPlayer.isPlaying()) {
                seeking = true;
                albumPlayer.stop();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seeking) {
                // Sets the flag back to false before resuming at the released position.
                seeking = !seeking;
                albumPlayer.play(seekBar.getProgress());
            }
        }
    };
    /**
     * Each callback only posts a message and all UI work happens in the handler; snapshots are
     * logged and otherwise ignored.
     */
    private YyAlbumPlayer.YyAlbumPlayerListener playerListener = new YyAlbumPlayer.YyAlbumPlayerListener() {

        @Override
        public void onPrepared(int duration) {
            LogUtil.d("OnYyAlbumPlayerListener==onPrepared:duration:" + duration);
            Message msg = messageHandler.obtainMessage();
            msg.what = HANDLER_MSG_PLAY_PREPARED;
            msg.obj = duration;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.d("OnYyAlbumPlayerListener==onPlaying:" + progress);
            Message msg = messageHandler.obtainMessage();
            msg.what = HANDLER_MSG_ON_PROGRESS;
            msg.obj = progress;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onPlayFinished() {
            LogUtil.d("OnYyAlbumPlayerListener==onPlayCompleted");
            messageHandler.sendEmptyMessage(HANDLER_MSG_ON_PLAY_COMPLETE);
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {
            LogUtil.d("OnYyAlbumPlayerListener==onTakeShotOK");
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_preview) {
                FilmVideoBiz videoBiz = dataContract.getFilmVideo();
                // Writes the draft out first; the preview activity is given only the movie id.
                videoBiz.storeDraftDataToSdCard();
                Intent intent = new Intent(AlbumClipActivity.this, AlbumPlayerActivity.class);
                intent.putExtra("movie_id", dataContract.getFilmVideo().getMovieId());
                startActivity(intent);
            } else if (viewId == R.id.lly_exit) {
                // On the clip panel, exit asks whether to save. On any other panel it stops
                // playback, rewinds, calls that panel's apply or save method, reloads the player
                // from the draft and returns to the clip panel.
                if (currentFragment == clipFragment) {
                    showSaveDialog();
                    return;
                } else if (currentFragment == themeFragment || currentFragment == pictureMgrFragment || currentFragment == timeFragment) {
                    pausePlayback();
                    albumPlayer.seekTo(0);
                    if (currentFragment == pictureMgrFragment) {
                        pictureMgrFragment.savePhotoList();
                        albumPlayer.setData(dataContract.getFilmVideo());
                    } else if (currentFragment == timeFragment) {
                        timeFragment.applyProgress();
                        albumPlayer.setData(dataContract.getFilmVideo());
                    } else {
                        themeFragment.applySelectedTheme();
                        albumPlayer.setData(dataContract.getFilmVideo());
                    }
                    onEventChangeFragment(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.CLIP_FRAGMENT));
                }
            } else if (viewId == R.id.tv_done) {
                // On the clip panel, done opens the save-info screen. Elsewhere it rewinds the
                // player and bar, commits the panel's selection and returns to the clip panel
                // without reloading player data.
                if (currentFragment == clipFragment) {
                    startSaveInfo();
                } else {
                    pausePlayback();
                    albumPlayer.seekTo(0);
                    progressSeekBar.setProgress(0);
                    if (currentFragment == themeFragment) {
                        themeFragment.saveSelectedItem();
                        // Confirming a theme clears the draft's background music.
                        dataContract.getAlbumDraft().bgMusic = null;
                    } else if (currentFragment == pictureMgrFragment) {
                        pictureMgrFragment.loadPhotoList();
                    } else if (currentFragment == timeFragment) {
                        timeFragment.saveProgress();
                    }
                    onEventChangeFragment(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.CLIP_FRAGMENT));
                }
            } else if (viewId == R.id.iv_btn_play) {
                playFromProgress();
            } else if (viewId == R.id.tv_album_music) {
                openMusicActivity();
            } else if (viewId == R.id.btn_subtitle) {
            }
        }
    };

    /**
     * Setting the bar to 0 also seeks the player to 0 through the seek bar listener when paused;
     * playback then starts from 0 with the new theme.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectTheme(AlbumTheme albumTheme) {
        albumPlayer.setAlbumTheme(albumTheme);
        progressSeekBar.setProgress(0);
        playFromProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubtitle(AlbumAddSubtitlesEvent subtitlesEvent) {
        // Replaces the contents rather than appending, so the list matches the most recent event.
        subtitles.clear();
        subtitles.addAll(subtitlesEvent.getSubtitles());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChangeFragment(AlbumClipBottomFragmentEvent fragmentChangeEvent) {
        // Playback pauses before any panel change, including the subtitle and music cases, which
        // open another screen and leave the bottom panel as it is.
        pausePlayback();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (fragmentChangeEvent.getFragmentType()) {
            // The clip panel gets the save label and a visible preview button; the theme, photo
            // and time panels get the done label and hide preview.
            case AlbumClipBottomFragmentEvent.CLIP_FRAGMENT:
                showFragment(transaction, clipFragment);
                doneButton.setText("保存");
                previewButton.setVisibility(View.VISIBLE);
                break;
            case AlbumClipBottomFragmentEvent.THEME_FRAGMENT:
                showFragment(transaction, themeFragment);
                doneButton.setText("完成");
                previewButton.setVisibility(View.GONE);
                break;
            case AlbumClipBottomFragmentEvent.PHOTO_FRAGMENT:
                showFragment(transaction, pictureMgrFragment);
                doneButton.setText("完成");
                previewButton.setVisibility(View.GONE);
                break;
            case AlbumClipBottomFragmentEvent.SUBTITLE_FRAGMENT:
                Intent intent = new Intent(this, AlbumSubtitleActivity.class);
                // The draft's photo list and subtitles are cast to Serializable for the intent, so
                // a list type that is not Serializable throws ClassCastException here. On
                // RESULT_OK, onActivityResult applies whatever onEventSubtitle last collected.
                intent.putExtra("data", (Serializable) dataContract.getFilmVideo().getAlbumDidianDraftModel().photoList);
                intent.putExtra("models", (Serializable) dataContract.getFilmVideo().getAlbumDidianDraftModel().subtitle);
                intent.putExtra("durationSingle", dataContract.getFilmVideo().getAlbumDidianDraftModel().getAlbumSingleDuration());
                startActivityForResult(intent, REQUEST_ZM);
                break;
            case AlbumClipBottomFragmentEvent.MUSIC_FRAGMENT:
                openMusicActivity();
                break;
            case AlbumClipBottomFragmentEvent.TIME_FRAGMENT:
                showFragment(transaction, timeFragment);
                doneButton.setText("完成");
                previewButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the current background music as the data extra; the chosen track comes back under
     * REQUEST_MUSIC.
     */
    private void openMusicActivity() {
        Intent intent1 = new Intent(this, MusicActivity.class);
        intent1.putExtra("data", dataContract.getBgMusic());
        startActivityForResult(intent1, REQUEST_MUSIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means that, if the base class runs initData during
        // creation, the clip-panel event posted there already reaches onEventChangeFragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_clip;
    }

    @Override
    public void initData() {
        // Views are bound first because the player, seek bar and button references used below and
        // in every listener come from bindViews.
        bindViews();

        String movieId = getIntent().getStringExtra("movie_id");
        dataContract = new AlbumDataPresenter(this, movieId);
        // Player data is loaded 300 ms after this call rather than immediately; the handler then
        // shows the loading dialog and sets the data.
        messageHandler.sendEmptyMessageDelayed(HANDLER_MSG_DELAY_CREATE_INIT, 300);
        albumPlayer.setOnYyAlbumPlayerListener(playerListener);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        initFragments();
        // Posting the clip-panel event pauses playback and sets the button labels through
        // onEventChangeFragment; initFragments has already shown the clip panel.
        EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.CLIP_FRAGMENT));
    }

    /**
     * Builds the four panels and gives them the shared data contract, plus the player, seek bar or
     * handler where each needs them. All four are then added to the bottom container in one
     * transaction that shows only the clip panel.
     */
    private void initFragments() {
        clipFragment = new AlbumClipFragment();
        themeFragment = new AlbumThemeFragment();
        themeFragment.setMovieController(dataContract);
        pictureMgrFragment = new AlbumPictureMgrFragment();
        pictureMgrFragment.setMovieController(dataContract);
        pictureMgrFragment.setPlayer(albumPlayer);
        pictureMgrFragment.setSeekBar(progressSeekBar);
        timeFragment = new AlbumTimeFragment();
        timeFragment.setMovieController(dataContract);
        timeFragment.setPlayer(albumPlayer);
        pictureMgrFragment.setHandler(messageHandler);
        // showFragment walks this list, so a panel missing from it would never be hidden, shown or
        // recorded as current.
        fragments.add(clipFragment);
        fragments.add(themeFragment);
        fragments.add(pictureMgrFragment);
        fragments.add(timeFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.solmedex.omsdk.R.id.ll_bottom, clipFragment, AlbumClipFragment.class.getSimpleName());
        transaction.add(com.solmedex.omsdk.R.id.ll_bottom, themeFragment, AlbumThemeFragment.class.getSimpleName());
        transaction.add(com.solmedex.omsdk.R.id.ll_bottom, pictureMgrFragment, AlbumPictureMgrFragment.class.getSimpleName());
        transaction.add(com.solmedex.omsdk.R.id.ll_bottom, timeFragment, AlbumTimeFragment.class.getSimpleName());

        showFragment(transaction, clipFragment);
    }

    List<Fragment> fragments = new ArrayList<>();

    /**
     * Hides every listed fragment except the target, shows the target, records it as current and
     * commits the given transaction. If the target is not in the list, all panels are hidden and
     * currentFragment keeps its old value.
     */
    private void showFragment(FragmentTransaction transaction, Fragment fragment) {
        for (Fragment f : fragments) {
            if (f != fragment) {
                transaction.hide(f);
            } else {
                transaction.show(f);
                currentFragment = f;
            }
        }
        transaction.commit();
    }

    /**
     * Starts at the seek bar's position, so a paused bar at 5000 resumes there. The play button
     * stays hidden until a pause, completion or onPause shows it again.
     */
    private void playFromProgress() {
        int start = progressSeekBar.getProgress();
        albumPlayer.play(start);
        playButton.setVisibility(View.GONE);
    }

    private void bindViews() {
        albumPlayer = (YyAlbumPlayer) findViewById(R.id.yy_player);
        cursorText = (TextView) findViewById(R.id.tv_cursor);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_main);
        playButton = (ImageView) findViewById(R.id.iv_btn_play);
        doneButton = (TextView) findViewById(R.id.tv_done);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        findViewById(R.id.tv_preview).setOnClickListener(clickListener);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        // Any touch on the player pauses playback and is consumed, so the player view gets no
        // further touch handling.
        albumPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pausePlayback();
                return true;
            }
        });
        playButton.setOnClickListener(clickListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerOperationEvent playerOperationEvent) {
        if (playerOperationEvent.getEvent() == PlayerOperationEvent.PAUSE_EVENT) {
            pausePlayback();
        } else if (playerOperationEvent.getEvent() == PlayerOperationEvent.START_EVENT) {
            playFromProgress();
        } else if (playerOperationEvent.getEvent() == PlayerOperationEvent.START_ONE_FRAME_EVENT) {
            albumPlayer.setIsPauseAfterFirsetDraw(true);
            albumPlayer.play(albumPlayer.getCurrentProgress());
        }
    }

    /**
     * Does nothing when not playing; otherwise it stops playback and brings back the play button.
     */
    private void pausePlayback() {
        if (albumPlayer.isPlaying()) {
            albumPlayer.stop();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save opens the save-info screen, give-up finishes the activity, and cancel leaves the screen
     * as it is.
     */
    private void showSaveDialog() {
        SaveMovieDialogNew dialogNew = new SaveMovieDialogNew(this, new SaveMovieDialogNew.OnViewClickListner() {
            @Override
            public void onSave() {
                startSaveInfo();
            }

            @Override
            public void onGiveup() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialogNew.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Modify-information and photo-selection results replace the whole draft from the
        // filmVideoBiz extra and reload the player after 100 ms. Every RESULT_OK branch that reads
        // data expects a non-null intent.
        if (requestCode == REQUEST_MODIFY_INFORMATION && resultCode == RESULT_OK) {
            FilmVideoBiz videoBiz = (FilmVideoBiz) data.getSerializableExtra("filmVideoBiz");
            dataContract.setFilmVideo(videoBiz);
            messageHandler.sendEmptyMessageDelayed(HANDLER_MSG_DELAY_CREATE_INIT, 100);
        } else if (requestCode == REQUEST_SAVE_INFO && resultCode == RESULT_OK) {
            finish();
        } else if (REQUEST_ZM == requestCode && resultCode == RESULT_OK) {
            // Applies the list last delivered by onEventSubtitle to both the player and the draft.
            albumPlayer.setSubtitle(subtitles);
            dataContract.getFilmVideo().getAlbumDidianDraftModel().subtitle = subtitles;
        } else if (REQUEST_PHOTO_SEL == requestCode && resultCode == RESULT_OK) {
            FilmVideoBiz videoBiz = (FilmVideoBiz) data.getSerializableExtra("filmVideoBiz");
            dataContract.setFilmVideo(videoBiz);
            messageHandler.sendEmptyMessageDelayed(HANDLER_MSG_DELAY_CREATE_INIT, 100);
        } else if (REQUEST_MUSIC == requestCode && resultCode == RESULT_OK) {
            FilmVideoBiz videoBiz = dataContract.getFilmVideo();
            MusicDraftModel musicDraftModel = (MusicDraftModel) data.getSerializableExtra("data");
            dataContract.setBgMusic(musicDraftModel);
            // A new track marks the first didianList entry as not exported and clears its
            // generated URL, so that entry must exist; the player then reloads with the new music.
            videoBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = false;
            videoBiz.getMetadataDraftModel().didianList.get(0).generateVideoUrl = "";
            messageHandler.sendEmptyMessageDelayed(HANDLER_MSG_DELAY_CREATE_INIT, 100);
        }
    }

    /**
     * The save-info screen receives the whole draft, and a RESULT_OK return from it finishes this
     * activity.
     */
    public void startSaveInfo() {
        Intent intent = new Intent(this, AlbumInfoActivity.class);
        intent.putExtra("filmVideoBiz", dataContract.getFilmVideo());
        startActivityForResult(intent, REQUEST_SAVE_INFO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to the save dialog, so leaving goes through save or
        // give-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    protected void onPause() {
        // Does the same as pausePlayback: stops playback before the activity leaves the foreground
        // and leaves the play button visible for when the user returns.
        if (albumPlayer.isPlaying()) {
            albumPlayer.stop();
            playButton.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }
}
