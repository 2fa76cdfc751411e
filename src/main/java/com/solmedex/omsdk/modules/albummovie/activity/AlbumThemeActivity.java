/*
 * Lets the user pick a theme for an album movie and previews it in a player. initData loads the
 * film from the intent, hands it to the player and the presenter, lists the themes horizontally
 * and preselects the draft's current theme. Choosing a theme, or returning from an edit screen,
 * applies that theme to the player and restarts play from 0. Player callbacks come back as handler
 * messages that move the seek bar and time labels. Done writes the selected theme into the film
 * and returns the film as the result.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseAlbumActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.album.AlbumThemeDraftModel;
import com.solmedex.omsdk.modules.albummovie.MarkerCallback;
import com.solmedex.omsdk.modules.albummovie.adapter.ThemeAdapter;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.modules.albummovie.presenter.AlbumDataPresenter;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;
import com.jallefen.album.AlbumTheme;

public class AlbumThemeActivity extends BaseAlbumActivity implements MarkerCallback {

    private AlbumDataContract presenter;

    private RecyclerView themeList;
    private ThemeAdapter themeAdapter;
    private ImageView playButton;
    private TextView doneButton;

    private TextView cursorTimeView, totalTimeView;
    private SeekBar mainSeekBar;

    /**
     * Parses the chosen item, records it in the presenter and applies it to the player. Setting
     * the bar to 0 before updatePlayState makes the preview start from the beginning.
     */
    private ThemeAdapter.ThemeListener adapterListener = new ThemeAdapter.ThemeListener() {
        @Override
        public void onSelected(int position) {
            AlbumTheme.AlbumThemeListItem item = themeAdapter.getItem(position);
            AlbumTheme albumTheme = AlbumTheme.parseAlbumJson(item, AlbumThemeActivity.this);
            presenter.setTheme(item);

            albumPlayer.setAlbumTheme(albumTheme);
            mainSeekBar.setProgress(0);
            updatePlayState();
        }

        @Override
        public void onEdit(int position) {

        }
    };

    /**
     * Created with the activity on the main thread, so player callbacks re-posted here update
     * views on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // player prepared, obj is the total duration
                case 819:
                    int duration = (int) msg.obj;
                    // The bar's range is the movie length, so bar progress and player positions
                    // share one unit.
                    mainSeekBar.setMax(duration);
                    mainSeekBar.setProgress(0);
                    totalTimeView.setText(TimeFormatter.formatShortTime(duration));
                    break;
                // playback progress, obj is the current position
                case 273:
                    int progress = (int) msg.obj;
                    mainSeekBar.setProgress(progress);
                    cursorTimeView.setText(TimeFormatter.formatShortTime(progress));
                    break;
                // playback finished
                case 546:
                    // Shows the play button again and rewinds, so the next tap replays from 0.
                    playButton.setVisibility(View.VISIBLE);
                    cursorTimeView.setText(TimeFormatter.formatShortTime(0L));
                    albumPlayer.seekTo(0);
                    mainSeekBar.setProgress(0);
                    break;
            }

        }
    };

    private YyAlbumPlayer.YyAlbumPlayerListener playerListener = new YyAlbumPlayer.YyAlbumPlayerListener() {
        @Override
        public void onPrepared(int duration) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 273 brings back an edited theme draft. It replaces the album draft's theme,
        // the selected list item's theme and the player's theme, then the preview restarts at 0.
        if (requestCode == 273 && resultCode == RESULT_OK) {
            AlbumThemeDraftModel modified = (AlbumThemeDraftModel) data.getSerializableExtra("albumThemeDraftModel");
            presenter.getAlbumDraft().albumThemeDraftModel = modified;
            AlbumTheme theme = modified.getTheme(this);
            themeAdapter.getSelectedItem().setAlbumTheme(theme);
            albumPlayer.setAlbumTheme(theme);
            mainSeekBar.setProgress(0);
            updatePlayState();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_manage;
    }

    /**
     * Stops a running player first, then plays from the bar's position and hides the play button.
     * The play button, theme selection and edit results all go through here.
     */
    private void updatePlayState() {

        if (albumPlayer.isPlaying()) {
            albumPlayer.stop();
        }

        int start = mainSeekBar.getProgress();
        albumPlayer.play(start);
        playButton.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        // Must come first, since the player, list and time views are assigned in bindViews.
        bindViews();
        FilmVideoBiz filmVideoBiz = (FilmVideoBiz) getIntent().getSerializableExtra("filmVideoBiz");
        presenter = new AlbumDataPresenter(this, filmVideoBiz);
        albumPlayer.setData(filmVideoBiz);
        albumPlayer.setOnYyAlbumPlayerListener(playerListener);
        themeAdapter = new ThemeAdapter(this, AlbumTheme.getAlbumThemeListItems());
        themeAdapter.setListener(adapterListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        themeList.setLayoutManager(manager);
        themeList.setAdapter(themeAdapter);
        themeList.addItemDecoration(new ItemSpacingDecoration());
        // Preselects the list item that matches the draft's current theme, which needs the adapter
        // set up just above.
        themeAdapter.selectByUrl(filmVideoBiz.getAlbumDidianDraftModel().albumThemeDraftModel.toAlbumThemeListItem(this));
    }

    private void bindViews() {
        themeList = (RecyclerView) findViewById(R.id.drag_grid_view);
        playButton = (ImageView) findViewById(R.id.iv_btn_play);
        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setText("完成");
        albumPlayer = (YyAlbumPlayer) findViewById(R.id.yy_player);
        cursorTimeView = (TextView) findViewById(R.id.tv_cursor);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        mainSeekBar = (SeekBar) findViewById(R.id.sb_main);

        playButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_add).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_preview).setVisibility(View.INVISIBLE);

        mainSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Every touch on the player is consumed. Any event during playback stops it and shows the
        // play button, so touching the player pauses.
        albumPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("Touch", "YyAlbumPlayer touch");
                if (albumPlayer.isPlaying()) {
                    albumPlayer.stop();
                    playButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        findViewById(R.id.tv_tips).setVisibility(View.GONE);
        findViewById(R.id.ll_add_area).setVisibility(View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_done) {
                Intent data = new Intent();
                // The returned film carries the selected theme draft. bgMusic is set to null on
                // the presenter's album draft before the film goes into the intent.
                AlbumThemeDraftModel model = themeAdapter.getSelectedDraft();
                presenter.getFilmVideo().getAlbumDidianDraftModel().albumThemeDraftModel = model;
                presenter.getAlbumDraft().bgMusic = null;
                data.putExtra("filmVideoBiz", presenter.getFilmVideo());
                setResult(RESULT_OK, data);
                finish();
            } else if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.iv_btn_play) {
                // Play always restarts from the bar's position; pausing is done by touching the
                // player.
                updatePlayState();
            }
        }
    };

    /**
     * Adds 10 dp before each theme item except the first, so the row starts flush with its edge.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);

            if (itemPosition == 0) {
                outRect.left = 0;
            } else {
                outRect.left = ScreenUtils.dpToPx(AlbumThemeActivity.this, 10.0F);
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While playing, progress messages set the bar, and returning here keeps them from
            // seeking the player. When stopped, moving the bar seeks and updates the cursor label.
            if (albumPlayer.isPlaying())return;
            albumPlayer.seekTo(progress);
            cursorTimeView.setText(TimeFormatter.formatShortTime(progress));
        }

        // Tracking callbacks are empty, so a drag on the bar does not stop playback here.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

}
