/*
 * Hosts one timeline editor for a movie draft, in one of six modes chosen by the "setType" extra:
 * subtitles, picture-in-picture, stickers, effects, voice-over or logo. The draft arrives as a
 * serialized DidianDraftModel, and SubtitleTimelineController owns the timeline slider, the
 * on-screen movable layer and all adding, selecting and saving of draft items, while YyPlayer
 * renders the preview and reports progress back to it. Add buttons open editor activities whose
 * results come back through onActivityResult and are added to the controller. Voice-over mode also
 * records audio with AudioRecorderPlayer and previews it with voice presets. On Done the items are
 * written back into the draft and returned; voice-overs with a non-zero preset are first rendered
 * to new files on worker threads, and a polled check finishes the activity once they are done.
 */
package com.solmedex.omsdk.modules.videomovie.subtitle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.IntRange;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smp.soundtouchandroid.SoundStreamFileWriter;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.modules.logo.LogoEditActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.adapter.EffectAdapter;
import com.solmedex.omsdk.modules.videomovie.effect.VideoEffectChoseActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerChoseActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.AudioRecorderPlayer;
import com.solmedex.omsdk.views.SubtitleTimelineController;
import com.solmedex.omsdk.views.VideoSubtitleTimeView;
import com.solmedex.omsdk.views.dialog.HChooseDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.effect.EffectManager;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.TimelineTrackDrawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoSubtitleMainActivity extends BaseVideoActivity {

    /**
     * Shows the subtitle blocks of the draft across the video duration; it is filled in once the
     * player reports it is prepared.
     */
    VideoSubtitleTimeView statusBarView;
    /**
     * Central model of the timeline: every add, select, remove and save of draft items in this
     * activity goes through it, and the player's progress is pushed into it.
     */
    SubtitleTimelineController playbackController;
    LinearLayout addButtonLayout;

    //语音
    View addLayout, recordLayout;
    View playStopView, deleteVoiceView;
    RadioButton originalRadio, girlRadio, fatRadio,
            childrenRadio, uncleRadio, netWorkRadio, fastRadio,
            trickRadio;
    TextView recordHintText;
    ScrollView changeScrollView;
    View effectChooseView;
    View effectBorderView;
    View deleteEffectView;
    AudioRecorderPlayer voiceSoundEngine;

    Button playButton;

    int setType = 0;// 0字幕，1画中画，2贴纸，3特效，4配音，5logo
    private DidianDraftModel draftModel;
    private boolean isChangingVoice = false;
    private int currentVoiceParamType = 0;
    /**
     * Maps the checked voice radio button to a preset id (0, 3, 6 … 21), applies it to the engine
     * and replays the selected voice-over over its own segment with the video muted, so the preset
     * can be heard in place.
     */
    RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // isChangingVoice blocks a nested call while one change is still being applied.
            if (isChangingVoice) {
                return;
            }
            isChangingVoice = true;
            int paramId = 0;
            // Without an engine nothing happens; this is the case when initVoiceViews checks the
            // original button, because the engine is only created on selection or recording.
            if (voiceSoundEngine != null) {

                if (checkedId == R.id.rbtn_original) {
                    paramId = 0;
                } else if (checkedId == R.id.rbtn_girl) {
                    paramId = 3;
                } else if (checkedId == R.id.rbtn_fat) {
                    paramId = 6;
                } else if (checkedId == R.id.rbtn_children) {
                    paramId = 9;
                } else if (checkedId == R.id.rbtn_uncle) {
                    paramId = 12;
                } else if (checkedId == R.id.rbtn_net_work) {
                    paramId = 15;
                } else if (checkedId == R.id.rbtn_fast) {
                    paramId = 18;
                } else if (checkedId == R.id.rbtn_tirck) {
                    paramId = 21;
                }

                // The preset is stored both on the voice-over model, so it is saved with the
                // draft, and in currentVoiceParamType, which setScrollVisible reads.
                voiceSoundEngine.stopPlaying();
                voiceSoundEngine.applyPreset(paramId);
                voiceSoundEngine.startPlaying(currentVoiceOver.url);
                currentVoiceOver.voiceParamType = paramId;
                currentVoiceParamType = paramId;
                videoPlayer.setMuteAble(true);
                videoPlayer.startPlayback(Integer.parseInt(currentVoiceOver.start));
                playbackController.setSelectedActive(true);
                // Setting playStopPosition to the segment end makes onProgress pause the video
                // once playback passes the end of this voice-over.
                playStopPosition = Integer.parseInt(currentVoiceOver.end);
                Log.i("TypeCheck", "setWhatSelect paramId:" + paramId);
            }
            isChangingVoice = false;
        }
    };
    private int playStopPosition = -1;//为-1 的时候不停止播放，不为-1，播放至该处时暂停播放
    Handler uiHandler = new Handler();
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();


            // Exit undoes the controller's changes with restoreDraft and still returns the draft,
            // with RESULT_CANCELED.
            if (vId == R.id.lly_exit) {
                playbackController.restoreDraft();
                Intent intent = new Intent();
                intent.putExtra("data", draftModel);
                setResult(RESULT_CANCELED, intent);
                finish();
            } else if (vId == R.id.tv_done) {
                pausePlayback();
                if (setType == 0) {
                    playbackController.saveSubtitles(draftModel);
                    TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "字幕页面右上角完成按钮");
                    finishWithResult();
                } else if (setType == 2 || setType == 1) {
                    if (setType == 1) {
                        TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "画中画页面右上角完成按钮");
                    } else {
                        TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "贴纸页面右上角的完成按钮");
                    }
                    playbackController.saveStickers(draftModel);
                    finishWithResult();
                } else if (setType == 4) {
                    startVoiceWriting();
                    TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "配音页面右上角完成按钮");

                } else if (setType == 3) {
                    TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "特效页面右上角完成按钮");
                    playbackController.saveEffects(draftModel);
                    finishWithResult();
                } else if (setType == 5) {
                    TalkingDataConstants.onEvent(VideoSubtitleMainActivity.this, "影片剪辑", "LOGO页面右上角完成按钮");
                    playbackController.saveLogos(draftModel);
                    finishWithResult();
                }
            } else if (vId == R.id.rl_effect_choose) {
                if (setType == 3) {
                    // An effect must cover the current timeline position; otherwise the selection
                    // is cleared and the border hidden.
                    if (EffectManager.getInstance().hasEffectInDuration(playbackController.getCurrentPosition())) {
                        // With more than one effect in the draft, a dialog lists all draft effects
                        // to pick from; with exactly one, that effect is applied directly.
                        if (draftModel.effects.size() > 1) {

                            // The adapter and the dialog are built on first use and kept, so later
                            // taps reuse them and only refresh the effect list.
                            if (null == effectAdapter) {
                                effectAdapter = new EffectAdapter(VideoSubtitleMainActivity.this);
                                effectAdapter.setOnEffectSelectListener(new EffectAdapter.OnEffectSelectListener() {
                                    @Override
                                    public void onEffectSelected(VideoEffectDraftModel model) {
                                        chooseDialog.dismiss();
                                        applyEffect(model);
                                    }
                                });
                            }
                            effectAdapter.setEffects(draftModel.effects);
                            if (null == chooseDialog) {
                                chooseDialog = new HChooseDialog.Builder(VideoSubtitleMainActivity.this, R.style.custom_dialog)
                                        .setListAdapter(effectAdapter)
                                        .setOnCancelClick(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        chooseDialog.dismiss();
                                                    }
                                                }
                                        )
                                        .create();
                            }
                            chooseDialog.show();

                            // Playback is paused and the border hidden while the choice is open;
                            // picking an effect calls applyEffect, which shows it again.
                            pausePlayback();
                            setEffectVisible(false);
                        } else {
                            applyEffect(draftModel.effects.get(0));
                        }
                    } else {
                        playbackController.clearSelection();
                        setEffectVisible(false);
                    }
                }
            } else if (vId == R.id.view_bg) {
                // While a recording runs (suppressed in voice mode) background taps are ignored so
                // the recording is not disturbed.
                if (setType == 4 && playbackController.getSuppressed()) {
                    return;
                }
                playStopPosition = -1;
                playbackController.clearSelection();
                setRecordingState(false);

                if (setType == 4) {
                    setRecordingState(false);
                } else if (setType == 3) {
                    setEffectVisible(false);
                }

            } else if (vId == R.id.ll_add) {
                pausePlayback();
                if (setType == 0) {
                    Intent intent = new Intent(VideoSubtitleMainActivity.this, VideoFontEditActivity.class);
                    intent.putExtra("draftData", draftModel);
                    startActivityForResult(intent, 10111);
                } else if (setType == 2) {
                    Intent intent = new Intent(VideoSubtitleMainActivity.this, VideoStickerChoseActivity.class);
                    intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
                    startActivityForResult(intent, 10112);
                } else if (setType == 3) {
                    Intent intent = new Intent(VideoSubtitleMainActivity.this, VideoEffectChoseActivity.class);
                    startActivityForResult(intent, 10114);
                } else if (setType == 1) {
                    Intent intent = new Intent(VideoSubtitleMainActivity.this, PhotoPickNormalActivity.class);
                    intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
                    intent.putExtra("pipChoose", true);
                    intent.putExtra("crop_able", false);
                    startActivityForResult(intent, 4098);
                } else if (setType == 5) {
                    // The logo editor gets the first logo from the controller, or null when there
                    // is none.
                    logoModel = playbackController.getFirstLogo();
                    Intent intent = new Intent(VideoSubtitleMainActivity.this, LogoEditActivity.class);
                    intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
                    intent.putExtra("editModel", logoModel);
                    intent.putExtra("duration", draftModel.getTotalVideoDuration());
                    startActivityForResult(intent, 10115);
                }
            } else if (vId == R.id.btn_play_stop) {
                Log.i("Recording", "btn play stop click");
                // The tag is compared by reference, which matches because setTag(0) autoboxes
                // through the same cached Integer.valueOf(0).
                if (playStopView.getTag() == Integer.valueOf(0)) {
                    //set icon to stop
                    if (startRecording()) {
                        playStopView.setBackgroundResource(R.mipmap.om_btn_v_stop_record_n);
                        playStopView.setTag(1);
                        recordHintText.setText("结束录音");
                    }
                } else {
                    if (stopRecording()) {
                        setRecordingState(true);
                    }
                }
            } else if (vId == R.id.imgv_del) {
                voiceSoundEngine.stopPlaying();
                pausePlayback();
                // Confirm removes the voice-over from both the draft and the controller, redraws
                // the timeline and returns the panel to its record state.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(VideoSubtitleMainActivity.this, "提示", "确认删除旁白吗？", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {
                            //处理删除对应语音逻辑
                            draftModel.removeVoiceOver(currentVoiceOver.id);
                            playbackController.removeParamById(currentVoiceOver.id);
                            playbackController.invalidateView();
                            currentVoiceOver = null;
                            setRecordingState(false);
                            tipsDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            tipsDialog.dismiss();
                        }
                    });
                }
                tipsDialog.show();
            }
        }
    };


    /**
     * Finds the player, play button and status bar, then sets up the voice and effect panels;
     * setType must already be read because initEffectViews hides the effect overlay for other
     * modes.
     */
    private void initViews() {
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        playButton = (Button) findViewById(R.id.btn_play);
        statusBarView = (VideoSubtitleTimeView) findViewById(R.id.staus_bar);
        addButtonLayout = (LinearLayout) findViewById(R.id.ll_add);

        initVoiceViews();
        initEffectViews();
    }

    /**
     * The effect overlay is clickable through clickListener; its border and delete icon only show
     * while an effect is applied.
     */
    private void initEffectViews() {
        effectChooseView = findViewById(R.id.rl_effect_choose);
        effectChooseView.setOnClickListener(clickListener);
        effectBorderView = findViewById(R.id.iv_border);
        deleteEffectView = findViewById(R.id.iv_del_effect);

        setEffectVisible(false);

        // Deleting removes the applied effect from the controller by id after pausing and hiding
        // the border; with no applied effect the tap does nothing.
        deleteEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentEffect != null) {
                    pausePlayback();
                    setEffectVisible(false);
                    playbackController.removeEffect(currentEffect.id);

                }
            }
        });
        if (setType != 3) {
            effectChooseView.setVisibility(View.GONE);
        }
    }

    TipsDialog tipsDialog;
    Dialog chooseDialog;
    EffectAdapter effectAdapter;

    /**
     * Border and delete icon are always shown or hidden together.
     */
    private void setEffectVisible(boolean visible) {
        effectBorderView.setVisibility(visible ? View.VISIBLE : View.GONE);
        deleteEffectView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the record panel, the delete button and the preset radio group; the record button
     * starts with tag 0, the idle state.
     */
    private void initVoiceViews() {
        changeScrollView = (ScrollView) findViewById(R.id.sv_change);
        recordLayout = findViewById(R.id.ll_recore);
        addLayout = findViewById(R.id.ll_add);
        playStopView = findViewById(R.id.btn_play_stop);
        deleteVoiceView = findViewById(R.id.imgv_del);
        playStopView.setOnClickListener(clickListener);
        deleteVoiceView.setOnClickListener(clickListener);
        playStopView.setTag(0);
        RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rg_change_voice);

        // The listener is set before the original button is checked, so that check goes through
        // radioChangeListener, which does nothing while the engine is still null.
        rgGroup.setOnCheckedChangeListener(radioChangeListener);
        originalRadio = (RadioButton) findViewById(R.id.rbtn_original);
        girlRadio = (RadioButton) findViewById(R.id.rbtn_girl);
        fatRadio = (RadioButton) findViewById(R.id.rbtn_fat);
        childrenRadio = (RadioButton) findViewById(R.id.rbtn_children);
        uncleRadio = (RadioButton) findViewById(R.id.rbtn_uncle);
        netWorkRadio = (RadioButton) findViewById(R.id.rbtn_net_work);
        fastRadio = (RadioButton) findViewById(R.id.rbtn_fast);
        trickRadio = (RadioButton) findViewById(R.id.rbtn_tirck);
        originalRadio.setChecked(true);
        Log.i("TypeCheck", "rbOrignal.setChecked(true)");
        recordHintText = (TextView) findViewById(R.id.tv_record_hint);
    }

    /**
     * Inverse of the mapping in radioChangeListener: selects the button for a stored preset id;
     * any value outside the eight cases leaves the original button.
     */
    private void checkRadioByParamId(@IntRange(from = 0, to = 21) int paramId) {
        // Any id not matched in the switch below leaves this default, the original button.
        RadioButton rb = originalRadio;
        switch (paramId) {
            case 0:
                rb = originalRadio;
                break;
            case 3:
                rb = girlRadio;
                break;
            case 6:
                rb = fatRadio;
                break;
            case 9:
                rb = childrenRadio;
                break;
            case 12:
                rb = uncleRadio;
                break;
            case 15:
                rb = netWorkRadio;
                break;
            case 18:
                rb = fastRadio;
                break;
            case 21:
                rb = trickRadio;
                break;
        }
        // Checking a different button goes through radioChangeListener, so the preset is applied
        // and the segment replayed.
        rb.setChecked(true);
        Log.i("TypeCheck", "setRadioCheckByParamId paramId:" + paramId);

    }

    /**
     * Shows or hides the preset list; when shown with preset 0 it scrolls to the bottom after 100
     * ms, so the scroll runs after the list has become visible.
     */
    private void setScrollVisible(boolean visible) {
        changeScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && currentVoiceParamType == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScrollView.fullScroll(View.FOCUS_DOWN);

                }
            }, 100);
        }
    }


    /**
     * Swaps the record panel with the add button; hiding the record panel also clears the segment
     * stop position.
     */
    private void setRecordLayoutVisible(boolean visible) {

        recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        addLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            playStopPosition = -1;
        }
    }

    /**
     * The record button and the delete button replace each other, and the hint text follows the
     * visible one.
     */
    private void setPlayStopVisible(boolean visible) {
        playStopView.setVisibility(visible ? View.VISIBLE : View.GONE);
        deleteVoiceView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            recordHintText.setText("开始录音");
        } else {
            recordHintText.setText("删除录音");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_subtitle_main;
    }

    @Override
    public void initView() {
        draftModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        Log.i("DidianModel", "VideoSubtitleMainActivity mDidianDraftModel:" + draftModel);
        // A missing extra falls back to mode 0, subtitles.
        setType = getIntent().getIntExtra("setType", 0);
        initViews();
        bindClickListeners();

        // Voice-over mode starts with the record panel and record button visible and the preset
        // list hidden.
        if (setType == 4) {
            setScrollVisible(false);
            setRecordLayoutVisible(true);
            setPlayStopVisible(true);
        }
        // The first draft logo becomes the model passed to the logo editor.
        if (draftModel.logo.size() > 0) {
            logoModel = draftModel.logo.get(0);
        }
        // The controller gets the range slider, the draft and this activity, which it can call
        // back through openLogoEdit and editSubtitle.
        playbackController = new SubtitleTimelineController((MultiSlider) findViewById(R.id.range_slider), draftModel, this);
        playbackController.setPlayer(videoPlayer);
        playbackController.bindMovableView((MovableView) findViewById(R.id.fl_subtitle));
        playbackController.setMode(setType);
        // Selection changes on the timeline arrive here; null means nothing is selected.
        playbackController.setCallback(new SubtitleTimelineController.Callback() {
            @Override
            public void onParamSelected(Object param) {
                // On deselection the voice panel resets, the effect border hides and any voice
                // preview stops.
                if (param == null) {
                    setRecordingState(false);
                    setEffectVisible(false);
                    if (null != voiceSoundEngine) {
                        voiceSoundEngine.stopPlaying();
                    }
                    return;
                }
                // Selecting a voice-over shows its preset and previews it: the video plays muted
                // from its start, stops after its end, and the recording plays alongside.
                if (param instanceof VideoVoiceOverDraftModel) {
                    if (null == voiceSoundEngine) {
                        voiceSoundEngine = new AudioRecorderPlayer();
                    }
                    currentVoiceOver = (VideoVoiceOverDraftModel) param;
                    // Done before starting playback here, so any replay triggered through the
                    // radio listener is overridden by the start below.
                    checkRadioByParamId(currentVoiceOver.voiceParamType);
                    setRecordingState(true);
                    playStopPosition = Integer.valueOf(currentVoiceOver.end);
                    videoPlayer.setMuteAble(true);
                    videoPlayer.startPlayback(Integer.valueOf(currentVoiceOver.start));
                    voiceSoundEngine.startPlaying(currentVoiceOver.url);
                } else if (param instanceof VideoEffectDraftModel) {
                    applyEffect((VideoEffectDraftModel) param);
                }
            }

            @Override
            public void onTimelineChanged() {
                ToastUtils.showShortToast(getApplicationContext(), "此部分已有旁白，无法叠加哦");
            }

            @Override
            public void onEditFinished() {
                if (setType == 4) {
                    pausePlayback();
                    if (null != voiceSoundEngine) {
                        voiceSoundEngine.stopPlaying();
                    }
                }
            }
        });

        initPlayer();
    }

    /**
     * Configures the player with the draft and listeners; the status bar gets duration and
     * subtitle blocks only once the player reports it is prepared.
     */
    private void initPlayer() {
        videoPlayer.setIsPauseAfterDraw(true);
        videoPlayer.setDidianDraftModel(draftModel, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);
        playButton.setOnClickListener(playClickListener);


        // Duration is only valid after preparation, so the status bar is filled here rather than
        // in initView.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                if (statusBarView == null) {
                    return;
                }
                int duration = videoPlayer.getDuration();
                statusBarView.setDuration(duration);
                statusBarView.setBlocks(draftModel.getValidSubtitleList());
            }
        });
    }

    /**
     * Set when playback reaches the end; the next playFrom then restarts from the beginning
     * instead of the requested position.
     */
    boolean playCompleted = false;

    /**
     * Play/pause button with four cases: segment preview, recording, normal playback, and starting
     * playback.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the first frame is rendered only show a toast.
            if (!videoPlayer.isRenderReady()) {
                ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                return;
            }
            // A set stop position means a voice-over segment is being previewed, so the voice
            // engine is stopped and the video unmuted before pausing.
            if (videoPlayer.isPlaying()) {
                if (playStopPosition != -1) {
                    voiceSoundEngine.stopPlaying();
                    videoPlayer.setMuteAble(false);
                    videoPlayer.pausePlayback();
                } else {
                    // While recording, the play button ends the recording instead of just pausing.
                    if (playbackController.getSuppressed()) {
                        if (stopRecording()) {
                            setRecordingState(true);
                        }
                    } else
                        pausePlayback();
                }
            } else {
                // In voice-over mode with a selected segment and a current voice-over, play
                // previews that segment muted with its recording, from the range start to its end.
                if (setType == 4) {
                    TimelineTrackDrawable.Range trackSelect = playbackController.getSelectedParam();
                    if (trackSelect != null && trackSelect.isSelected() && currentVoiceOver != null) {//play voiceover.
                        playStopPosition = trackSelect.getEnd();
                        videoPlayer.setMuteAble(true);
                        videoPlayer.startPlayback(trackSelect.getStart());
                        voiceSoundEngine.startPlaying(currentVoiceOver.url);
                        return;
                    }
                }
                // Otherwise playback starts unmuted from the timeline position, with no stop
                // position.
                int curPos = playbackController.getCurrentPosition();
                // In effect mode all effects are made drawable again, undoing the single-effect
                // view set by applyEffect.
                if (setType == 3) {
                    EffectManager.getInstance().setAllCanDraw(true);
                }
                playStopPosition = -1;
                videoPlayer.setMuteAble(false);
                playFrom(curPos);
            }
        }
    };

    /**
     * Starts playback at a position, pausing first if already playing; after a completed run it
     * seeks to the start instead, so a finished video plays again from 0.
     */
    private void playFrom(int position) {
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        }

        if (playCompleted) {
            playCompleted = false;
            videoPlayer.seekToStart();
        } else videoPlayer.startPlayback(position);
        videoPlayer.setSubtitleVisiable(true);
        playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
        // In voice-over mode playing hides the presets and deactivates the selected segment.
        if (setType == 4) {
            setRecordingState(false);
            playbackController.setSelectedActive(false);
        }
    }

    /**
     * Keeps the play button icon in step with the player and drives the timeline from playback
     * progress.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {

        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
            playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            playButton.setBackgroundResource(R.drawable.om_btn_play_green);
        }

        @Override
        public void onProgress(long timeMs) {
            LogUtil.d("=====onPlaying");
            playbackController.seekTo(timeMs);
            if (playStopPosition != -1 && timeMs > playStopPosition) {
                videoPlayer.pausePlayback();
            }
        }

        @Override
        public void onPlayComplete() {
            Log.e("test", "=====playComplete");
            playCompleted = true;
            playbackController.clearSelection();
            if (setType == 4 && playbackController.getSuppressed()) {
                if (stopRecording()) {
                    setRecordingState(true);
                }
            }
        }
    };

    /**
     * Only acts while playing: stops the player, lets the controller refresh effect timing and
     * deactivates the selected item.
     */
    private void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
            playbackController.refreshEffectTiming();
            playbackController.setSelectedActive(false);
        }
    }

    /**
     * The shared clickListener tells these views apart by id.
     */
    private void bindClickListeners() {
        findViewById(R.id.view_bg).setOnClickListener(clickListener);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.ll_add).setOnClickListener(clickListener);
    }

    private Movable selectedMovable = null;

    /**
     * Called with the tapped logo; opens the logo editor with the current logo model and the total
     * duration, and the result comes back as request 10115.
     */
    public void openLogoEdit(Movable m) {
        Intent intent = new Intent(VideoSubtitleMainActivity.this, LogoEditActivity.class);
        intent.putExtra("movie_id", getIntent().getStringExtra("movie_id"));
        intent.putExtra("editModel", logoModel);
        intent.putExtra("duration", draftModel.getTotalVideoDuration());
        startActivityForResult(intent, 10115);
    }


    /**
     * Subtitle handed to the font editor by editSubtitle; replaced by the edited result from
     * request 10113.
     */
    private VideoSubtitleDraftModel editingSubtitle = null;

    /**
     * Called with the tapped item; only text effects are edited, and only when the controller
     * finds a subtitle with the same id.
     */
    public void editSubtitle(Movable m) {
        selectedMovable = m;
        if (m != null && m instanceof TextEffect) {
            Intent intent = new Intent(VideoSubtitleMainActivity.this, VideoFontEditActivity.class);
            TextEffect textEffect = (TextEffect) m;
            textEffect.getText().equalsIgnoreCase("请输入字幕");
            editingSubtitle = playbackController.findSubtitleById(m.id);
            if (editingSubtitle != null) {
                // Copies the current on-screen text state into the model so the editor starts from
                // what is shown.
                editingSubtitle.syncFromMovable(textEffect);
                intent.putExtra("editModel", editingSubtitle);
                intent.putExtra("draftData", draftModel);
                startActivityForResult(intent, 10113);
            }
        }
    }

    /**
     * Returns the updated draft under "data" with RESULT_OK and closes the activity.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("data", draftModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows a single effect: all other effects are disabled for drawing, playback starts inside
     * the effect's range, and the effect is selected with its border and delete icon shown.
     */
    private void applyEffect(VideoEffectDraftModel model) {
        EffectManager.getInstance().setAllCanDraw(false);
        EffectManager.getInstance().setCanDraw(model.id, true);
        int curPos = videoPlayer.getCurProgress();
        int startTime = Integer.valueOf(model.start);
        int endTime = Integer.valueOf(model.end);
        // Playback stays at the current position if it lies inside the effect, otherwise jumps to
        // its start: for an effect from 1000 to 3000, position 500 plays from 1000 and position
        // 2000 from 2000.
        int playTime = curPos < startTime || curPos > endTime ? startTime : curPos;
        playFrom(playTime);

        playbackController.selectById(model.id);
        currentEffect = model;
        setEffectVisible(true);
    }

    /**
     * Logo passed to the logo editor; taken from the draft at start and replaced by each returned
     * logo.
     */
    private VideoLogoDraftModel logoModel = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Most results replay the video 1000 ms later from the current progress; subtitle and
            // logo edits and GIF picture-in-picture skip this.
            boolean needPlay = true;
            if (requestCode == 10111) {//add new subtitle
                VideoSubtitleDraftModel subtitleModel = (VideoSubtitleDraftModel) data.getSerializableExtra("data");
                playbackController.addSubtitle(subtitleModel);
            } else if (requestCode == 10112) {// add new sticker
                VideoStickerDraftModel model = (VideoStickerDraftModel) data.getSerializableExtra("data");
                playbackController.addSticker(model);
            } else if (requestCode == 10113) {// modify edit subtitle
                // An edited subtitle goes through addSubtitle like a new one.
                editingSubtitle = (VideoSubtitleDraftModel) data.getSerializableExtra("data");
                playbackController.addSubtitle(editingSubtitle);
                needPlay = false;
            } else if (requestCode == 10114) {//add effect sticker
                VideoEffectDraftModel model = (VideoEffectDraftModel) data.getSerializableExtra("data");
                // A new effect starts at the current timeline position, with positions below 100
                // snapped to 0: 80 becomes 0, 250 stays 250.
                int curPos = playbackController.getCurrentPosition();
                if (curPos < 100) {
                    curPos = 0;
                }
                model.start = String.valueOf(curPos);
                // The end is stored as -1 before the model is handed to addEffect.
                model.end = String.valueOf(-1);
                playbackController.addEffect(model);

            } else if (requestCode == 4098) {                  //gif 图特殊处理

                // A picked photo is saved as a custom sticker, converted to a sticker model using
                // its project path, and marked as coming from storage; pos_type from the picker
                // decides its placement.
                Photo p = (Photo) data.getSerializableExtra("data");
                int posType = data.getIntExtra("pos_type", 0);
                //添加到自定义贴纸中
                VideoStickerDraftModel.saveCustomSticker(p);
                VideoStickerDraftModel model = VideoStickerDraftModel.photo2VideoStickerDraftModel(p);
                model.url = p.getPathInProject();
                model.isFromSDcard = true;
                // Files ending in .gif are marked as gif and do not trigger the automatic replay.
                if (p.getPathInProject().endsWith(".gif")) {
                    model.sc_type = "gif";
                    needPlay = false;
                }
                model.setPipType();
                playbackController.addStickerModel(model, posType);
            } else if (requestCode == 10115) {//add logo
                logoModel = (VideoLogoDraftModel) data.getSerializableExtra("data");
                playbackController.addLogo(logoModel);
            } else if (requestCode == 10116) {//edit logo
                logoModel = (VideoLogoDraftModel) data.getSerializableExtra("data");
                playbackController.addLogo(logoModel);
                needPlay = false;
            }

            // The replay is posted through uiHandler, so onDestroy removes it if the activity
            // closes first.
            if (needPlay) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFrom(videoPlayer.getCurProgress());
                    }
                }, 1000);
            }
        }
    }


    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playbackController.release();
        if (null != voiceSoundEngine) {
            voiceSoundEngine.release();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 处理保存配音的SDK相关
     **/
    List<VoiceWriteListener> voiceWriteListeners = new ArrayList<>();
    /**
     * Writers for the current save; cleared at each start of startVoiceWriting and after a
     * timeout.
     */
    List<SoundStreamFileWriter> soundWriters = new ArrayList<>();
    /**
     * Time in ms when writing started; checkWriteTask measures its 2000 ms limit from it.
     */
    private long writeStartTime = 0;
    /**
     * Reset at each save and set by the writer listeners; checkWriteTask only applies the timeout
     * while it is still false.
     */
    private boolean writingFinished = false;

    /**
     * Tracks one voice-over file being rendered with its preset; its writeStatus is what
     * checkWriteTask polls.
     */
    class VoiceWriteListener implements SoundStreamFileWriter.FileWritingListener {
        VoiceWriteListener(VideoVoiceOverDraftModel model) {
            voiceOverModel = model;
        }

        int writeStatus = 0;//0=onprocess;1=success;2=failed
        VideoVoiceOverDraftModel voiceOverModel;

        @Override
        public void onFinishedWriting(boolean success) {
            writingFinished = true;
            voiceOverModel.getTempChangeUrl();
            if (success) {
                //process write success, reset the sound url mark as using the temp file.
                voiceOverModel.url = voiceOverModel.getTempChangeUrl();
                voiceOverModel.voiceParamType = 0;
                writeStatus = 1;
            } else {
                writeStatus = 2;
            }
        }


        @Override
        public void onProgressChanged(int numWritten, double desiredWrite, long position) {
            Log.i("SoundWriter", " onProgressChanged ===track " + numWritten + " currentPercentage " + desiredWrite + " position " + position);
            writingFinished = true;
        }

        @Override
        public void onTrackEnd(int numCompleted) {

            Log.i("SoundWriter", " onTrackEnd === " + numCompleted);
        }

        @Override
        public void onExceptionThrown(String error) {

            Log.i("SoundWriter", " onExceptionThrown === " + error);
            writeStatus = 2;
            writingFinished = true;
        }
    }

    /**
     * Renders every voice-over with a non-zero preset into its temp file on a new thread, then
     * polls checkWriteTask every 100 ms until all writes end or time out.
     */
    private void startVoiceWriting() {

        Log.i("SoundWriter", " saveVoiceOverDraftModel soundModelSize：" + draftModel.voiceOver.size());
        // Live preview is stopped before the files are processed.
        if (null != voiceSoundEngine) {
            voiceSoundEngine.stopPlaying();
        }
        writingFinished = false;
        soundWriters.clear();
        voiceWriteListeners.clear();
        for (VideoVoiceOverDraftModel model : draftModel.voiceOver) {
            // Voice-overs with preset 0 are kept as recorded and get no writer or listener.
            if (model.voiceParamType != 0) {
                SoundStreamFileWriter writer = null;
                try {
                    // Tempo, pitch and rate come from the engine for the model's preset and are
                    // set again on the writer after the listener, with one channel.
                    writer = new SoundStreamFileWriter(0, model.url, model.getTempChangeUrl(),
                            voiceSoundEngine.getTempo(model.voiceParamType),
                            voiceSoundEngine.getPitch(model.voiceParamType),
                            voiceSoundEngine.getPlaybackRate(model.voiceParamType));

                    soundWriters.add(writer);
                    VideoSubtitleMainActivity.VoiceWriteListener voiceWriteListener = new
                            VideoSubtitleMainActivity.VoiceWriteListener(model);
                    voiceWriteListeners.add(voiceWriteListener);
                    writer.setFileWritingListener(voiceWriteListener);
                    writer.setChannels(1);
                    writer.setRateChange(voiceSoundEngine.getPlaybackRate(model.voiceParamType));
                    writer.setTempoChange(voiceSoundEngine.getTempo(model.voiceParamType));
                    writer.setPitchSemi(voiceSoundEngine.getPitch(model.voiceParamType));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                // Each writer runs on its own thread; the loading dialog is shown for every writer
                // started.
                Thread workThread = new Thread(writer);
                workThread.start();
                writer.start();
                LoadingDialogManager.getInstance().show(this, "正在处理数据，请稍候...");
            }
        }
        // With no writers, the first check finds no listener still writing and finishes at once.
        uiHandler.postDelayed(checkWriteTask, 100);
        writeStartTime = System.currentTimeMillis();
    }

    /**
     * Polls writer status every 100 ms: finishes when no listener is still at status 0, gives up
     * after 2000 ms while writingFinished is false, and otherwise reschedules itself.
     */
    private Runnable checkWriteTask = new Runnable() {
        @Override
        public void run() {

            // Failed writes count as finished, so one failure does not keep the loop running.
            boolean finish = true;
            if (!voiceWriteListeners.isEmpty()) {
                for (VoiceWriteListener listener : voiceWriteListeners) {
                    if (listener.writeStatus == 0) {//still writing;
                        finish = false;
                        break;
                    }
                }
            }
            if (finish) {
                onWritingFinished();
            } else if (!writingFinished) {//time out
                // On timeout the dialog is dismissed, a toast shown and every writer paused and
                // stopped; the activity stays open and polling ends.
                if (System.currentTimeMillis() - writeStartTime > 2000) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showShortToast(getApplicationContext(), "保存失败，超时!");
                    for (SoundStreamFileWriter writer : soundWriters) {
                        writer.pause();
                        writer.stop();
                    }
                    soundWriters.clear();
                } else {
                    uiHandler.postDelayed(this, 100);
                }
            } else {
                uiHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Called once all writes ended; the draft, with updated URLs for successful writes, is
     * returned.
     */
    private void onWritingFinished() {
        LoadingDialogManager.getInstance().dismiss();
        for (VideoVoiceOverDraftModel model : draftModel.voiceOver) {
            Log.i("SoundWriter", " -------> onFinishWriteSound === url:" + model.url);
        }
        finishWithResult();
    }


    /**
     * Distance from the recording start to the next voice-over, as computed by gapToNextVoiceOver.
     */
    int nearestVoiceOverGap = 0;
    /**
     * Voice-over that is selected or being recorded; the record, delete and preset controls act on
     * it.
     */
    VideoVoiceOverDraftModel currentVoiceOver = null;
    /**
     * Effect shown by applyEffect; the delete icon removes it.
     */
    VideoEffectDraftModel currentEffect = null;

    /**
     * true shows the presets and delete button for an existing clip and resets the record button
     * to idle; false shows the record button and hides the presets.
     */
    private void setRecordingState(boolean recording) {
        if (recording) {
            playStopView.setBackgroundResource(R.drawable.om_btn_video_record);
            playStopView.setTag(0);
            setScrollVisible(true);
            setPlayStopVisible(false);
        } else {
            setScrollVisible(false);
            setPlayStopVisible(true);
        }
    }

    /**
     * Starts a new voice-over at the timeline position unless it falls inside another one, records
     * to a new file and plays the video muted from there; returns whether recording started.
     */
    private boolean startRecording() {
        int curPos = playbackController.getCurrentPosition();

        VideoVoiceOverDraftModel model = new VideoVoiceOverDraftModel();
        // Start and end both begin at the current position; stopRecording later sets the length
        // from the recorded file.
        model.start = String.valueOf(curPos);
        model.end = String.valueOf(curPos);

        // Positions inside another voice-over, including its edges, are refused with a toast.
        if (!canPlaceVoiceOver(model.id, curPos)) {
            ToastUtils.showShortToast(this, "视频旁白不能重叠");
            return false;
        }
        nearestVoiceOverGap = gapToNextVoiceOver(curPos);

        // The file goes under the draft's voice folder, in a subfolder named by the draft id, with
        // a generated name; parent folders are created first.
        String fileName = FilePathManager.sDraftVideoVoice + File.separator + draftModel.didianID + File.separator
                + FileNameUtil.generateName() + ".mp3";
        FileUtils.createParentDirs(fileName);

        if (null == voiceSoundEngine) {
            voiceSoundEngine = new AudioRecorderPlayer();
        }
        // If the recorder does not start, nothing is added to the timeline and the UI stays idle.
        boolean sucess = voiceSoundEngine.startRecording(fileName);
        if (sucess) {
            //set ui to recording

            playStopPosition = -1;
            videoPlayer.setMuteAble(true);
            videoPlayer.startPlayback(curPos);
            playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
            // Suppressed marks the recording as running; the play button, background taps and
            // completion handler check it to end or protect the recording.
            playbackController.setSuppressed(true);
            playbackController.addVoiceOver(model);
            currentVoiceOver = model;
            currentVoiceOver.url = fileName;
        }
        return sucess;
    }

    /**
     * Ends recording, sets the selected voice-over's length to the recorded file's duration and
     * syncs it to the model; returns false only when no engine exists.
     */
    private boolean stopRecording() {
        if (null != voiceSoundEngine) {
            videoPlayer.pausePlayback();
            videoPlayer.setMuteAble(false);
            playbackController.setSuppressed(false);
            // stopRecording returns the recorded file name, whose duration is then read.
            String fileName = voiceSoundEngine.stopRecording();
            int length = org.wysaid.view.MediaInfo.getInstance().getDuration(fileName);
            playbackController.adjustSelectedLength(length);
            playbackController.syncVoiceOverModel();
            playbackController.setSelectedActive(true);
            return true;
        }
        return false;
    }

    /**
     * Tells whether a position is free for a new voice-over, skipping the model with the given id;
     * a null list allows any position.
     */
    public boolean canPlaceVoiceOver(String id, int curPos) {
        List<VideoVoiceOverDraftModel> models = draftModel.voiceOver;
        if (models == null) return true;

        for (VideoVoiceOverDraftModel thisone : models) {
            if (!thisone.id.equalsIgnoreCase(id)) {
                int start = Integer.valueOf(thisone.start);
                int end = Integer.valueOf(thisone.end);
                // Bounds are inclusive: with a voice-over from 1000 to 3000, position 3000 is
                // refused and 3001 allowed.
                if (curPos >= start && curPos <= end) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the distance from a position to the nearest voice-over starting after it, or
     * Integer.MAX_VALUE when the list is empty or none starts later.
     */
    public int gapToNextVoiceOver(int curPos) {
        List<VideoVoiceOverDraftModel> models = draftModel.voiceOver;
        if (models == null || models.size() == 0) return Integer.MAX_VALUE;

        VideoVoiceOverDraftModel nearest = null;
        for (VideoVoiceOverDraftModel thisone : models) {
            int startTime = Integer.valueOf(thisone.start);
            // Starts at or before the position are skipped until a first later start is found;
            // after that a later start replaces it when it is not further away. With starts 1000,
            // 4000, 2500 and position 2000, 4000 is taken, then 2500, giving 500.
            if (nearest != null || startTime <= curPos) {
                if (nearest != null) {
                    int start = Integer.valueOf(nearest.start);
                    if (startTime > curPos && startTime <= start) {
                        nearest = thisone;
                    }
                }
            } else nearest = thisone;
        }
        if (nearest == null) {
            return Integer.MAX_VALUE;
        } else return Integer.valueOf(nearest.start) - curPos;
    }

}
