/*
 * Records a voice-over onto a video draft, either a new one or a re-take of an existing entry, and
 * returns the result to the caller with the extra "data". initView reads the draft and the
 * optional edited entry from the intent. It takes that entry out of the draft list, builds the
 * timeline presenter over what remains, and waits for the player to prepare before giving the seek
 * bar its record range. The record button flips between start and stop by swapping its click
 * listener, and seekBarListener callbacks move the screen between recording, stopped and audition
 * states. The voice radios set the tempoChange, pitchChange and rateChange fields, which both the
 * seek bar audition and the done handler read; done may run SoundStreamFileWriter on its own
 * thread and finishes only after writing ends.
 */
package com.solmedex.omsdk.modules.videomovie.voiceover.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smp.soundtouchandroid.SoundStreamFileWriter;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.modules.videomovie.voiceover.VoiceOverStateView;
import com.solmedex.omsdk.modules.videomovie.voiceover.VoiceOverTimeline;
import com.solmedex.omsdk.modules.videomovie.voiceover.VoiceOverTimelineImpl;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.views.VideoVoiceOverSeekBar;
import com.solmedex.omsdk.views.VideoVoiceOverTimeView;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.io.File;
import java.io.IOException;

public class VideoVoiceOverAddActivity extends BaseVideoActivity implements VoiceOverStateView {

    /**
     * Position of the edited entry in the draft's voiceOver list, or -1 when adding. Set in
     * initView and used on exit to put the copy back at the same position.
     */
    private int editIndex = -1;
    /**
     * Deep copy of the entry being edited, null when adding. Inside initView a local
     * DidianDraftModel with the same name shadows this field, so there draftModel means the whole
     * draft.
     */
    private VideoVoiceOverDraftModel draftModel;

    VideoVoiceOverTimeView statusBar;

    VideoVoiceOverSeekBar seekBar;

    LinearLayout recordLayout;
    ScrollView scrollView;
    ImageView deleteImage;

    RadioButton originalRadio;
    RadioButton girlRadio;
    RadioButton fatRadio;
    RadioButton childRadio;
    RadioButton uncleRadio;
    RadioButton netRadio;
    RadioButton fastRadio;
    RadioButton trickRadio;
    RadioGroup radioGroup;

    Button playStopButton;
    TextView startTimeText;
    TextView recordTimeView;
    LinearLayout timeTipLayout;
    TextView totalTimeView;
    Button testPlayButton;
    TextView tipsText;
    LinearLayout testPlayLayout;

    /**
     * Built in initView over the draft with the edited entry already removed. It answers the
     * overlap, free-time and gap queries and supplies the minimum duration.
     */
    private VoiceOverTimeline presenter;
    /**
     * Formatted video duration, set once the player is prepared; onRecordProgress appends it after
     * "/" in the progress text.
     */
    private String totalTimeText;

