/*
 * Lets the user choose when one subtitle appears and disappears on a video, place it on screen,
 * and return the edited subtitle draft to the caller. initView reads the project draft and the
 * subtitle draft from the intent. It places the subtitle as a movable text effect and removes the
 * edited entry from the project's subtitle list before handing that draft to the player. Once the
 * player is prepared, setupTimeRange configures the range seek bar. The play/stop button switches
 * between startClickListener and endClickListener, which record the range start when playback
 * begins and the end where it is stopped, with isRangeStart marking the recording phase. Tapping
 * the subtitle opens a font editor whose result rebuilds the movable, and done packs the range,
 * text, color, transform and style into a new draft returned with RESULT_OK.
 */
package com.solmedex.omsdk.modules.videomovie.subtitle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.VideoSubtitleTimeView;
import com.solmedex.omsdk.views.VideoTimeSetSeekBar;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineUtils;

import java.util.List;

public class VideoSubtitleTimeSetActivity extends BaseVideoActivity {

    /**
     * View references filled by initViews; they stay null until initView has called it.
     */
    LinearLayout pointTipLayout;
    TextView timeText;
    VideoSubtitleTimeView subtitleTimeView;
    VideoTimeSetSeekBar timeSetSeekBar;
    TextView startEndTipText;
    TextView totalTimeText;
    Button playStopButton;
    MovableView subtitleMovableView;
    TextView subtitleDurationText;
    /**
     * Draft of the subtitle being edited; replaced by the font editor's result and used on done as
     * the source of id, color, style and typeface.
     */
    private VideoSubtitleDraftModel subtitleDraft;
    /**
     * Movable whose text, angle, scale and center are written into the result on done; set when
     * the effect is built, when it is tapped and after the editor returns.
     */
    private Movable mCurrentMovable;
    /**
     * Project draft from the intent; it loses the edited subtitle in initView and is then passed
     * to the player and to the font editor.
     */
    private DidianDraftModel didianDraft;
    /**
     * True while a range is being recorded (start pressed, end not yet fixed); onProgress uses it
     * to hide or show the right handle. Cleared by setupTimeRange when an end extra is given, by
     * onPlayComplete and by endClickListener.
     */
    private boolean isRangeStart = true;
    /**
     * Minimum subtitle length in milliseconds; endClickListener widens any shorter range to
     * exactly this length.
     */
    private int defaultSubtitleDuration = 1000;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_subtitle_time_set;
    }

    /**
     * Must run before anything touches the view fields, which initView ensures by calling it
     * first.
     */
    private void initViews() {
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        subtitleTimeView =  findViewById(R.id.staus_bar);
        timeSetSeekBar =  findViewById(R.id.vtss_bar);
        playStopButton =  findViewById(R.id.btn_play_stop);
        startEndTipText =  findViewById(R.id.tv_tips_start_end);
        timeText = findViewById(R.id.tv_time);
        pointTipLayout =  findViewById(R.id.ll_point_tip);
        totalTimeText =  findViewById(R.id.tv_total_time);
        subtitleMovableView = findViewById(R.id.fl_subtitle);
        subtitleDurationText = findViewById(R.id.tv_subtitle_duration);
    }

    /**
     * All four views share viewClickListener, which dispatches on the clicked view's id.
     */
    private void bindClickListeners() {
        findViewById(R.id.view_bg).setOnClickListener(viewClickListener);
        findViewById(R.id.lly_exit).setOnClickListener(viewClickListener);
        findViewById(R.id.tv_done).setOnClickListener(viewClickListener);
        findViewById(R.id.iv_guide).setOnClickListener(viewClickListener);
    }

    @Override
    public void initView() {
        initViews();
        bindClickListeners();
        didianDraft = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        subtitleDraft = (VideoSubtitleDraftModel) getIntent().getSerializableExtra("editModel");

        // A movable is only placed when the draft has text; with empty text mCurrentMovable stays
        // null.
        String text = subtitleDraft.text;
        if (!StringUtils.isEmpty(text)) {
            TextEffect textEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(subtitleDraft.subtitleStyle));
            textEffect.init(text, TextEffect.DEFAULT_TEXT_SIZE, getApplicationContext());

            float scale = subtitleDraft.scale;
            float rotation = subtitleDraft.rotation;
            if (subtitleDraft.subtitleTypeface != null) {
                textEffect.setTypeFace(subtitleDraft.subtitleTypeface.getPath());
            }
            LogUtil.e("SubtitleStyle", "VideoSubtitleTimeSetActivityaddMovable init() textEffect:" + textEffect);
            // Without a stored center the effect is added with a null position and done stays
            // hidden. With one, done is shown only when the draft already has both start and end,
            // as when a timed subtitle is re-edited.
            if (subtitleDraft.midPointF == null) {
                subtitleMovableView.addMovable(textEffect, scale, rotation, null, false);
                findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            } else {
                // midPointF is stored as "x,y", the format written in onMovableClicked and on
                // done; "120.5,300.0" gives x 120.5 and y 300.0.
                float x = Float.valueOf(subtitleDraft.midPointF.split(",")[0]);
                float y = Float.valueOf(subtitleDraft.midPointF.split(",")[1]);
                LogUtil.e("VideoSubtitle1", "VideoSubtitleTimeSetActivityoriginal location x:" + x + ",y:" + y + ";scale:" + scale + ";rotation:" + rotation + ";text:" + subtitleDraft.text);
                subtitleMovableView.addMovable(textEffect, scale, rotation, new PointF(x, y), false);
                if (subtitleDraft.start != null && subtitleDraft.end != null) {
                    findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
                }
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // color must be in a form such as "#FFFFFF".
            textEffect.setTextColor(Color.parseColor(subtitleDraft.color));
            mCurrentMovable = textEffect;
        }

        // filter out current edit subtitle draft

        if (subtitleDraft != null && !StringUtils.isEmpty(subtitleDraft.id)) {
            // Finds the first entry whose id matches ignoring case and removes it; -1 means no
            // match and the list stays unchanged. Only one entry is removed even if ids repeat.
            int filterSubtitleDraftIndex = -1;
            for (int i = 0; i < didianDraft.subtitle.size(); ++i) {
                if (subtitleDraft.id.equalsIgnoreCase(didianDraft.subtitle.get(i).id)) {
                    filterSubtitleDraftIndex = i;
                    break;
                }
            }
            if (filterSubtitleDraftIndex != -1) {
                didianDraft.subtitle.remove(filterSubtitleDraftIndex);
            }
        }

        // The player receives the draft without the edited subtitle; setupTimeRange passes it
        // again once the duration is known.
        videoPlayer.setDidianDraftModel(didianDraft, 1);

        // The duration is only available after preparation, so the seek bar is set up from this
        // callback.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                setupTimeRange(videoPlayer.getDuration());
            }
        });
        videoPlayer.setOnYyPlayerListener(playerListener);

        subtitleMovableView.setOnMovableOperationListener(new MovableView.OnMovableOperationListener() {
            @Override
            public void onClickNothing() {
            }

            @Override
            public void onMovableClicked(Movable movable) {
                // Ends any recording through endClickListener first, so the range end is fixed
                // before the editor opens.
                if (videoPlayer.isPlaying()) {
                    endClickListener.onClick(null);
                }
                mCurrentMovable = movable;
                Intent intent = new Intent(VideoSubtitleTimeSetActivity.this, VideoFontEditActivity.class);
                String editText = "";
                if (subtitleMovableView.getCurrentMovable() instanceof TextEffect) {
                    editText = ((TextEffect) subtitleMovableView.getCurrentMovable()).getText();
                }
                // This literal is compared ignoring case and reset to empty, so the editor field
                // opens blank instead of showing it.
                if (editText.equalsIgnoreCase("请输入字幕")) {
                    editText = "";
                }
                // Angle, scale and center are copied into subtitleDraft so the editor, and the
                // effect rebuilt in onActivityResult, keep the current on-screen transform.
                subtitleDraft.rotation = subtitleMovableView.getCurrentMovable().getCurrentAngle();
                subtitleDraft.scale = subtitleMovableView.getCurrentMovable().getCurrentScale();
                PointF midPointF = subtitleMovableView.getCurrentMovable().getMappedCenterPoint();
                LogUtil.e("VideoSubtitleTimeSetActivitylocation x:" + midPointF.x + ",y:" + midPointF.y + ",rotation:" + subtitleDraft.rotation);
                subtitleDraft.midPointF = midPointF.x + "," + midPointF.y;
                intent.putExtra("editModel", subtitleDraft);
                intent.putExtra("draftData", didianDraft);
                // Request code 20111 is the one onActivityResult handles.
                startActivityForResult(intent, 20111);
                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableClicked");
            }

            @Override
            public void onMovableClickedActionDown(Movable movable) {

            }

            @Override
            public void onMovableEdit(Movable movable) {

            }

            @Override
            public void onMovableDeleted(Movable movable) {
                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableDeleted");
            }

            @Override
            public void onMovableDragFinished(Movable movable) {
                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableDragFinished");
            }

            @Override
            public void onMovableZoomFinished(Movable movable) {
                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableZoomFinished");
            }

            @Override
            public void onMovableRotate90(Movable movable) {

            }

            @Override
            public void onMovableFlipped(Movable movable) {
                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableFlipped");
            }

            @Override
            public void onMovableDoubleTapped(Movable movable) {

                LogUtil.d("VideoSubtitleTimeSetActivitysetOnMovableOperationListener:::::onMovableDoubleTapped");
            }
        });

        // The loading dialog stays up for 1500 ms; after that, playback is ended with
        // finishPlayback and the dialog is dismissed.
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

    /**
     * Calls finishPlayback only while playing, so callers can use it unconditionally.
     */
    private void pausePlayback() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
        }
    }

    /**
     * Restarts playback at begin milliseconds instead of seeking in place, then replays the
     * current text effect's animation so it starts again with the video.
     */
    private void seekPlayback(int begin) {
        pausePlayback();
        videoPlayer.startPlayback(begin);

        Movable movable = subtitleMovableView.getCurrentMovable();
        if (movable != null && movable instanceof TextEffect) {
            TextEffect effect = (TextEffect) movable;
            effect.animateText(effect.getText());
        }
    }

    private void setupTimeRange(int duration) {
        // duration is in milliseconds, as reported by the player.
        totalTimeText.setText("视频时长 " + TimeFormatter.formatMinSecCentis(duration));

        videoPlayer.setDidianDraftModel(didianDraft, 1);

        timeSetSeekBar.setDuration(duration);

        // "start" and "end" are milliseconds and default to 0; Integer.valueOf only boxes the int,
        // so the value is unchanged.
        int start = Integer.valueOf(getIntent().getIntExtra("start", 0));
        int end = Integer.valueOf(getIntent().getIntExtra("end", 0));
        // Other subtitles' ranges, drawn below as blocks when the extra is present.
        List musics = (List) getIntent().getSerializableExtra("hasSetSubtitle");

        noOp();

        // A nonzero end means an existing range: the handles are set to start..end, the right
        // handle is shown and recording is off. Otherwise the cursor spans start to the end of the
        // video, e.g. 0..20000 for a 20 s video with no extras.
        if (end != 0) {
            isRangeStart = false;
            timeSetSeekBar.setRightSeekBarVisiable();
            timeSetSeekBar.setCusor(start, end);
        } else {
            timeSetSeekBar.setCusor(start, duration);
        }

        timeSetSeekBar.setOnVideoTimeSetSeekBarCallBack(seekBarCallback);

        playStopButton.setOnClickListener(startClickListener);

        subtitleTimeView.setDuration(duration);

        timeSetSeekBar.setActivity(this);

        if (musics != null) {
            // Index -1 leaves every block unselected.
            subtitleTimeView.setBlocks(musics);
            subtitleTimeView.setSelectedIndex(-1);
        }

        // The guide hint appears until hideGuideHint stores this preference, so only on visits
        // before it has been dismissed.
        if (StringUtils.isEmpty(SpUtils.readData(this, "guide", "video_subtitle_edit"))) {
            showGuideHint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 20111 is handled. The editor's "data" extra replaces
        // subtitleDraft, and the effect is rebuilt from scratch from its text, style, scale,
        // rotation, center and color. midPointF is set because onMovableClicked always writes it
        // before launching, and subtitleStyle must be non-null because its name is logged.
        if (resultCode == RESULT_OK) {// 确认
            if (requestCode == 20111) {
                // 返回更新数据
                subtitleDraft = (VideoSubtitleDraftModel) data.getSerializableExtra("data");
                subtitleMovableView.removeAllMovables();
                LogUtil.e("SubtitleStyle", "VideoSubtitleTimeSetActivityonActivityResult mCurVideoSubtitleDraftModel.subtitleStyle:" + subtitleDraft.subtitleStyle.getName());
                TextEffect effect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(subtitleDraft.subtitleStyle));
                effect.init(subtitleDraft.text, TextEffect.DEFAULT_TEXT_SIZE, getApplicationContext());

                float scale = subtitleDraft.scale;
                float rotation = subtitleDraft.rotation;
                float x = Float.valueOf(subtitleDraft.midPointF.split(",")[0]);
                float y = Float.valueOf(subtitleDraft.midPointF.split(",")[1]);
                LogUtil.e("original location x:" + x + ",y:" + y + ";scale:" + scale + ";rotation:" + rotation + ";text:" + subtitleDraft.text);
                LogUtil.e("SubtitleStyle", "VideoSubtitleTimeSetActivityaddMovable onActivityResult() textEffect:" + effect);
                subtitleMovableView.addMovable(effect, scale, rotation, new PointF(x, y), true);
                // The cast relies on the effect just added being the view's current movable.
                TextEffect movable = (TextEffect) subtitleMovableView.getCurrentMovable();
                movable.setTextColor(Color.parseColor(subtitleDraft.color));
                mCurrentMovable = subtitleMovableView.getCurrentMovable();
            }
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.tv_done) {
                Intent data = new Intent();
                // getTimeRegion gives [start, end] in milliseconds; a range under 1000 ms shows a
                // toast and keeps the screen open, so 2000..2800 (800 ms) is rejected.
                int[] times = timeSetSeekBar.getTimeRegion();
                if ((times[1] - times[0]) < 1000) {
                    ToastUtils.showShortToast(VideoSubtitleTimeSetActivity.this, "字幕时长过小");
                    return;
                }
                // This local shadows the field. The fresh draft copies only the id (when
                // non-empty), color, style and typeface from the field; other fields of the old
                // draft are not carried over.
                VideoSubtitleDraftModel subtitleDraft = new VideoSubtitleDraftModel();
                String text = "";
                if (mCurrentMovable instanceof TextEffect) {
                    // Text is trimmed; it stays empty if the current movable is not a TextEffect.
                    text = ((TextEffect) mCurrentMovable).getText().trim();
                }
                if (VideoSubtitleTimeSetActivity.this.subtitleDraft != null && !StringUtils.isEmpty(VideoSubtitleTimeSetActivity.this.subtitleDraft.id)) {
                    subtitleDraft.id = VideoSubtitleTimeSetActivity.this.subtitleDraft.id;
                }
                // Start and end are stored as decimal strings, e.g. "2000".
                subtitleDraft.start = times[0] + "";
                subtitleDraft.end = times[1] + "";
                subtitleDraft.text = text;
                subtitleDraft.color = VideoSubtitleTimeSetActivity.this.subtitleDraft.color;
                subtitleDraft.rotation = mCurrentMovable.getCurrentAngle();
                subtitleDraft.scale = mCurrentMovable.getCurrentScale();
                PointF midPointF = mCurrentMovable.getMappedCenterPoint();
                LogUtil.e("VideoSubtitle1", "VideoSubtitleTimeSetActivityonDone location x:" + midPointF.x + ",y:" + midPointF.y + ",rotation:" + subtitleDraft.rotation + ", scale:" + subtitleDraft.scale);
                subtitleDraft.midPointF = midPointF.x + "," + midPointF.y;
                subtitleDraft.subtitleStyle = VideoSubtitleTimeSetActivity.this.subtitleDraft.subtitleStyle;
                subtitleDraft.subtitleTypeface = VideoSubtitleTimeSetActivity.this.subtitleDraft.subtitleTypeface;

                data.putExtra("data", subtitleDraft);
                setResult(RESULT_OK, data);
                finish();
            } else if (id == R.id.view_bg) {
                hideGuideHint();
            } else if (id == R.id.iv_guide) {
                showGuideHint();
            }

        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("VideoSubtitleTimeSetActivity=====onStart");
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("VideoSubtitleTimeSetActivity=====onStop");
            timeSetSeekBar.setPlaySeekBarVisable(false);
        }

        // progress is the playback position in milliseconds. Ticks before the left handle are
        // ignored. Otherwise the elapsed time since the handle is shown; start 5000 and progress
        // 7250 display 2250 ms.
        @Override
        public void onProgress(long progress) {
            LogUtil.d("VideoSubtitleTimeSetActivity=====onPlaying");
            // The string round trip turns the long into an int; Integer.valueOf throws
            // NumberFormatException for values above Integer.MAX_VALUE.
            int milliseconds = Integer.valueOf("" + progress);
            int progressMsec = milliseconds - timeSetSeekBar.getStartProgress();
            if (progressMsec < 0) {
                return;
            }
            timeSetSeekBar.setPlayProgress(Integer.valueOf("" + progress));
            subtitleDurationText.setText(TimeFormatter.formatMinSecCentis(progressMsec));
            // With the right handle visible the range is fixed, so playback stops once it reaches
            // the end handle.
            if (timeSetSeekBar.getRightSeekBarVisiable() == View.VISIBLE) {
                if (milliseconds >= timeSetSeekBar.getEndProgress()) {
                    pausePlayback();
                    timeSetSeekBar.setPlaySeekBarVisable(false);
                }
            }
            // Keeps the right handle's visibility in step with the recording phase on every tick.
            if (isRangeStart) {
                timeSetSeekBar.setRightSeekBarUnVisiable();
            } else {
                timeSetSeekBar.setRightSeekBarVisiable();
            }
        }

        // Reaching the end of the video while recording closes the range through endClickListener,
        // taking the playing position as the end. If the right handle is already visible, the
        // range is kept.
        @Override
        public void onPlayComplete() {
            LogUtil.d("VideoSubtitleTimeSetActivity=====playComplete");
            isRangeStart = false;
            if (timeSetSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                endClickListener.onClick(null);
            }
        }
    };

    private VideoTimeSetSeekBar.SeekBarCallBack seekBarCallback = new VideoTimeSetSeekBar.SeekBarCallBack() {
        @Override
        public void onStartChanged(int progress) {

            timeSetSeekBar.setPlaySeekBarVisable(true);

            if (timeSetSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                startClickListener.onClick(null);
            } else {
                seekPlayback(progress);
            }
        }

        @Override
        public void onEndChanged(int progress) {
            // The preview begins 3000 ms before the new end, clamped at 0: an end at 8000 plays
            // from 5000, and an end at 2000 plays from 0.
            int videoPlayProgress = progress - 3000;
            if (videoPlayProgress < 0) {
                videoPlayProgress = 0;
            }
            seekPlayback(videoPlayProgress);
            timeSetSeekBar.setPlaySeekBarVisable(true);
        }

        // While a handle is dragged, playback stops and the player seeks so the frame under the
        // handle is shown.
        @Override
        public void onStartProgress(int progress, SeekBar seekbar) {
            pausePlayback();
            videoPlayer.seekToPosition(progress);
        }

        @Override
        public void onEndProgress(int progress, SeekBar seekBar) {
            pausePlayback();
            videoPlayer.seekToPosition(progress);
        }
    };

    /**
     * Starts recording: plays from the left handle, hides the right handle and done, and switches
     * the button's image and listener to the stop state.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            seekPlayback(timeSetSeekBar.getStartProgress());
            timeSetSeekBar.setRightSeekBarUnVisiable();
            timeSetSeekBar.setPlaySeekBarVisable(true);
            startEndTipText.setText("点击结束");
            findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            playStopButton.setBackgroundResource(R.drawable.om_btn_end_red);
            playStopButton.setOnClickListener(endClickListener);
            isRangeStart = true;
        }
    };

    private View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While still recording (right handle hidden), the end is taken from the current
            // playing position.
            if (timeSetSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                timeSetSeekBar.setCusor(timeSetSeekBar.getStartProgress(), timeSetSeekBar.getPlayingProgress());
            }
            timeSetSeekBar.setRightSeekBarVisiable();
            startEndTipText.setText("点击开始");
            videoPlayer.setSubtitleVisiable(false);
            playStopButton.setBackgroundResource(R.drawable.om_btn_start_green);
            pausePlayback();
            playStopButton.setOnClickListener(startClickListener);
            timeSetSeekBar.dismissPopup();

            isRangeStart = false;

            // A range under 1000 ms is widened to start + 1000. If that passes the video's end,
            // the range is instead moved back from the end handle: start 3000 and end 3400 become
            // 3000..4000. With a 10000 ms video, start 9500 and end handle 9800 become 8800..9800.
            int range = timeSetSeekBar.getSelectedRange();
            if (range < defaultSubtitleDuration) {
                int start = timeSetSeekBar.getStartProgress();
                int end = start + defaultSubtitleDuration;
                if (end > videoPlayer.getDuration()) {
                    end = timeSetSeekBar.getEndProgress();
                    start = end - defaultSubtitleDuration;
                }
                timeSetSeekBar.setCusor(start, end);
                subtitleDurationText.setText(TimeFormatter.formatMinSecCentis(defaultSubtitleDuration));
            }

            // Done becomes available because a range now exists.
            findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
        }
    };

    private void showGuideHint() {
        timeText.setText("滑动选择字幕起始");
        startEndTipText.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the flag that setupTimeRange checks, so the hint is not shown automatically again.
     */
    private void hideGuideHint() {
        startEndTipText.setVisibility(View.INVISIBLE);
        SpUtils.writeData(this, "guide", "video_subtitle_edit", "video_subtitle_edit");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Leaving the screen mid-playback closes the range as if stop were tapped, fixing the end
        // at the current position.
        if (videoPlayer.isPlaying()) {
            endClickListener.onClick(null);
        }
        super.onPause();
    }

    private void noOp() {

    }
}
