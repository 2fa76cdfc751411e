/*
 * Runs the screen where the user picks a span of an audio draft on a waveform, previews it and
 * cuts it out. initView reads the draft, movie id and background-music flag from the intent,
 * builds the presenter and Dagger component, and registers for EventBus and alarm events. It then
 * calls initCropView, loadWaveform and setupGuide in that order. Once the waveform is loaded,
 * applySoundFile binds it to the crop view, and while audio plays a Timer posts message 1 to the
 * handler so the cursor follows the player. Thumb callbacks keep cropStart, cropEnd and the prompt
 * text current, and the cut button validates the span, asks for confirmation and passes the sorted
 * ranges to presenter.saveDraft.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.solmedex.common.base.BaseActivity.ActivityHandler;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingModule;
import com.solmedex.omsdk.modules.audioreading.di.DaggerAudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.view.AudioReadingView;
import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;
import com.solmedex.omsdk.modules.audioreading.presenter.CallStateListener;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.AlarmListener;
import com.solmedex.omsdk.utils.AlarmReceiver;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.SoundFileManager;
import com.solmedex.omsdk.views.cropview.AudioReadingCropView;
import com.solmedex.omsdk.views.cropview.RrccCropView;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;
import com.solmedex.rrcc.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioReadingCropActivity extends BaseActivity implements AudioReadingView
        , RrccCropView.CropViewListener {
    @BindView(R.id.cb_play)
    CheckBox cbPlay;
    @BindView(R.id.cb_cancel)
    CheckBox cbCancel;
    @BindView(R.id.cb_cut)
    CheckBox cbCut;
    @BindView(R.id.mRrccCropView)
    AudioReadingCropView mRrccCropView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_time_prompt)
    TextView tvTimePrompt;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.viewParent)
    ViewGroup viewParent;
    private ABPartDraftModel draftModel;
    /**
     * Created in initView and handed to the Dagger module; it also supplies the background music
     * that playBgm reads.
     */
    AudioCropPresenter presenter;
    private AudioReadingComponent component;

    private Context context;

    private ABPlayer player;
    private Timer progressTimer;
    private MediaPlayer bgmPlayer;
    /**
     * Set by playBgm even when preparing the music fails, and cleared by pauseBgm; while it is
     * true, playBgm returns at once.
     */
    private boolean bgmPlaying;
    /**
     * Replaced on each initCropView call, which first stops the previous listener so listeners do
     * not pile up.
     */
    private CallStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private AlarmListener alarmListener;
    private AlarmReceiver alarmReceiver;
    private String durationText;
    /**
     * Time of the last minimum-length toast, used by showMinLengthTip to limit repeats.
     */
    private long lastToastTime = 0L;
    /**
     * Crop bounds in milliseconds. onLeftThumbStopTracking and onRightThumbStopTracking keep cropEnd - cropStart at
     * 1000 or more, except where the right edge is clamped to totalDuration.
     */
    private int cropStart;
    private int cropEnd;
    private int totalDuration;
    /**
     * True only for playback started from dragging a crop thumb; the handler then stops playback
     * at the right thumb and rewinds the cursor to the left thumb.
     */
    private boolean cropPlaying = false;
    /**
     * True from startPlayback until a pause or completion; onPlayStartTracking and onEvent use it
     * to decide whether to pause.
     */
    private boolean playActive = false;
    private String movieId = "";
    private String startText = "00:00";
    private String endText = "";
    /**
     * Read from the "is_need_bgm" extra, with true as the default; when false, playBgm does
     * nothing.
     */
    private boolean needBgm = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_reading_crop;
    }

    @Override
    public void initView() {
        // Stored so the anonymous listeners and runnables below can reach the activity as a
        // Context.
        context = this;
        tvTitle.setText(R.string.crop);
        // The check avoids a second registration with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        movieId = getIntent().getStringExtra("movie_id");
        draftModel = (ABPartDraftModel) getIntent().getSerializableExtra("data");

        presenter = new AudioCropPresenter(this);
        // Tells the presenter which movie to load; its results come back through onDataLoaded.
        presenter.initMovie(movieId);
        needBgm = getIntent().getBooleanExtra("is_need_bgm", true);
        AudioReadingModule audioReadingModule = new AudioReadingModule(presenter);
        component = DaggerAudioReadingComponent.builder().audioReadingModule(audioReadingModule).appComponent(((Dagger2Application) getApplication()).getComponent()).build();
        component.inject(AudioReadingCropActivity.this);

        alarmReceiver = new AlarmReceiver();
        alarmListener = new AlarmListener(alarmReceiver, context);
        // The receiver stays registered until onDestroy.
        alarmListener.registerAlarmReceiver();

        // Order matters: initCropView sets the crop bounds and totalDuration from draftModel
        // before the waveform and guide use the view.
        initCropView();
        loadWaveform();
        setupGuide();
    }

    private void setupGuide() {
        // two guide pages, both anchored to the playing seek bar
        HighlightOptions highLight1 = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.audio_reading_crop_guide_1, Gravity.BOTTOM, 1))
                .build();

        GuidePage highLightView1 = GuidePage
                .newInstance().addHighLight(mRrccCropView.getPlayingSeekBar(), highLight1);

        HighlightOptions highLight2 = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.audio_reading_crop_guide_2, Gravity.BOTTOM, 1))
                .build();

        GuidePage highLightView2 = GuidePage
                .newInstance().addHighLight(mRrccCropView.getPlayingSeekBar(), highLight2);

        NewbieGuide.with(this)
                .setLabel("relative")
                .addGuidePage(highLightView1)
                .addGuidePage(highLightView2)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                        // While a guide page shows, the cursor moves to the middle of the draft,
                        // for example 30000 ms for a 60000 ms draft.
                        mRrccCropView.setPlayingProgress(draftModel.duration/2) ;
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        mRrccCropView.setPlayingProgress(0);
                    }
                })
                .show();
    }

    private void loadWaveform() {
        // Frees the previous player when onDataLoaded reloads a new draft.
        if (player != null) {
            player.release();
        }
        player = new ABPlayer(this, draftModel.projectPath);
        SoundFileManager manager = SoundFileManager.getInstance();
        String projectPath = draftModel.projectPath;
        SoundFile2 sf = manager.get(projectPath);

        // With no decoded file cached yet, a load starts only if none is already tracked for this
        // path, and a listener waits for it to finish.
        if (sf == null) {
            if (!manager.containsKey(projectPath)) {
                manager.load(projectPath);
            }
            manager.registListenter(projectPath, new SoundFile2.ProgressListener2() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    if (mRrccCropView == null || mRrccCropView.getWaveformView() == null) {
                        // The view is already gone, so the progress report is ignored.
                        return true;
                    }
                    if (fractionComplete < 1) {
                        // Formats the fraction as a percentage with two decimals, e.g. 0.4567
                        // becomes "45.67%" on the waveform.
                        DecimalFormat decimalFormat = new DecimalFormat("#.00");
                        String res = decimalFormat.format(fractionComplete * 100);
                        mRrccCropView.getWaveformView().setHasProgress(res + "%");
                    } else {
                        // After a full load, a background thread waits 50 ms and then calls
                        // applySoundFile on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            applySoundFile();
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
        } else {
            applySoundFile();
        }
    }

    @Override
    public void onLeftThumbValueChanged(int s) {
        // Moving either thumb pauses any running playback.
        AudioReadingCropActivity.this.pausePlayback();
    }

    @Override
    public void onLeftThumbStartTracking(int progress) {
        // Previews from the left thumb; the handler stops the preview when it reaches the right
        // thumb.
        cropPlaying = true;
        startPlayback(progress);
    }

    @Override
    public void onLeftThumbStopTracking(int p) {
        // keep the selected range at least one second long
        if (cropEnd - p < 1000) {
            showMinLengthTip();
            // Inside this branch p is always above cropEnd - 1000, so the thumb snaps back and
            // cropStart is left unchanged; e.g. with cropEnd 5000 and p 4500, the thumb moves to
            // 4000.
            if (p != cropEnd - 1000) {
                mRrccCropView.setLeftProgress(cropEnd - 1000);
                return;
            }
        }
        startText = RrccCropView.formatMinutesSeconds(p);
        cropStart = p;
        updateRangePrompt();
    }

    @Override
    public void onPlayStartTracking(int progress) {
        // Playback pauses while the cursor is dragged, and resumeAfterSeek remembers to restart it
        // on release.
        if (playActive) {
            resumeAfterSeek = true;
            pausePlayback();
        }
    }

    @Override
    public void onPlayStopTracking(int progress) {
        if (resumeAfterSeek) {
            resumeAfterSeek = false;
            // Restarts at the release point only if playback was running when the drag began.
            startPlayback(progress);
        }
        // The time label updates even when playback stays paused.
        tvTime.setText(TimeFormatter.formatMinSec(progress) + "/" + durationText);
    }

    @Override
    public void onRightThumbValueChanged(int progress) {
        AudioReadingCropActivity.this.pausePlayback();
    }

    @Override
    public void onRightThumbStartTracking(int progress) {
        // preview from three seconds before the right edge, but not before the left edge
        int p = progress - 3000;
        // Example: at 5000 ms the preview starts at 2000 ms, or at the left thumb if that lies
        // later; at 2000 ms, p is -1000, so the left thumb is used.
        if (p <= 0) {
            p = mRrccCropView.getProgress()[0];
        } else {
            if (p <= mRrccCropView.getProgress()[0]) {
                p = mRrccCropView.getProgress()[0];
            }
        }
        cropPlaying = true;
        startPlayback(p);
    }

    @Override
    public void onRightThumbStopTracking(int p) {
        // keep the selected range at least one second long
        if (p - cropStart < 1000) {
            showMinLengthTip();
            // Snaps the right thumb to one second past cropStart, but not past the end; e.g.
            // cropStart 2000, p 2500 and totalDuration 2800 give 2800.
            if (p - cropStart != 1000) {
                int right = cropStart + 1000;
                if (right >= totalDuration) {
                    right = totalDuration;
                }
                mRrccCropView.setRightProgress(right);
                return;
            }
        }
        endText = RrccCropView.formatMinutesSeconds(p);
        cropEnd = p;
        updateRangePrompt();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the menu button: it pauses, returns the draft with RESULT_OK and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(ivMenu);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (mRrccCropView != null) {
            mRrccCropView.getWaveformView().release();
        }
        // Passing 0 stops all call-state callbacks to the listener.
        telephonyManager.listen(phoneStateListener, 0);
        alarmListener.unRegisterAlarmReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, message);
            }
        });
    }

    @Override
    public void onDataLoaded(Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the draft with the presenter's result, then resets the crop view and
                // reloads the waveform for it.
                draftModel = (ABPartDraftModel) data;
                initCropView();
                loadWaveform();
            }
        });
    }

    @Override
    public void showTip(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the loading dialog with the given message.
                LoadingDialogManager.getInstance().show((Activity) context, message);
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the loading dialog.
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Message 2 makes the handler call pausePlayback.
        handler.sendEmptyMessage(2);
    }

    private void initCropView() {
        // Stops the previous call listener before adding a new one, so a call pauses playback
        // through onPhoneRinging.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, 0);
        }
        phoneStateListener = new CallStateListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Resets the crop span to the whole draft and clears the waveform until applySoundFile
        // supplies the new one.
        mRrccCropView.setProgress(0, draftModel.duration);
        mRrccCropView.getWaveformView().clear();
        mRrccCropView.setPlayingProgress(0);
        durationText = TimeFormatter.formatMinSec(draftModel.duration);
        totalDuration = draftModel.duration;
        String playingText = "00:00/" + durationText;
        tvTime.setText(playingText);
        startText = "00:00";
        // The crop state here must match the thumbs set above, or the length checks in the
        // stop-tracking callbacks would use stale bounds.
        cropStart = 0;
        cropEnd = draftModel.duration;
        endText = durationText;
        updateRangePrompt();

        cbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback cannot start before the waveform is loaded, so the button stays in its
                // unchecked (play) look and a toast is shown.
                if (mRrccCropView.getSoundFile() == null) {
                    cbPlay.setChecked(true);
                    ToastUtils.showShortToast(context, "加载中，请稍候");
                    return;
                }
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback(mRrccCropView.getPlayingPosition());
                }
            }
        });

        mRrccCropView.setOnRrccCropViewListener(this);
        mRrccCropView.getPlayingSeekBar().setThumb(getResources().getDrawable(R.mipmap.om_ic_seekbar_thumb_point));
        mRrccCropView.getWaveformView().setWaveColor(getResources().getColor(R.color.bg_red_bt));
        mRrccCropView.leftTimeText.setTextColor(getResources().getColor(R.color.tv_black));
        mRrccCropView.rightTimeText.setTextColor(getResources().getColor(R.color.tv_black));
        mRrccCropView.leftTimeText.setVisibility(View.GONE);
        mRrccCropView.rightTimeText.setVisibility(View.GONE);
        mRrccCropView.getWaveformView().setTextColor(getResources().getColor(R.color.bg_66));
    }

    private void showMinLengthTip() {
        long current = System.currentTimeMillis();
        // Allows one toast per two seconds; calls at 0, 1500 and 2500 ms show toasts only at 0 and
        // 2500.
        if (current - lastToastTime > 2000) {
            ToastUtils.showShortToast(getApplicationContext(), "裁剪时长不得小于1秒");
            lastToastTime = current;
        }
    }

    private void updateRangePrompt() {
        // Joins the formatted start and end with "--" inside the prompt text.
        String range = startText + "--" + endText;
        String template = "裁剪区域为" + range + "时段";
        tvTimePrompt.setText(template);
    }

    @OnClick({R.id.cb_play, R.id.cb_cancel, R.id.cb_cut, R.id.iv_menu})
    public void onClick(View view) {
        if (view.getId() == R.id.cb_play) {
            // Same rules as the cbPlay listener set in initCropView.
            if (mRrccCropView.getSoundFile() == null) {
                cbPlay.setChecked(true);
                ToastUtils.showShortToast(context, "加载中，请稍候");
                return;
            }
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback(mRrccCropView.getPlayingPosition());
            }
        } else if (view.getId() == R.id.iv_menu || view.getId() == R.id.cb_cancel) {
            // Playback pauses before the result is returned, and the possibly updated draft is
            // passed back.
            pausePlayback();
            Intent intent = new Intent();
            intent.putExtra("data", draftModel);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.cb_cut) {
            TalkingDataConstants.onEvent(context, "有声读物" ,"裁掉按钮");
            // Validation and the confirmation dialog happen in checkAndCrop.
            checkAndCrop();
        }
    }

    private void applySoundFile() {
        SoundFileManager manager = SoundFileManager.getInstance();
        String path = draftModel.projectPath;
        SoundFile2 sf = manager.get(path);
        // The decoded file is not ready yet, so loadWaveform's listener will call this again once
        // loading completes.
        if (sf == null) {
            return;
        }
        mRrccCropView.setSoundFile(this, sf);
        // The view's duration comes from the audio file at the path, and checkAndCrop later checks
        // the span against this value.
        mRrccCropView.setDuration((int) AudioReadingCropView.getVideoDuration(path));
        mRrccCropView.setPlayingProgress(0);
        // The bounds are set again 200 ms later, after the view has taken the sound file.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRrccCropView.setProgress(0, draftModel.duration);
            }
        }, 200);

    }

    private void checkAndCrop() {
        int[] progress = mRrccCropView.getProgress();
        int duration = mRrccCropView.getDuration();
        LogUtil.d("audio_reading_crop set crop [" + progress[0] + "," + progress[1] + "]");
        // Example: with duration 10000, [2000, 9500] passes because 7500 + 1000 < 10000, while [0,
        // 9500] fails because less than one second would remain.
        if (progress[1] - progress[0] < 1000) {
            ToastUtils.showShortToast(this, "裁剪必须大于1s");
            return;
        }
        if (progress[1] - progress[0] + 1000 >= duration) {
            ToastUtils.showShortToast(this, "裁剪完后音频不能小于1s");
            return;
        }
        showCropConfirm(progress);
    }

    private void applyCrop(int[] range) {
        // The crop view stores the span as a range, and the sorted list of all its ranges goes to
        // the presenter.
        mRrccCropView.addRange(mRrccCropView.new CropRange(range));
        List<RrccCropView.CropRange> set = mRrccCropView.getCropRangeListWithSort();
        if (set.size() == 0) {
            ToastUtils.showShortToast(context, "请至少设置一块裁剪区域");
            return;
        }
        // The first argument, 3, is passed to saveDraft as given.
        presenter.saveDraft(3, draftModel, set);
    }

    private void showCropConfirm(final int[] progress) {
        // Playback pauses before the dialog opens.
        handler.sendEmptyMessage(2);
        new TipsDialog(context, getString(R.string.warm_tips),
                "确定是否裁掉" + startText + "--" + endText + "这段区间的音频？", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                // On confirm the background-music player is freed; playBgm creates a new one if it
                // is needed again.
                if (bgmPlayer != null) {
                    bgmPlayer.release();
                }
                bgmPlayer = null;
                applyCrop(progress);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Set by onPlayStartTracking and cleared by onPlayStopTracking.
     */
    private boolean resumeAfterSeek = false;

    // message 1: progress tick, message 2: pause
    private ActivityHandler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // On each tick the cursor and time label follow the player, and ticks arriving after a
            // pause do nothing because isPlaying is false.
            if (msg.what == 1) {
                if (player != null && player.isPlaying()) {
                    int position = player.getCurrentPosition();
                    mRrccCropView.setPlayingProgress(position);
                    String s = TimeFormatter.formatMinSec(position) + "/" + durationText;
                    tvTime.setText(s);

                    // Stops a thumb preview at the right thumb, e.g. at 8000 ms with the right
                    // thumb at 8000, and puts the cursor back on the left thumb.
                    if (cropPlaying && position >= mRrccCropView.getProgress()[1]) {
                        pausePlayback();
                        mRrccCropView.setPlayingProgress(mRrccCropView.getProgress()[0]);
                    }
                }
            } else if (msg.what == 2) {
                pausePlayback();
            }
        }
    };

    public void startPlayback(int progress) {
        // Does nothing if playback is already running or the waveform is not loaded, so repeated
        // taps do not restart it.
        if (player == null || player.isPlaying() || mRrccCropView.getSoundFile() == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion playback pauses, the player rewinds to 0, the progress timer stops
                // and the button returns to its listen state.
                handler.sendEmptyMessage(2);
                mp.setOnSeekCompleteListener(null);
                mp.seekTo(0);
                mRrccCropView.setPlayingProgress(0);
                playActive = false;
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                cbPlay.setChecked(true);
                cbPlay.setText(getString(R.string.try_listen));
                cropPlaying = false;
            }
        });

        playActive = true;
        // The main player starts at progress and the music starts at a matching position.
        player.start(progress);
        playBgm(progress);
        cbPlay.setChecked(false);
        cbPlay.setText("暂停");
        if (progressTimer != null) {
            // The old timer is cancelled so only one timer posts ticks.
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs off the UI thread, so it only posts message 1 and the handler
                // updates the views.
                handler.sendEmptyMessage(1);
            }
        }, 0, 10);
    }

    @Override
    public void onPhoneRinging() {
        pausePlayback();
    }

    public void pausePlayback() {
        // The background music pauses even when the main player is already stopped.
        pauseBgm();
        if (player == null || !player.isPlaying()) {
            return;
        }
        playActive = false;
        player.pause();
        cbPlay.setChecked(true);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        cbPlay.setText(getString(R.string.try_listen));
        progressTimer = null;
        // Clearing this stops the handler from applying the preview end check once playback
        // resumes from the play button.
        cropPlaying = false;
    }

    public boolean isCropAllowed() {
        return false;
    }

    @Override
    public void onRangeDeleted(RrccCropView.CropRange cropRange) {

    }

    private void playBgm(int pos0) {
        if (!needBgm) {
            return;
        }
        // Skips starting when music is already marked as playing, or when the presenter has no
        // music or an empty path.
        if (bgmPlaying
                || presenter.getBgMusic() == null
                || TextUtils.isEmpty(presenter.getBgMusic().projectPath)) {
            return;
        }
        final int pos = pos0;
        String path = presenter.getBgMusic().projectPath;
        final float volume = presenter.getBgMusic().volume;
        if (bgmPlayer == null) {
            // Created once and reused, since it is reset and given its data source again below.
            bgmPlayer = MediaPlayer.create(context, Uri.parse(path));
        }

        try {
            bgmPlayer.reset();
            bgmPlayer.setDataSource(path);
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinding at the end fires the seek-complete listener, which starts the
                    // music again, so it loops.
                    mp.seekTo(0);
                }
            });
            bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    LogUtil.d("audio_reading_crop play bgm  onSeekComplete!");
                    // Music starts only after the seek, so it begins at the position chosen in
                    // onPrepared.
                    mp.start();
                }
            });
            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Wraps the position into the track's length, e.g. pos 70000 with a 30000 ms
                    // track seeks to 10000.
                    int p = pos % mp.getDuration();
                    LogUtil.d("audio_reading_crop play bgm  onPrepared  pos:" + p);
                    mp.seekTo(p);
                }
            });
            bgmPlayer.setVolume(volume, volume);
            // Prepares synchronously on the calling thread; any failure is logged and bgmPlaying
            // is still set below.
            bgmPlayer.prepare();
        } catch (Exception e) {
            LogUtil.d("audio_reading_crop play bgm error:" + e.getMessage());
            e.printStackTrace();
        }
        bgmPlaying = true;
    }

    private void pauseBgm() {
        if (!bgmPlaying) {
            return;
        }
        // The flag is cleared in both branches, so a later playBgm can start the music again.
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
            bgmPlaying = false;
        } else {
            bgmPlaying = false;
        }
    }

    @Subscribe
    public void onEvent(ItemWrapper eventBean) {
        // An event of type 106 pauses playback only while it is running.
        if (eventBean.getType() == 106 && playActive) {
            handler.sendEmptyMessage(2);
        }
    }

}