    /**
     * Fixed scratch path directly under sDraftVideoVoice. initView deletes any leftover file
     * there, and the writer fills it before it is copied over the recording.
     */
    private String changeVoicePath; //变声结果
    /**
     * Handles the exit, done and delete views that bindListeners attaches it to.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {
                if (draftModel != null) {
                    // initView removed the edited entry from the draft so overlap checks ignore
                    // it; leaving without saving puts the untouched deep copy back at its original
                    // index.
                    presenter.getDraft().voiceOver.add(editIndex, draftModel);
                }
                finish();
                seekBar.stopAudition();
                seekBar.stopRecordingAt();
                videoPlayer.release();
            } else if (id == R.id.tv_done) {
                // A take whose recorded time equals the minimum is rejected too; only a strictly
                // longer one passes.
                if (seekBar.getHasRecordTime() <= presenter.getDefaultDuration()) {
                    ToastUtils.showShortToast(VideoVoiceOverAddActivity.this, "旁白时长太短了");
                    return;
                }
                // When editing, the intent's model keeps its id, so overlapsOthers can recognise
                // the entry itself. A new model is used only when adding.
                VideoVoiceOverDraftModel dataModel = (VideoVoiceOverDraftModel) getIntent().getSerializableExtra("VideoVoiceOverDraftModel");
                if (dataModel == null) {
                    dataModel = new VideoVoiceOverDraftModel();
                }
                dataModel.url = seekBar.getVoiceOverUrl();
                // Cursors are stored as decimal strings; initView parses them back with
                // Integer.valueOf when this entry is edited again.
                dataModel.start = "" + seekBar.getStartCursor();
                dataModel.end = "" + seekBar.getEndCursor();
                if(presenter.overlapsOthers(dataModel.id, dataModel)) {
                    ToastUtils.showShortToast(VideoVoiceOverAddActivity.this, "视频旁白不能重叠");
                    return;
                }

                // Exact float comparison works because the original-voice radio assigns exactly
                // these literals; only that preset returns the file as recorded.
                if(tempoChange == 0.0f && pitchChange == 0.0f && rateChange == 1.0f) {
                    LogUtil.d("=======原声不处理");
                } else {
                    // Final alias so the anonymous writer listener below can capture the model.
                    final VideoVoiceOverDraftModel resultModel = dataModel;
                    SoundStreamFileWriter soundStreamFileWriter = null;
                    try {
                        // Reads the recording and writes the processed audio to the scratch path;
                        // the same three effect values are also passed to the setters below.
                        soundStreamFileWriter = new SoundStreamFileWriter(0, seekBar.getVoiceOverUrl(), changeVoicePath,tempoChange,pitchChange,rateChange);
                        soundStreamFileWriter.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                            @Override
                            public void onFinishedWriting(boolean b) {
                                LogUtil.d(" onFinishedWriting === " + b);
                                // On success the scratch file is copied over the recording, so the
                                // returned url now points at processed audio. On failure the
                                // untouched recording is still returned.
                                if (b) {
                                    File inputTempFile = new File(changeVoicePath);
                                    File outputFile = new File(seekBar.getVoiceOverUrl());
                                    FileUtils.copyFile(inputTempFile, outputFile);
                                }
                                // The recording is final only now, so the result is returned here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialogManager.getInstance().dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("data", resultModel);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onProgressChanged(int i, double v, long l) {
                                LogUtil.d(" onProgressChanged ===" + "track " + i + " currentPercentage " + v + " " + "position " + l);
                            }

                            @Override
                            public void onTrackEnd(int i) {
                                LogUtil.d(" onTrackEnd === " + i);
                            }


                            @Override
                            public void onExceptionThrown(String s) {
                                LogUtil.d(" onExceptionThrown === " + s);
                            }
                        });
                        // The writer is configured for a single channel.
                        soundStreamFileWriter.setChannels(1);
                        soundStreamFileWriter.setRateChange(rateChange);
                        soundStreamFileWriter.setTempoChange(tempoChange);
                        soundStreamFileWriter.setPitchSemi(pitchChange);
                        // Non-cancelable dialog; only the runnable posted from onFinishedWriting
                        // dismisses it.
                        LoadingDialogManager.getInstance().show(VideoVoiceOverAddActivity.this, "正在处理数据，请稍候...", false);
                        // The writer runs as a Runnable on a new thread; runOnUiThread in its
                        // callback moves dismissal and finishing back to the main thread.
                        Thread thread = new Thread(soundStreamFileWriter);
                        thread.start();
                        soundStreamFileWriter.start();
                        // Returning here skips the immediate result below; the writer callback
                        // sets the result instead.
                        return;
                    } catch (IOException e) {
                        // With no writer the recording is returned unchanged, as after a failed one.
                        e.printStackTrace();
                    }
                }
                // Reached for the original voice, or when creating the writer threw IOException.
                Intent intent = new Intent();
                intent.putExtra("data", dataModel);
                setResult(RESULT_OK, intent);
                finish();
            } else if (id == R.id.imgv_del) {
                if (seekBar.isAuditioning()) {
                    seekBar.stopAudition();
                }
                scrollView.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                tipsText.setText("开始录音");
                seekBar.setRecordRange(seekBar.getStartCursor(), 0, FilePathManager.sDraftVideoVoice + File.separator +
                        presenter.getDraft().didianID + File.separator + FileNameUtil.generateName() + ".mp3");
                recordTimeView.setVisibility(View.VISIBLE);
                testPlayLayout.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * These defaults equal the original-voice preset, which initViews checks, so an untouched
     * screen skips processing on done.
     */
    private float tempoChange = 0;//节奏
    private float pitchChange = 0;//音调
    private float rateChange = 1;//速率

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_voiceover_add;
    }

    /**
     * The original radio is checked before bindListeners attaches voiceCheckListener, so this
     * initial check does not trigger an audition.
     */
    private void initViews() {
        seekBar = findViewById(R.id.tssb_bar);
        videoPlayer = findViewById(R.id.yy_player);
        playStopButton = findViewById(R.id.btn_play_stop);
        startTimeText = findViewById(R.id.tv_time);
        timeTipLayout = findViewById(R.id.ll_point_tip);
        totalTimeView = findViewById(R.id.tv_total_time);
        recordTimeView = findViewById(R.id.tv_record_time);
        testPlayButton = findViewById(R.id.btn_test_play);
        testPlayLayout = findViewById(R.id.ll_test_play);
        tipsText = findViewById(R.id.tv_tips_start_end);
        statusBar = findViewById(R.id.staus_bar);
        recordLayout = findViewById(R.id.ll_record);
        scrollView = findViewById(R.id.sv_change);
        deleteImage = findViewById(R.id.imgv_del);

        originalRadio = findViewById(R.id.rbtn_original);
        girlRadio = findViewById(R.id.rbtn_girl);
        fatRadio = findViewById(R.id.rbtn_fat);
        childRadio = findViewById(R.id.rbtn_children);
        uncleRadio = findViewById(R.id.rbtn_uncle);
        netRadio = findViewById(R.id.rbtn_net_work);
        fastRadio = findViewById(R.id.rbtn_fast);
        trickRadio = findViewById(R.id.rbtn_tirck);
        radioGroup = findViewById(R.id.rg_change_voice);
        originalRadio.setChecked(true);
    }

    /**
     * Must run after initViews, because deleteImage and radioGroup are read from fields that
     * initViews fills.
     */
    private void bindListeners()
    {
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        deleteImage.setOnClickListener(clickListener);
        radioGroup.setOnCheckedChangeListener(voiceCheckListener);
    }

    @Override
    public void initView() {
        initViews();
        bindListeners();
        // Deleting a leftover scratch file means a later copy can only pick up output written
        // during this session.
        changeVoicePath = FilePathManager.sDraftVideoVoice+File.separator+"change_voice.mp3";
        File file = new File(changeVoicePath);
        if(file.exists()) {
            file.delete();
        }
        // The "draftData" extra is required: it is dereferenced below without a null check,
        // whereas the edited entry is optional.
        VideoVoiceOverDraftModel dataModel = (VideoVoiceOverDraftModel) getIntent().getSerializableExtra("VideoVoiceOverDraftModel");
        DidianDraftModel draftModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        if (dataModel != null) {
            // Case-insensitive id match; the first match wins and stops the search.
            for (int i = 0; i < draftModel.voiceOver.size(); i++) {
                if (draftModel.voiceOver.get(i).id.equalsIgnoreCase(dataModel.id)) {
                    editIndex = i;
                    break;
                }
            }
        }
        if (editIndex != -1) {
            // Copied before removal so that exit without saving can restore the entry untouched.
            // The removal keeps the entry's old range out of the overlap checks.
            this.draftModel = (VideoVoiceOverDraftModel) draftModel.voiceOver.get(editIndex).deepCopy();
            draftModel.voiceOver.remove(editIndex);
        }
        // The presenter sees the draft after removal, so the timeline holds only the other
        // voice-overs.
        presenter = new VoiceOverTimelineImpl(this, draftModel);
        // Generated once per screen; it is used for a fresh recording when no entry is being
        // edited.
        final String voiceOverPath = FilePathManager.sDraftVideoVoice + File.separator +
                draftModel.didianID + File.separator + FileNameUtil.generateName() + ".mp3";
        videoPlayer.setIsPauseAfterDraw(true);
        videoPlayer.setDidianDraftModel(draftModel, 1);
        // Everything that needs the video duration waits for this callback.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                if (seekBar == null) {
                    return;
                }
                int duration = videoPlayer.getDuration();
                // Starting cursor position from the caller, defaulting to 0.
                int start = Integer.valueOf(getIntent().getIntExtra("start", 0));
                totalTimeText = TimeFormatter.formatMinSecCentis(duration);
                seekBar.setVideoView(videoPlayer, duration, voiceOverPath);
                statusBar.setDuration(duration,0,duration);
                // The status bar is given the list after removal, so it shows only the other
                // voice-overs.
                statusBar.setVoiceOvers(draftModel.voiceOver);
                seekBar.setOnVideoVoiceOverSeekBarListener(seekBarListener);
                totalTimeView.setText(TimeFormatter.formatMinSecCentis(duration));
                seekBar.seekTo(start);

                // Editing restores the saved range and file and shows test play and done at once.
                // Adding starts a zero-length range at the start position.
                if (dataModel != null) {
                    seekBar.setRecordRange(Integer.valueOf(dataModel.start),
                            Integer.valueOf(dataModel.end),dataModel.url);
                    setTestPlayVisible(true);
                    tipsText.setText("重新录音");
                    findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
                } else {
                    tipsText.setText("开始录音");
                    seekBar.setRecordRange(start, 0, voiceOverPath);
                }
                seekBar.setOnVideoVoiceOverSeekBarListener(seekBarListener);
                setTimeTipVisible(false);
            }
        });

        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
        testPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestPlay();
            }
        });

        // Without audio permission the screen shows a toast and finishes; the setup above has
        // already run by then.
        checkAudioPermission();
        LoadingDialogManager.getInstance().show(this, "加载中");
        // The loading dialog stays up for a fixed 1500 ms, after which finishPlayback is called on
        // the player if it still exists.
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
     * No permission request is made; a missing permission just closes the screen.
     */
    public void checkAudioPermission() {
        if (!MPermissionsManager.hasAudioPermission(this)) {
            ToastUtils.showShortToast(this, "录音权限被禁止");
            finish();
        }
    }

    /**
     * Test-play controls and the record-time label share one spot, so showing one hides the other.
     */
    private void setTestPlayVisible(boolean visible) {
        if (visible) {
            testPlayLayout.setVisibility(View.VISIBLE);
            recordTimeView.setVisibility(View.INVISIBLE);
        } else {
            testPlayLayout.setVisibility(View.INVISIBLE);
            recordTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setTimeTipVisible(boolean visible) {
        if (visible) {
            startTimeText.setVisibility(View.VISIBLE);
            timeTipLayout.setVisibility(View.VISIBLE);
        } else {
            startTimeText.setVisibility(View.INVISIBLE);
            timeTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refuses to start at a cursor the presenter reports as taken. It caps the recording at the
     * gap before the next voice-over and stops any audition. It mutes the video, starts recording,
     * then switches the UI to the recording state.
     */
    private void startRecord() {
        TalkingDataConstants.onEvent(context, "影片剪辑", "配音页面开始录音按钮");
        VideoVoiceOverDraftModel dataModel = (VideoVoiceOverDraftModel) getIntent().getSerializableExtra("VideoVoiceOverDraftModel");
        if (dataModel == null) {
            dataModel = new VideoVoiceOverDraftModel();
        }
        if (!presenter.isTimeFree(dataModel.id, seekBar.getStartCursor())) {
            ToastUtils.showShortToast(this, "视频旁白不能重叠");
            return;
        }
        int gap = presenter.getGapToNext(seekBar.getStartCursor());
        seekBar.setMaxRecordingDuration(gap);
        if (seekBar.isAuditioning()) {
            seekBar.stopAudition();
        }
        videoPlayer.setMuteAble(true);
        seekBar.startRecordingFromStart();
        // Passes null because recordClickListener never reads its view argument.
        recordClickListener.onClick(null);
    }

    /**
     * Lifts the cap that startRecord set so the whole take plays, and unmutes the video for the
     * preview.
     */
    private void startTestPlay() {
        setTestPlayVisible(false);
        videoPlayer.setMuteAble(false);
        seekBar.setMaxRecordingDuration(Integer.MAX_VALUE);
        seekBar.startAudition();
    }

    @Override
    public void setEmptyState(boolean empty) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the cursor at the start cursor when the screen returns to the front.
        seekBar.updateCursor(seekBar.getStartCursor());
    }

    @Override
    protected void onPause() {
        // Stops whichever of audition or recording may be active before the activity leaves the
        // foreground.
        if (seekBar.isAuditioning()) {
            seekBar.stopAudition();
        } else {
            seekBar.stopRecordingAt();
        }
        super.onPause();
    }

    private VideoVoiceOverSeekBar.Listener seekBarListener = new VideoVoiceOverSeekBar.Listener() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordStop() {
            // Returns early while auditioning, so the record controls stay as they are.
            if (seekBar.isAuditioning()) {
                return;
            }
            LogUtil.d("VideoVoiceOverSeekBar======onStop：mVideoVoiceOverSeekBar.getHasRecordTime()："+seekBar.getHasRecordTime());
            if (seekBar.getHasRecordTime() > 0) {
                tipsText.setText("重新录音");
            } else {
                tipsText.setText("开始录音");
            }
            findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
            playStopButton.setBackgroundResource(R.drawable.om_btn_video_record);
            // Reinstalls startRecord on the button, undoing the stop listener that
            // recordClickListener installed.
            playStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecord();
                }
            });
            // Test play is offered only when some time was actually recorded.
            if (seekBar.getHasRecordTime() > 0) {
                setTestPlayVisible(true);
            } else {
                setTestPlayVisible(false);
            }
        }

        @Override
        public void onSeekProgress(int progress, int proportion) {
            LogUtil.d("VideoVoiceOverSeekBar======onScroll");
            totalTimeView.setVisibility(View.VISIBLE);
            updateStartTime();
        }

        @Override
        public void onRecordProgress(int totalTime, int backgroundMusicOffset) {
            if(totalTimeView == null) {
                return;
            }
            // Clamps the shown offset to the video length; for example, with a 60000 duration an
            // offset of 60400 is shown as 60000.
            if(backgroundMusicOffset > videoPlayer.getDuration()) {
                backgroundMusicOffset = videoPlayer.getDuration();
            }
            totalTimeView.setText(TimeFormatter.formatMinSecCentis(totalTime) + "/"
                    + totalTimeText);
            recordTimeView.setText(TimeFormatter.formatMinSecCentis(backgroundMusicOffset));
        }

        @Override
        public void onRecordFinished() {
        scrollView.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.INVISIBLE);
        deleteImage.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        }

        @Override
        public void onTrackingStop() {
            setTimeTipVisible(false);
        }
    };

    /**
     * Places both time tips past the seek bar's left padding, at 82 dp and 105 dp; for example,
     * with 20 px padding on a 2x screen the start time gets 20 + 164 = 184 px.
     */
    private void updateStartTime() {
        setTimeTipVisible(true);
        int paddingLeft = seekBar.getPaddingLeft() + ScreenUtils.dpToPx(this, 82);
        startTimeText.setPadding(paddingLeft, 0, 0, 0);
        startTimeText.setText(seekBar.getStartTimeString());
        timeTipLayout.setPadding(seekBar.getPaddingLeft() + ScreenUtils.dpToPx(this, 105), 0, 0, 0);
    }

    /**
     * Created during construction on the main thread; used only to defer scrolling until after
     * layout.
     */
    private Handler handler = new Handler();
    /**
     * Switches the UI to recording: the button label becomes "stop", done and test play are
     * hidden, and the button gets a stop listener until onRecordStop restores startRecord.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tipsText.setText("结束录音");
            findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            playStopButton.setBackgroundResource(R.mipmap.om_btn_v_stop_record_n);
            testPlayLayout.setVisibility(View.INVISIBLE);
            recordTimeView.setVisibility(View.VISIBLE);
            playStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Manual stop; it shows the voice-effect panel without waiting for
                    // onRecordFinished.
                    seekBar.stopRecordingAt();
                    scrollView.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.INVISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    };

    /**
     * Maps each preset to tempo, pitch and rate values, hands them to the seek bar for previews,
     * and starts test play unless one is already running. An unmatched id keeps the previous
     * values.
     */
    RadioGroup.OnCheckedChangeListener voiceCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            if (checkedId == originalRadio.getId()) {
                LogUtil.d(" == " + "原声");
                tempoChange = 0;//节奏
                pitchChange = 0;//音调
                rateChange = 1;//速率
            } else if (checkedId == girlRadio.getId()) {
                LogUtil.d(" == " + "女声");
                tempoChange = 0;//节奏
                pitchChange = 8;//音调
                rateChange = 1;//速率
            } else if (checkedId == fatRadio.getId()) {
                LogUtil.d(" == " + "低沉");
                tempoChange = 0;//节奏
                pitchChange = -5;//音调
                rateChange = 1;//速率
            } else if (checkedId == childRadio.getId()) {
                LogUtil.d(" == " + "儿童");
                tempoChange = 0;//节奏
                pitchChange = 6;//音调
                rateChange = 1;//速率
            } else if (checkedId == uncleRadio.getId()) {
                LogUtil.d(" == " + "叔叔");
                tempoChange = 0;//节奏
                pitchChange = -3;//音调
                rateChange = 1;//速率
            } else if (checkedId == netRadio.getId()) {
                LogUtil.d(" == " + "网红");
                tempoChange = 0;//节奏
                pitchChange = 3;//音调
                rateChange = 60;//速率
            } else if (checkedId == fastRadio.getId()) {
                LogUtil.d(" == " + "快速");
                tempoChange = 100;//节奏
                pitchChange = 0;//音调
                rateChange = 1;//速率
            } else if (checkedId == trickRadio.getId()) {
                LogUtil.d(" == " + "搞怪");
                tempoChange = 0;//节奏
                pitchChange = 1;//音调
                rateChange = 50;//速率
            }
            // The seek bar gets the values even when the id matched no preset, so the preview
            // always uses the current fields.
            seekBar.setTempoChange(tempoChange);//节奏
            seekBar.setPitchSemi(pitchChange);//音调
            seekBar.setRateChange(rateChange);//速率
            if(seekBar.isAuditioning()) {
                return;
            }
            startTestPlay();
        }
    };
}
