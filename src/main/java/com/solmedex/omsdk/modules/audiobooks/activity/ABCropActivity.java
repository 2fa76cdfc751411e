/*
 * Runs the audiobook crop screen. It loads the draft audio's waveform through SoundFileManager,
 * waiting on load progress when the file is not cached yet, and plays the audio while the user
 * drags the selection thumbs or the playhead. The user adds crop ranges, can preview the cropped
 * result in a full-screen popup, and hands the sorted ranges to the presenter to finish. Main
 * playback is polled by a 10 ms Timer that posts messages to the UI handler, and the preview uses
 * its own 50 ms timer and player. The flags playing, cropLoop and resumeAfterSeek tie the drag
 * callbacks to that playback loop.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audiobooks.AudiobookPresenterImpl;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.SoundFileManager;
import com.solmedex.omsdk.views.cropview.ABRrccCropView;
import com.solmedex.omsdk.views.cropview.RrccCropView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives drag events from the crop view and results from the inherited presenter field, which
 * reports back through onAudioCropped, onAudioAdded, showToast and the loading callbacks.
 */
public class ABCropActivity extends BaseABActivity implements View.OnClickListener, RrccCropView.CropViewListener {
    TextView titleView;
    TextView nextButton;
    TextView timeView;
    CheckBox playCheckBox;
    CheckBox setCropCheckBox;
    CheckBox prelistenCheckBox;
    ABRrccCropView cropView;
    /**
     * Set only when a thumb drag starts playback, so that the handler pauses once the playhead
     * reaches the selection's right edge; pausePlayback clears it.
     */
    private boolean cropLoop = false;
    /**
     * Mirrors whether playFrom started playback; pausePlayback and the completion listener reset
     * it, and onPlayStartTracking reads it.
     */
    private boolean playing = false;
    /**
     * Remembers across a playhead drag that playback was running, so the release callback can
     * restart it.
     */
    private boolean resumeAfterSeek = false;
    private PopupWindow previewPopup;
    private PreviewHolder previewHolder;

    private ABPlayer player;
    private ABPartDraftModel draftModel;
    /**
     * Ticks every 10 ms while main playback runs; each playFrom replaces it and pausePlayback
     * cancels and nulls it.
     */
    private Timer playTimer;
    /**
     * Total duration formatted once in initViews and reused as the right half of every time label.
     */
    private String durationText;

    /**
     * Shared by the preview popup's back button, PreviewHolder's start and stop methods, and
     * onDestroy; only one preview ticker is kept alive at a time.
     */
    private Timer previewTimer;

