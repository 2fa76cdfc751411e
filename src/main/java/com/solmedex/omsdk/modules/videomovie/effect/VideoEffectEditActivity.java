/*
 * Lets the user pick the time span of one video effect on a draft. The draft, a start, an optional
 * end and the chosen effect model arrive as intent extras. Once the player is prepared, it
 * previews that effect over the whole clip and the seek bar learns the duration. The play button
 * switches between a start listener, which plays from the start handle with the end handle hidden,
 * and an end listener, which fixes the end and enforces a minimum span. The shared selectingStart
 * flag decides on each progress tick whether the end handle shows. Done writes the span into the
 * draft and returns the draft as the result.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.VideoEffectTimeView;
import com.solmedex.omsdk.views.VideoTimeSetSeekBar;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.effect.VideoEffectMeta;

public class VideoEffectEditActivity extends BaseVideoActivity implements EditHost {
    TextView totalTimeText;
    VideoEffectTimeView effectTimeView;
    TextView timeText;
    LinearLayout tipLayout;
    Button playButton;
    TextView startEndTips;
    TextView stickerTimeText;
    VideoTimeSetSeekBar timeSetSeekBar;
    /**
     * Built in initView from the incoming draft; saveEffect reads and changes its effects list.
     */
    private DraftHolder draftHolder;

    private void initViews() {
        totalTimeText    = (TextView) findViewById(R.id.tv_total_time);
        effectTimeView     = (VideoEffectTimeView) findViewById(R.id.staus_bar);
        timeSetSeekBar   = (VideoTimeSetSeekBar) findViewById(R.id.vtss_bar);
        timeText         = (TextView) findViewById(R.id.tv_time);
        tipLayout        = (LinearLayout) findViewById(R.id.ll_point_tip);
        playButton       = (Button) findViewById(R.id.btn_play_stop);
        startEndTips     = (TextView) findViewById(R.id.tv_tips_start_end);
        // videoPlayer is not declared in this class, so it is a field inherited from
        // BaseVideoActivity.
        videoPlayer           = (YyPlayer) findViewById(R.id.yy_player);
        stickerTimeText  = (TextView) findViewById(R.id.tv_sticker_time);
    }

    private void bindClickListeners() {
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_effect_edit;
    }

    // Shortest effect span in milliseconds
    private int minDuration = 1000;

    @Override
    public void initView() {
        initViews();
        bindClickListeners();
        final DidianDraftModel draftModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        // start defaults to 1 when the extra is missing. end defaults to 0, which the rest of the
        // method reads as no end chosen yet.
        final int start = Integer.valueOf(getIntent().getIntExtra("start", 1));
        final int end = Integer.valueOf(getIntent().getIntExtra("end", 0));
        // Must be non-null, because the prepare callback reads its mEVideoEffect.
        final VideoEffectDraftModel selectModel = (VideoEffectDraftModel) getIntent().getSerializableExtra("selectModel");
        draftHolder = new DraftHolderImpl(this, draftModel);
        videoPlayer.setIsPauseAfterDraw(true);
        videoPlayer.setDidianDraftModel(draftModel, start);
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                int duration = videoPlayer.getDuration();
                // The preview applies the effect from 0 to the full duration, not just over the
                // chosen span.
                videoPlayer.playSingleEffect(new VideoEffectMeta(0, duration, selectModel.mEVideoEffect));
                timeSetSeekBar.setDuration(duration);
                // With end 0 the cursor runs from start to the clip end, e.g. start 1 on a 20000
                // ms clip gives 1 to 20000.
                timeSetSeekBar.setCusor(start, end != 0 ? end : duration);
                effectTimeView.setDuration(duration);
                totalTimeText.setText("视频时长 " + TimeFormatter.formatTime(duration));
            }
        });
        videoPlayer.seekToPosition(start);
        videoPlayer.setOnYyPlayerListener(playerListener);
        timeSetSeekBar.setActivity(this);
        timeSetSeekBar.setOnVideoTimeSetSeekBarCallBack(seekBarListener);
        initExtras();
        // A passed-in end means an existing span is being edited, so the screen opens in the
        // finished state with the end handle and done shown.
        if(end != 0) {
            selectingStart = false;
            timeSetSeekBar.setRightSeekBarVisiable();
            timeSetSeekBar.setCusor(start, end);
            findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
        }
        playButton.setOnClickListener(startClickListener);
        // The draft's effect blocks are drawn with no block selected.
        if (draftModel.effects != null) {
            effectTimeView.setBlocks(draftModel.effects);
            effectTimeView.setSelectedIndex(-1);
        }
        // The loading dialog covers a fixed 1500 ms delay, after which playback is stopped and the
        // dialog dismissed.
        LoadingDialogManager.getInstance().show(this, "加载中");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.finishPlayback();
                }
                LoadingDialogManager.getInstance().dismiss();
            }
        }, 1500);
    }

    private void initExtras() {

    }

    private void pausePlayer() {
        // Stops only a playing player, so calling it while stopped has no effect.
        if(videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
        }
    }
    /**
     * Unlike seekToPosition, this stops and then restarts playback, so the player keeps playing
     * from the new position.
     */
    private void seekTo(final int progress) {
        pausePlayer();
        videoPlayer.startPlayback(progress);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_done) {
                saveEffect();
            } else if (id == R.id.lly_exit) {
                finish();
            }
        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            timeSetSeekBar.setPlaySeekBarVisable(false);
        }

        @Override
        public void onProgress(long playTime) {
            LogUtil.d("=====onPlaying");
            // Position relative to the start handle, e.g. playTime 5200 with start 3000 gives
            // 2200, shown as the sticker time. Ticks before the start handle are ignored entirely.
            int progress = Integer.valueOf(playTime + "") - timeSetSeekBar.getStartProgress();
            if(progress < 0) {
                return;
            }
            timeSetSeekBar.setPlayProgress(Integer.valueOf(playTime + ""));
            stickerTimeText.setText(TimeFormatter.formatTime(progress));
            // While the end handle is shown, playback stops once the play position reaches
            // getEndProgress().
            if(timeSetSeekBar.getRightSeekBarVisiable() == View.VISIBLE &&  Integer.valueOf(playTime + "") >= timeSetSeekBar.getEndProgress()) {
                pausePlayer();
                timeSetSeekBar.setPlaySeekBarVisable(false);
            }
            // While a span is being recorded, the end handle stays hidden; otherwise it is shown.
            // This is re-applied on every tick.
            if (selectingStart) {
                timeSetSeekBar.setRightSeekBarUnVisiable();
            } else {
                timeSetSeekBar.setRightSeekBarVisiable();
            }
        }

        @Override
        public void onPlayComplete() {
            LogUtil.d("=====playComplete");
            // If playback reaches the clip end during recording, the end handle is still hidden,
            // so the end click runs to close the span at the current play position.
            selectingStart = false;
            if (timeSetSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                endClickListener.onClick(null);
            }
        }
    };

    /**
     * Begins recording a span. It replays from the start handle, hides done, and rebinds the
     * button to endClickListener.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            seekTo(timeSetSeekBar.getStartProgress());
            timeSetSeekBar.setRightSeekBarUnVisiable();
            timeSetSeekBar.setPlaySeekBarVisable(true);
            startEndTips.setText("点击结束");
            findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            playButton.setBackgroundResource(R.drawable.om_btn_end_red);
            playButton.setOnClickListener(endClickListener);
            selectingStart = true;
        }
    };

    private View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a hidden end handle means recording was in progress, so the end is taken from
            // the playing position. An already visible end is kept.
            if(timeSetSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                timeSetSeekBar.setCusor(timeSetSeekBar.getStartProgress(), timeSetSeekBar.getPlayingProgress());
            }
            timeSetSeekBar.setRightSeekBarVisiable();
            startEndTips.setText("点击开始");
            if (hasValidRegion()) {
                findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            }
            videoPlayer.setSubtitleVisiable(false);
            playButton.setBackgroundResource(R.drawable.om_btn_start_green);
            pausePlayer();
            playButton.setOnClickListener(startClickListener);
            timeSetSeekBar.dismissPopup();
            selectingStart = false;
            // Stretch a too short selection to the minimum span
            if(timeSetSeekBar.getSelectedRange() < minDuration) {
                int start = timeSetSeekBar.getStartProgress();
                int end = timeSetSeekBar.getStartProgress() + minDuration;
                if(end > videoPlayer.getDuration()) {
                    end = timeSetSeekBar.getEndProgress();
                    start = end - minDuration;
                }
                timeSetSeekBar.setCusor(start, end);
                stickerTimeText.setText(TimeFormatter.formatTime(minDuration));
            }
        }
    };

    /**
     * true while recording, from the start click until the end click, playback completion, or an
     * incoming end in initView.
     */
    private boolean selectingStart = true;

    private VideoTimeSetSeekBar.SeekBarCallBack seekBarListener = new VideoTimeSetSeekBar.SeekBarCallBack() {

        @Override
        public void onStartProgress(int progress, SeekBar seekBar) {
            // Dragging only moves the frame; playback is paused and not restarted.
            pausePlayer();
            videoPlayer.seekToPosition(progress);
        }

        @Override
        public void onStartChanged(int progress) {
            timeSetSeekBar.setPlaySeekBarVisable(true);
            // With a span already fixed, releasing the start handle replays from it. Otherwise it
            // acts like pressing play and starts recording.
            if(timeSetSeekBar.getRightSeekBarVisiable() == View.VISIBLE) {
                seekTo(progress);
            } else {
                startClickListener.onClick(null);
            }
        }

        @Override
        public void onEndProgress(int progress, SeekBar seekBar) {
            pausePlayer();
            videoPlayer.seekToPosition(progress);
        }

        @Override
        public void onEndChanged(int progress) {
            // Preview the three seconds before the new end
            progress = progress - 3000;
            // E.g. an end of 10000 plays from 7000, while an end of 1500 clamps to 0.
            if(progress < 0) {
                progress = 0;
            }
            seekTo(progress);
            timeSetSeekBar.setPlaySeekBarVisable(true);
        }
    };

    public boolean hasValidRegion() {
        // region[0] is the span start and region[1] its end, as saveEffect also reads them. Done
        // shows only for spans over 50 ms.
        int[] region = timeSetSeekBar.getTimeRegion();
        return region[1] - region[0] > 50;
    }

    @Override
    protected void onPause() {
        // Leaving while playing is treated as an end press, so the span is closed and the player
        // paused before the activity pauses.
        if(videoPlayer.isPlaying()) {
            endClickListener.onClick(null);
        }
        super.onPause();
    }

    public void saveEffect() {
        int[] region = timeSetSeekBar.getTimeRegion();
        // Spans under 1000 ms raise a toast and leave the screen open without saving.
        if(region[1] - region[0] < 1000) {
            ToastUtils.showShortToast(this, "特效时长不能小于1s");
            return;
        }
        VideoEffectDraftModel selectModel = (VideoEffectDraftModel) getIntent().getSerializableExtra("selectModel");
        // Start and end are stored on the model as decimal strings.
        selectModel.start = region[0] + "";
        selectModel.end = region[1] + "";
        boolean found = false;
        // The draft's effects list must be non-null here. The first effect whose id matches,
        // ignoring case, is updated in place; with no match, selectModel is appended.
        for (VideoEffectDraftModel model : draftHolder.getDraft().effects) {
            // model.id must be non-null, since equalsIgnoreCase is called on it.
            if (model.id.equalsIgnoreCase(selectModel.id)) {
                model.start = selectModel.start;
                model.end = selectModel.end;
                model.belong(draftHolder.getDraft());

                found = true;
                break;
            }
        }
        if (found == false) {
            selectModel.belong(draftHolder.getDraft());
            draftHolder.getDraft().effects.add(selectModel);
        }

        Intent i = new Intent();
        // The result uses the key draft_data, not the draftData key read in initView.
        i.putExtra("draft_data", draftHolder.getDraft());
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
