/*
 * Runs the sticker editing screen: it plays the draft video, lists the draft's stickers in a
 * horizontal strip and shows their time blocks on a timeline. The draft arrives in the "draftData"
 * extra and is wrapped in a StickerDraftEditor, whose draft is what the done button returns.
 * Adding a sticker goes through the chooser (request 1001) and then the editor (request 1002),
 * while a sticker's edit action opens the editor directly. Selecting a sticker pauses playback,
 * seeks to its start and hides the seek bar, and starting playback clears the selection and shows
 * the bar again. During playback the seek listener is detached so that progress reports from the
 * player do not seek it back.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoFragmentActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.StickerAdapter2;
import com.solmedex.omsdk.views.VideoStickerTimeView;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.util.List;

public class VideoStickerActivity extends BaseVideoFragmentActivity implements VideoStickerView {
    SeekBar seekBar;
    TextView cursorText;
    Button playButton;
    TextView totalTimeText;
    View tipView;
    RecyclerView stickerList;
    VideoStickerTimeView timeView;
    /**
     * Holds the draft being edited; its model is what the done button returns and what is handed
     * to the editor screen.
     */
    StickerDraftProvider stickerProvider;
    StickerAdapter2 stickerAdapter;

    /**
     * Handles the background, exit, add and done views bound in bindClickListeners; a background
     * tap clears any selection and brings back the seek bar.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_bg) {
                showSeekBar();
            } else if (v.getId() == R.id.lly_exit) {
                finish();
            } else if (v.getId() == R.id.ll_add) {
                // The movie id from this screen's own intent is passed on to the chooser; the
                // chosen sticker comes back in onActivityResult under request 1001.
                Intent intent = new Intent(VideoStickerActivity.this, VideoStickerChoseActivity.class);
                intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
                startActivityForResult(intent, 1001);
            } else if (v.getId() == R.id.tv_done) {
                // Returns the provider's draft as the serializable "data" extra with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("data", stickerProvider.getDraftModel());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    /**
     * Toggles playback; when starting, it plays from the selected sticker's start if one is
     * selected, otherwise from the seek bar position.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made before the player reports its render as ready are rejected with a toast
            // and change nothing.
            if (!videoPlayer.isRenderReady()) {
                ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                return;
            }

            if (videoPlayer.isPlaying()) {
                pausePlayback();
            } else {
                VideoStickerDraftModel selectedModel = stickerAdapter.getSelectedSticker();
                if (null == selectedModel) {
                    playFrom(seekBar.getProgress());
                } else {
                    // The sticker's start is stored as a string and must parse as an integer, or
                    // Integer.valueOf throws NumberFormatException.
                    playFrom(Integer.valueOf(selectedModel.start));
                }
            }
        }
    };
    /**
     * Drives the player from user drags: each progress change updates the time label and seeks,
     * and touch start and stop bracket the drag with startSeek and stopSeek.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            cursorText.setText(TimeFormatter.formatShortTime(progress));
            videoPlayer.seekToPosition(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            videoPlayer.startSeek();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoPlayer.stopSeek(seekBar.getProgress());
        }
    };
    /**
     * Keeps the seek bar and the player from feeding back into each other: the seek listener is
     * removed while playing and restored once playback stops.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            if (null != seekBar) {
                seekBar.setOnSeekBarChangeListener(null);
            }
        }

        @Override
        public void onPlayStopped() {
            if (null != seekBar) {
                seekBar.setOnSeekBarChangeListener(seekListener);
            }
        }

        @Override
        public void onProgress(long progress) {
            if (null != seekBar) {
                // Detached again before every update, because setProgress would otherwise call
                // onProgressChanged and seek the player to the position it has just reported.
                seekBar.setOnSeekBarChangeListener(null);
                // The long progress is converted to an int through its decimal string, so it has
                // to fit the int range for Integer.valueOf to succeed.
                seekBar.setProgress(Integer.valueOf("" + progress));
                cursorText.setText(TimeFormatter.formatShortTime(progress));
            }
        }

        @Override
        public void onPlayComplete() {
            if (null != seekBar) {
                playButton.setBackgroundResource(R.drawable.om_btn_play_green);
                seekBar.setProgress(1);
            }
        }
    };


    /**
     * Routes all four toolbar views to one listener, which tells them apart by view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.view_bg).setOnClickListener(toolbarClickListener);

        findViewById(R.id.lly_exit).setOnClickListener(toolbarClickListener);
        findViewById(R.id.ll_add).setOnClickListener(toolbarClickListener);
        findViewById(R.id.tv_done).setOnClickListener(toolbarClickListener);
    }

    // 初始化页面
    private void findViews() {
        // videoPlayer is inherited from the base activity and is assigned here before initData
        // uses it.
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        seekBar = (SeekBar) findViewById(R.id.sb_subtitle);
        cursorText = (TextView) findViewById(R.id.tv_cursor);
        playButton = (Button) findViewById(R.id.btn_play);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        tipView = findViewById(R.id.fl_tip);

        stickerList = (RecyclerView) findViewById(R.id.rlv_video_subtitle);
        timeView = (VideoStickerTimeView) findViewById(R.id.staus_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_video_sticker_main);

        ButterKnife.bind(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Views are found first because every later step dereferences them. The draft extra is cast
     * and used without a null check, so the intent must carry "draftData".
     */
    public void initData() {
        findViews();
        bindClickListeners();
        final DidianDraftModel draft = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        stickerProvider = new StickerDraftEditor(VideoStickerActivity.this, draft);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter2(this);
        stickerList.setAdapter(stickerAdapter);

        // Loads the draft into the player with 1 as the second argument, the same value used when
        // the sticker list changes or the editor is cancelled.
        videoPlayer.setDidianDraftModel(draft, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);

        playButton.setOnClickListener(playClickListener);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Once the player is prepared, the bar, the timeline and the total-time label are sized
        // from its duration and any selection is cleared. For example, a duration of 90000 gives a
        // bar ranging from 0 to 90000 that starts at 0.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                if (null == seekBar) {
                    return;
                }

                int duration = videoPlayer.getDuration();
                seekBar.setMax(duration);
                seekBar.setProgress(0);

                timeView.setDuration(duration, 0, 0);
                timeView.setBlocks(draft.getValidStickerList());

                totalTimeText.setText(TimeFormatter.formatShortTime(duration));

                resetStickerSelection(-1);
            }
        });

        // With no sticker list, or no valid stickers, the empty tip is shown and the strip is left
        // unfilled.
        if (null == draft.sticker || draft.getValidStickerList().size() == 0) {
            showTip();
        } else {
            stickerAdapter.setStickers(draft.getValidStickerList());
        }

        stickerAdapter.setListener(new StickerAdapter2.StickerListener() {
            @Override
            public void onStickersChanged(int affectedPos, List<VideoStickerDraftModel> backAll) {
                if (null == backAll || backAll.size() == 0) {
                    showTip();
                }

                timeView.setBlocks(backAll);
                resetStickerSelection(-1);

                draft.sticker = backAll;
                videoPlayer.setDidianDraftModel(draft, 1);
            }

            @Override
            public void onStickerSelected(int pos, VideoStickerDraftModel sticker) {
                resetStickerSelection(pos);

                pausePlayback();
                videoPlayer.seekToPosition(Integer.valueOf(sticker.start));
            }

            @Override
            public void onStickerEdit(int pos, VideoStickerDraftModel sticker) {
                VideoStickerDraftModel currentSticker = stickerAdapter.getSelectedSticker();
                Intent intent = new Intent(VideoStickerActivity.this, VideoStickerEditActivity.class);
                intent.putExtra("draftData", stickerProvider.getDraftModel());
                if (null != currentSticker) {
                    intent.putExtra("VideoStickerDraftModel", currentSticker);
                    intent.putExtra("start", Integer.valueOf(currentSticker.start));
                    intent.putExtra("end", Integer.valueOf(currentSticker.end));
                }

                startActivityForResult(intent, 1002);
            }

        });
    }

    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when playback is already stopped, so callers such as onPause can invoke it
     * unconditionally.
     */
    public void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
            playButton.setBackgroundResource(R.drawable.om_btn_play_green);
        }
    }

    /**
     * Stops any running playback before restarting from the given position; the selection reset
     * hides the bar, so the bar is made visible again afterwards.
     */
    public void playFrom(int from) {
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        }

        videoPlayer.startPlayback(from);
        playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
        resetStickerSelection(-1);
        seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 comes back from the chooser; on success the editor opens with the chosen
        // sticker, the current bar position as start and the current draft, under request 1002.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, VideoStickerEditActivity.class);
                intent.putExtra("start", seekBar.getProgress());
                intent.putExtra("draftData", stickerProvider.getDraftModel());
                intent.putExtra("selectStickerModel", data.getSerializableExtra("data"));
                startActivityForResult(intent, 1002);
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor returns its draft under "draft_data"; only its sticker list is copied
                // into the provider's draft, and the strip, timeline and tip are then refreshed
                // from it.
                DidianDraftModel newDraft = (DidianDraftModel) data.getSerializableExtra("draft_data");
                stickerProvider.getDraftModel().sticker = newDraft.sticker;
                stickerAdapter.setStickers(stickerProvider.getDraftModel().getValidStickerList());
                timeView.setBlocks(newDraft.getValidStickerList());
                resetStickerSelection(-1);
                hideTip();
                // Takes the last valid sticker, so the returned draft must hold at least one; that
                // sticker's start becomes the player's second argument here instead of 1.
                VideoStickerDraftModel sticker = newDraft.getValidStickerList().get(newDraft.getValidStickerList().size() - 1);
                videoPlayer.setDidianDraftModel(newDraft, Integer.valueOf(sticker.start));

                // The selection was cleared just above, so after the one-second delay the seek
                // happens only if the user has selected a sticker in the meantime.
                Handler childHandler = new Handler();
                childHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == stickerAdapter.getSelectedSticker()) {
                            return;
                        }

                        videoPlayer.seekToPosition(Integer.valueOf(stickerAdapter.getSelectedSticker().start));
                    }
                }, 1000);

            } else {
                // On cancel the selection is cleared and the player is reloaded from the
                // provider's draft, which this branch leaves untouched.
                resetStickerSelection(-1);
                videoPlayer.setDidianDraftModel(stickerProvider.getDraftModel(), 1);
            }
        }
    }

    /**
     * Shared by many paths: shows the timeline, marks the same index in the timeline and the strip
     * (-1 for none) and hides the seek bar; callers that need the bar show it afterwards.
     */
    public void resetStickerSelection(int affectedPos) {
        timeView.setHidden(false);

        timeView.setSelectedIndex(affectedPos);
        stickerAdapter.setSelectedPosition(affectedPos);
        seekBar.setVisibility(View.INVISIBLE);
    }

    public void showSeekBar() {
        resetStickerSelection(-1);
        seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }
}