    /**
     * Message 1 is a playTimer tick and message 2 is playback completion; handling both here moves
     * Timer-thread and player events onto the UI thread, where the views can be updated.
     */
    private BaseActivity.ActivityHandler handler = new BaseActivity.ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (player != null && player.isPlaying()) {
                    int position = player.getCurrentPosition();
                    cropView.setPlayingProgress(position);
                    timeView.setText(TimeFormatter.formatMinSec(position) + "/" + durationText);
                    // Example: the selection is [5000, 12000] and a left-thumb drag started
                    // playback at 5000; once position reaches 12000 playback pauses and the
                    // playhead snaps back to 5000.
                    if (cropLoop && position >= cropView.getProgress()[1]) {
                        pausePlayback();
                        cropView.setPlayingProgress(cropView.getProgress()[0]);
                    }

                }
            } else if (msg.what == 2) {
                // Sent by the completion listener set in playFrom.
                pausePlayback();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            pausePlayback();
            finish();
        } else if (id == R.id.tv_next) {// 完成
            pausePlayback();
            List<RrccCropView.CropRange> cropParts = cropView.getCropRangeListWithSort();
            if (cropParts.size() == 0) {
                ToastUtils.showShortToast(getActivity(), "请至少设置一块裁剪区域");
                return;
            }
            presenter.onAction(3, draftModel, cropParts);
        } else if (id == R.id.cb_prelisten) {
            // A null sound file means the waveform has not finished loading, so the ranges cannot
            // be read yet.
            if (cropView.getSoundFile() == null) {
                ToastUtils.showShortToast(getActivity(), "加载中，请稍候");
                return;
            }
            // Main playback is paused first so it does not overlap the preview player that opens
            // when the crop completes.
            pausePlayback();

            List<RrccCropView.CropRange> cropParts = cropView.getCropRangeListWithSort();
            if (cropParts.size() == 0) {
                ToastUtils.showShortToast(getActivity(), "请至少设置一块裁剪区域");
                return;
            }
            // The presenter reports the cropped draft through onAudioCropped, which opens the
            // preview popup.
            presenter.cropAudio(draftModel, cropParts);
        } else if (id == R.id.cb_set_crop) {
            if (cropView.getSoundFile() == null) {
                ToastUtils.showShortToast(getActivity(), "加载中，请稍候");
                return;
            }
            // Turns the current thumb selection into a stored range, after applyCrop's length
            // checks.
            applyCrop();
        }
    }


    @Override
    public void onRangeDeleted(RrccCropView.CropRange range) {

    }

    @Override
    public void onLeftThumbValueChanged(int progress) {
        pausePlayback();
    }

    @Override
    public void onLeftThumbStopTracking(int progress) {
    }

    @Override
    public void onLeftThumbStartTracking(int progress) {
        // Starts looping playback from the new start so the user hears where the cut begins; any
        // later value change pauses it again through pausePlayback.
        cropLoop = true;
        playFrom(progress);
    }

    @Override
    public void onPlayStartTracking(int progress) {
        if (playing) {            //记录拖动前的播放状态，如果为播放状态，则暂停播放，结束拖动后根据刚才的播放状态判断是否要继续播放
            resumeAfterSeek = true;
            pausePlayback();
        }

    }

    @Override
    public void onPlayStopTracking(int progress) {
        if (resumeAfterSeek) {
            resumeAfterSeek = false;
            // Resumes from where the user released the playhead, not from where playback was
            // paused.
            playFrom(progress);
        }
        // Updated here because ticks stop while paused, and the handler would otherwise leave the
        // label at the old position.
        timeView.setText(TimeFormatter.formatMinSec(progress) + "/" + durationText);

    }

    @Override
    public void onRightThumbStopTracking(int progress) {
    }

    @Override
    public void onRightThumbValueChanged(int progress) {
        pausePlayback();
    }

    @Override
    public void onRightThumbStartTracking(int progress) {
        // Plays the three seconds before the right edge, clamped to the left edge. Example: right
        // at 10000 and left at 2000 gives start 7000. With left at 8000 it gives 8000, and right
        // at 2000 gives 2000 - 3000 < 0, which falls back to the left edge.
        int startPos = progress - 3000;
        if (startPos <= 0 || startPos <= cropView.getProgress()[0]) {
            startPos = cropView.getProgress()[0];
        }
        cropLoop = true;
        playFrom(startPos);
    }

    @Override
    public void onEmptyDraft() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果要访问的是 BACK 按键的话
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Behaves like the back icon: playback stops before finishing, and returning true
            // consumes the key.
            pausePlayback();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onAudioCropped(final ABPartDraftModel new_draft) {
        // Presenter callbacks are wrapped in runOnUiThread so they can be delivered from a non-UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("ab_audio_crop showPreviewPop start.");

                previewPopup = null;

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_ab_preview, null);

                previewPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                previewPopup.setFocusable(true);
                previewPopup.setOutsideTouchable(false);
                previewPopup.setBackgroundDrawable(new BitmapDrawable());
                previewPopup.showAtLocation(container, Gravity.CENTER, 0, 0);
                // The preview layout reuses the crop header, but the preview only plays the
                // result, so its next button is hidden.
                view.findViewById(R.id.tv_next).setVisibility(View.GONE);
                previewHolder = new PreviewHolder(view, new_draft);
                previewHolder.cropView.setShownBottomTime(false);
                view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Teardown order: stop the sound, cancel the ticker so it schedules no
                        // more position queries, release the preview player, then dismiss the
                        // popup.
                        if (previewHolder.player != null && previewHolder.player.isPlaying()) {
                            previewHolder.player.stop();
                        }
                        if (previewTimer != null) {
                            previewTimer.cancel();
                        }
                        if (previewHolder.player != null) {
                            previewHolder.player.release();
                        }
                        if (previewPopup != null && previewPopup.isShowing()) {
                            previewPopup.dismiss();
                        }
                    }
                });

                // The preview shows a playhead only, without a range slider.
                previewHolder.cropView.setShownMultiSlider(false);
                String textDuration = TimeFormatter.formatMinSec(new_draft.duration);
                previewHolder.timeView.setText("00:00/" + textDuration);
                // The cropped file is loaded straight from its path, not through
                // SoundFileManager's cache.
                previewHolder.cropView.loadSoundFile(getActivity(), new_draft.projectPath, 0);
                previewHolder.titleView.setText("音频预听");
                previewHolder.playCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles on the preview player's real state rather than on the checkbox
                        // state.
                        if (previewHolder.player.isPlaying()) {
                            previewHolder.stopPreview();
                        } else {
                            previewHolder.startPreview(previewHolder.cropView.getPlayingPosition());
                        }
                    }
                });

                LogUtil.e("ab_audio_crop showPreviewPop end.");
            }
        });
    }

    /**
     * Set when a preview seek drag began during playback, so releasing the drag restarts it from
     * the dropped position.
     */
    private boolean previewSeeking = false;

    @Override
    public int getMp3Duration(String mp3Path) {
        // Returns 0 for every path without reading the file.
        return 0;
    }

    @Override
    public void showToast(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(getActivity(), error);
            }
        });
    }

    @Override
    public void onAudioAdded(final Object audio) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The presenter's result is expected to be an ABPartDraftModel; it is returned to
                // the caller under the extra "data" with RESULT_OK.
                ABPartDraftModel partModel = (ABPartDraftModel) audio;

                Intent data = new Intent();
                data.putExtra("data", partModel);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void showLoading(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().show(getActivity(), tips);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * Holds the preview popup's views and a separate ABPlayer for the cropped file, independent of
     * the main player. Its methods and listeners go through the outer previewHolder field, which
     * only points to this instance after the constructor returns, so they rely on being called
     * from later user events.
     */
    private class PreviewHolder {
        TextView titleView;
        CheckBox playCheckBox;
        TextView timeView;
        ABRrccCropView cropView;

        ABPlayer player;
        String durationText;

        public PreviewHolder(View view, ABPartDraftModel new_draft) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            playCheckBox = (CheckBox) view.findViewById(R.id.cb_play);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            cropView = (ABRrccCropView) view.findViewById(R.id.rrcc_crop_view);
            // A second player on the cropped file, released by the popup's back button.
            player = new ABPlayer(getActivity(), new_draft.projectPath);
            durationText = TimeFormatter.formatMinSec(new_draft.duration);


            cropView.getPlayingSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Only a drag that interrupts playback sets the flag; dragging while paused
                    // just moves the playhead.
                    if (previewHolder.player != null && previewHolder.player.isPlaying()) {
                        previewSeeking = true;
                        previewHolder.stopPreview();
                    }

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (previewSeeking) {
                        previewSeeking = false;
                        previewHolder.startPreview(seekBar.getProgress());
                    }

                }
            });
        }

        public void startPreview(int time) {
            // The completion listener is reset on each start; it returns the preview to its paused
            // look at position 0.
            previewHolder.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (previewTimer != null) {
                        previewTimer.cancel();
                    }
                    previewHolder.player.pause();
                    // In both players a checked play box means paused and an unchecked one means
                    // playing.
                    previewHolder.playCheckBox.setChecked(true);
                    previewHolder.cropView.setPlayingProgress(0);
                    previewHolder.timeView.setText("00:00/" + durationText);
                }
            });
            previewHolder.player.start(time);
            previewHolder.playCheckBox.setChecked(false);
            if (previewTimer != null) {
                previewTimer.cancel();
            }
            previewTimer = new Timer();
            // TimerTask runs on a timer thread, so each 50 ms tick posts the label and playhead
            // update back to the UI thread.
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = previewHolder.player.getCurrentPosition();
                            LogUtil.d("ab_audio_crop pre listen timer pos:" + position);
                            String curTime = TimeFormatter.formatMinSec(position);
                            previewHolder.timeView.setText(curTime + "/" + durationText);
                            previewHolder.cropView.setPlayingProgress(position);
                        }
                    });

                }
            }, 0, 50);
            previewHolder.playCheckBox.setText("暂停");

        }

        /**
         * Pauses rather than stops, keeping the player's position so startPreview can resume from
         * the playhead.
         */
        public void stopPreview() {
            if (previewTimer != null) {
                previewTimer.cancel();
            }
            previewHolder.player.pause();
            previewHolder.playCheckBox.setChecked(true);
            previewHolder.playCheckBox.setText("播放");

        }
    }

    /**
     * 应用裁剪区间
     */
    private void applyCrop() {
        // Holds the selection as {start, end} in milliseconds.
        int progress[] = cropView.getProgress();
        int duration = cropView.getDuration();
        LogUtil.d("ab_audio_crop set crop [" + progress[0] + "," + progress[1] + "]");

        // Example: [2000, 2800] spans 800 ms, which is rejected.
        if (progress[1] - progress[0] < 1000) {
            ToastUtils.showShortToast(this, "裁剪必须大于1s");
            return;
        }

        // At least one second of audio must remain after cutting. Example: with duration 60000,
        // [0, 59500] gives 60500 >= 60000 and is rejected, while [0, 58000] gives 59000 and is
        // accepted.
        if (progress[1] - progress[0] + 1000 >= duration) {
            ToastUtils.showShortToast(this, "裁剪完后音频不能小于1s");
            return;
        }

        // CropRange is an inner class of the crop view, so it is created through that instance.
        cropView.addRange(cropView.new CropRange(progress));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops main playback when the screen leaves the foreground, which also stops its ticker.
        pausePlayback();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both tickers before releasing the main player, so no tick queries a released
        // player.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (cropView != null) {
            cropView.onReady();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ab_crop;
    }

    FrameLayout container;

    /**
     * Must run after draftModel is read from the intent, because the duration label uses
     * draftModel.duration.
     */
    private void initViews() {
        container = (FrameLayout) findView(R.id.fl_container);

        cropView = (ABRrccCropView) findView(R.id.rrcc_crop_view);
        timeView = (TextView) findView(R.id.tv_time);
        findView(R.id.iv_back).setOnClickListener(this);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
        nextButton.setText("完成");
        titleView = (TextView) findView(R.id.tv_title);
        titleView.setText("音频裁剪");
        playCheckBox = (CheckBox) findView(R.id.cb_play);
        setCropCheckBox = (CheckBox) findView(R.id.cb_set_crop);
        prelistenCheckBox = (CheckBox) findView(R.id.cb_prelisten);
        prelistenCheckBox.setOnClickListener(this);
        setCropCheckBox.setOnClickListener(this);

        durationText = TimeFormatter.formatMinSec(draftModel.duration);
        timeView.setText("00:00/" + durationText);

        playCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropView.getSoundFile() == null) {
                    // A click has already toggled the box, so it is re-checked to keep the paused
                    // look while loading.
                    playCheckBox.setChecked(true);
                    ToastUtils.showShortToast(getActivity(), "加载中，请稍候");
                    return;
                }

                // player is created in initView after initViews, and is non-null by the time a
                // click can arrive.
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    playFrom(cropView.getPlayingPosition());
                }
            }
        });


        cropView.setOnRrccCropViewListener(this);
    }

    @Override
    public void initView() {
        String columnId = getIntent().getStringExtra("movie_id");
        draftModel = (ABPartDraftModel) getIntent().getSerializableExtra("data");


        // The presenter is created before the views, so the click handlers can use it.
        presenter = new AudiobookPresenterImpl(this);
        presenter.createDraft(columnId);

        initViews();

        player = new ABPlayer(this, draftModel.projectPath);


        SoundFileManager soundFileManager = SoundFileManager.getInstance();
        final String srcPath = draftModel.projectPath;
        // When the file is not cached, a load starts unless one is already under way for this
        // path, and a listener waits for it; otherwise the waveform is drawn right away.
        if (soundFileManager.get(srcPath) == null) {
            if (!soundFileManager.containsKey(srcPath)) {
                soundFileManager.load(srcPath);
            }
            soundFileManager.registListenter(srcPath, new SoundFile2.ProgressListener2() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    if (cropView == null || cropView.getWaveformView() == null) {
                        return true;
                    }

                    LogUtil.d("ab_audio_crop", "reportProgress fractionComplete:" + fractionComplete);
                    // Below completion, progress is shown as a percentage; for example, 0.4567
                    // becomes "45.67%".
                    if (fractionComplete < 1) {
                        DecimalFormat df = new DecimalFormat("#.00");//初始化Format
                        String progress = df.format(fractionComplete * 100);//format 返回的是字符串
                        cropView.getWaveformView().setHasProgress(progress + "%");
                    } else {
                        //加载完成后延迟50ms再显示波形图
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadWaveform();
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }).start();
                    }
                    return true;
                }
            });

            // Returns early here; loadWaveform will run from the listener once loading completes.
            return;
        }
        loadWaveform();
    }

    private void loadWaveform() {
        SoundFileManager soundFileManager = SoundFileManager.getInstance();
        final String srcPath = draftModel.projectPath;
        SoundFile2 pSoundFile = soundFileManager.get(srcPath);
        // Returns with nothing drawn when the cache holds no decoded file yet.
        if (pSoundFile == null) {
            return;
        }
        cropView.setSoundFile(this, pSoundFile);
        // The view's duration is read from the file itself, but the initial selection below uses
        // draftModel.duration.
        cropView.setDuration((int) ABRrccCropView.getVideoDuration(srcPath));
        // The playhead starts at the middle of the draft.
        cropView.setPlayingProgress(draftModel.duration / 2);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The selection starts out covering the whole draft, from 0 to
                // draftModel.duration.
                cropView.setProgress(0, draftModel.duration);
            }
        }, 200);
    }

    public void playFrom(int start) {
        // Does nothing while playback is running, so callers that want a new start position must
        // pause first.
        if (player == null || player.isPlaying() || cropView.getSoundFile() == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Message 2 makes the handler run pausePlayback on the UI thread; the player is
                // then rewound and the playhead reset to 0.
                handler.sendEmptyMessage(2);
                player.setOnSeekCompleteListener(null);
                player.seekTo(0);
                cropView.setPlayingProgress(0);
                playing = false;
            }
        });

        // Set before start so that a playhead drag begun immediately sees the running state.
        playing = true;
        player.start(start);
        playCheckBox.setChecked(false);
        playCheckBox.setText("暂停");
        // The previous ticker is cancelled so only one 10 ms loop ever posts tick messages.
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 10);
    }

    public void pausePlayback() {
        // Changes nothing when the player is not playing, so callers can invoke it unconditionally
        // before finishing or cropping.
        if (player != null && player.isPlaying()) {
            playing = false;
            player.pause();
            playCheckBox.setChecked(true);
            if (playTimer != null) {
                playTimer.cancel();
            }
            playCheckBox.setText("播放");
            playTimer = null;
            // Cleared so a later play from the play button is not cut off at the selection's right
            // edge.
            cropLoop = false;
        }
    }

}
