/*
 * Records a voice track in resumable segments and lets the user play it back, re-record it or pass
 * it on. Recording runs in a bound ABRecordService that writes each segment to curPath. Each pause
 * folds that segment into mergedPath: the first segment is copied, and later ones are joined to
 * prePath by an ffmpeg stream-copy concat that finishes asynchronously. Playback of mergedPath
 * goes through ABPlayer, while a Timer and a Chronometer drive the waveform cursor and the time
 * text. The service, the timer, the player's completion callback and the call listener hand
 * messages to one handler, and the recording and playing flags keep the two modes apart, since
 * starting either one first pauses the other.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audiobooks.AudiobookPresenterImpl;
import com.solmedex.omsdk.service.ABRecordService;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.NotificationUtil;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;
import com.solmedex.omsdk.views.waveview.AudioWaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ABRecordActivity extends BaseABActivity implements View.OnClickListener {
    AudioWaveView audioWaveView;
    ABWaveFormView playingWaveView;
    TextView recordButton;
    TextView playButton;
    TextView nextButton;
    Chronometer chronometer;
    MDLoadingDialog loadingDialog;

    private Timer progressTimer;
    /**
     * Null until the first segment is folded in or a join succeeds; it is released whenever
     * recording pauses and is replaced each time mergedPath is rebuilt.
     */
    private ABPlayer player;
    boolean audioProcessOn = true;
    Button processButton;

    /**
     * Message codes handled by the handler built in the constructor; code 22, also handled there,
     * has no named constant.
     */
    private final int msgProgressUpdate = 100;
    private final int msgPlayComplete = 102;
    private final int msgResetTimer = 103;
    private final int msgResumeWave = 104;
    private final int msgCallInterrupt = 105;
    private final int msgPlayerReady = 106;
    TextView rerecordButton;

    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;

    //录音机音频录制
    private boolean recording = false;
    //播放音频
    private boolean playing = false;
    /**
     * Total recorded time in ms across all segments so far. startRecording moves the chronometer
     * base back by it so the count continues, e.g. 12000 after twelve seconds makes the next
     * segment start at 00:12. pauseRecording recomputes it and resetRecording sets it to zero.
     */
    private long elapsedMillis = 0;
    //波形的颜色
    private int waveColor = Color.parseColor("#03ebf9");
    /**
     * All three paths share one generated name. curPath holds the latest segment, prePath the
     * audio before it, and mergedPath the full track that playback, the duration checks and the
     * next screen read.
     */
    private String curPath, prePath, mergedPath, movieId;
    /**
     * durationText is the chronometer text captured at the last pause and serves as the total in
     * the position/total playback format.
     */
    private String concatCommand, durationText;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;

    private boolean serviceBound = false;
    /**
     * resumeAfterSeek records that a seek drag paused playback, so that release can restart it.
     * pausedByCall is set when ringing interrupts an active recording and is consumed in onResume.
     */
    private boolean resumeAfterSeek = false, pausedByCall = false;
    EditText dbfsEdit, ebEdit;

    /**
     * Null until onServiceConnected runs; the button handlers that call into it need the bind to
     * have completed first.
     */
    private ABRecordService recordService;
    //监听录音服务的连接状态
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("abRecrod_Service ====onServiceConnected");
            serviceBound = true;
            recordService = ((ABRecordService.ABRecordBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("abRecrod_Service ====onServiceDisconnected");
            serviceBound = false;
        }
    };
    /**
     * Time of the last accepted play/pause tap, used for the one-second debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Created in the constructor rather than in initView, so it exists before anything can post to
     * it.
     */
    private BaseActivity.ActivityHandler handler;

    public ABRecordActivity() {
        // Receives messages from the record service, the progress Timer, the player's completion
        // callback and the call listener, so view updates happen in handleMessage and not on the
        // Timer's own thread.
        handler = new BaseActivity.ActivityHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 22) {  //没有权限，弹出提示框
                    Toast.makeText(getOwner(), "没有麦克风权限", Toast.LENGTH_SHORT).show();
                    resetRecording();
                } else if (msg.what == msgProgressUpdate) {//播放进度
                    if (playingWaveView != null) {
                        // Moves the playback cursor to the player's current position; the Timer
                        // posts this every 5 ms while playing.
                        playingWaveView.setPlaying(player.getCurrentPosition());
                    }
                } else if (msg.what == msgPlayComplete) {//播放完成
                    LogUtil.d("MyABRecord  playAudiobooks onCompletion mHandler!");
                    pausePlayback();
                } else if (msg.what == msgPlayerReady) {//创建播放器
                    player = new ABPlayer(getOwner(), mergedPath);
                } else if (msg.what == msgResetTimer) {//重置计时器
                    if (playingWaveView != null) {
                        playingWaveView.setPlaying(0);
                        // Returns the time text to zero over the known total, e.g. "00:00/00:12"
                        // when durationText is "00:12".
                        chronometer.setFormat("%s/" + durationText);
                        chronometer.setBase(SystemClock.elapsedRealtime());
                    }
                } else if (msg.what == msgResumeWave) {//恢复音频绘制
                    // Restarts the live waveform only if a recording is still in progress;
                    // onResume posts this 100 ms after the screen returns.
                    if (recording && audioWaveView != null) {
                        audioWaveView.setPause(false);
                    }
                } else if (msg.what == msgCallInterrupt) {//电话打断
                    // pauseRecording returns at once when nothing is recording, so ringing while
                    // idle changes nothing.
                    pauseRecording();
                }
            }
        };
    }

    private Intent createServiceIntent() {
        return new Intent(this, ABRecordService.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ab_record;
    }

    /**
     * Binds the record service, starts call-state listening, prepares a full wake lock and creates
     * the draft for movieId, which comes from the intent or is newly generated. The concat command
     * is built only once because the three paths stay fixed for the life of the screen.
     */
    @Override
    public void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("录音");
        Intent startIntent = createServiceIntent();
        bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);//电话监听初始化
        phoneStateListener = new CallStateListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        movieId = getIntent().getStringExtra("movie_id");
        if (TextUtils.isEmpty(movieId)) movieId = FileNameUtil.generateName();

        presenter = new AudiobookPresenterImpl(this);
        presenter.createDraft(movieId);

        String time = FileNameUtil.generateName();
        curPath =  FilePathManager.sVoicePath + File.separator+time+"_cur.mp3";
        prePath = FilePathManager.sVoicePath + File.separator+time+"_pre.mp3";
        mergedPath = FilePathManager.sVoicePath + File.separator + time + ".mp3";
        // The ffmpeg concat protocol reads prePath and then curPath as one input, and -acodec copy
        // writes the audio to mergedPath without re-encoding.
        concatCommand = "ffmpeg -i concat:"+prePath +"|"+curPath+" -acodec copy "+mergedPath;

        loadingDialog = new MDLoadingDialog(this, "数据处理中");
        initViews();

        Log.i("AbRecord", "-----------init finish");
    }

    /**
     * Returns the file's length in ms, or -1 when it cannot be opened or prepared. onClick reads
     * -1 as a merged file that is not ready yet. The player is reset and prepared again from the
     * path, and it is released on both outcomes.
     */
    @Override
    public int getMp3Duration(String path) {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(path));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) mediaPlayer.release();
            return -1;
        }
        int fileDuration = mediaPlayer.getDuration();
        mediaPlayer.release();
        LogUtil.w(" === mediaPlayer.getDuration()" + fileDuration);
        return fileDuration;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_back) {
            handleExit();
        } else if (id == R.id.tv_next) {
            // Both pauses run first so the last segment is folded into mergedPath before its
            // length is checked. While a join is still running the merged file is absent, so the
            // check returns -1 and a wait toast is shown.
            pausePlayback();
            pauseRecording();
            if(getMp3Duration(mergedPath)==-1){
                ToastUtils.showShortToast(this,getString(R.string.please_wait_music_merge));
                return;
            }
            // When opened from ABClipActivity, the new part is returned as the result. Otherwise
            // the track goes to the presenter and the clip screen opens for the same movie id.
            // Either way this screen then finishes.
            if ("ABClipActivity".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
                Intent intent = new Intent();
                intent.putExtra("data", presenter.createPart(mergedPath));
                setResult(RESULT_OK, intent);
            } else {
                presenter.onAction(1, mergedPath, null);

                Intent input = new Intent(getContext(), ABClipActivity.class);
                input.putExtra("movie_id", presenter.getMovieId());
                startActivity(input);
            }
            finish();
        } else if (id == R.id.tv_btn_play_stop) {
            // A second play/pause tap within 1000 ms of the last accepted one only shows a toast,
            // e.g. with taps at 0 ms and 600 ms.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                ToastUtils.showShortToast(this, "亲，点太快了");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (!playing) {
                // Playback resumes from wherever the waveform cursor stands, which is where a seek
                // drag or the last playback left it.
                playFromPosition(playingWaveView.getPlayingProgress());
            } else {
                pausePlayback();
            }
        } else if (id == R.id.tv_btn_record_stop) {
            if (!recording) {
                startRecording();
            } else {
                pauseRecording();
            }
        } else if (id == R.id.tv_btn_rerecord) {//重录制

            // Re-recording happens only after the dialog is confirmed; cancelling leaves
            // everything as it is.
            new TipsDialog(getActivity(), "温馨提示", "确定要重录吗？", new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    resetRecording();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    /**
     * Stops both modes, deletes the merged file and returns the screen to its empty state. prePath
     * and curPath stay on disk, but with mergedPath gone the next pause takes the first-segment
     * branch and overwrites prePath, so the old audio is not joined in.
     */
    private void resetRecording() {
        pauseRecording();
        pausePlayback();
        elapsedMillis = 0;
        if(new File(mergedPath).exists()){
            FileUtils.deleteFile(new File(mergedPath));
        }
        audioWaveView.reset(true);
        playButton.setVisibility(View.INVISIBLE);
        rerecordButton.setVisibility(View.INVISIBLE);
        playingWaveView.setVisibility(View.INVISIBLE);
        audioWaveView.setVisibility(View.VISIBLE);
        chronometer.setFormat("%s");
        chronometer.setBase(SystemClock.elapsedRealtime());
        nextButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs initViews to have set rerecordButton before this runs, as it does.
     */
    private void initClickListeners() {
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);

        recordButton = (TextView) findView(R.id.tv_btn_record_stop);
        playButton = (TextView) findView(R.id.tv_btn_play_stop);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rerecordButton.setOnClickListener(this);
    }

    /**
     * Looks up the views, then gives the background, the live waveform and the playback waveform
     * one height, the playback view's pointer height, so the layers in the FrameLayout line up.
     */
    private void initViews() {
        rerecordButton = (TextView) findView(R.id.tv_btn_rerecord);
        audioWaveView = (AudioWaveView) findView(R.id.audio_wave_view);
        playingWaveView = (ABWaveFormView) findView(R.id.audio_wave_view_playing);

        initClickListeners();

        audioWaveView.setWaveColor(waveColor);

        nextButton = (TextView) findView(R.id.tv_next);
        chronometer = (Chronometer) findView(R.id.tv_time);
        nextButton.setVisibility(View.INVISIBLE);

        playingWaveView.setWaveColor(waveColor);

        int heightPx = playingWaveView.getPointerHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playingWaveView.getLayoutParams();
        params.height = heightPx;
        playingWaveView.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) audioWaveView.getLayoutParams();
        params2.height = heightPx;
        audioWaveView.setLayoutParams(params2);

        View bg = findView(R.id.bg);
        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) bg.getLayoutParams();
        params0.height = heightPx;
        bg.setLayoutParams(params0);

        playingWaveView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag during playback stops the player and notes that playback should restart
                // at the released position.
                if (playing) {
                    resumeAfterSeek = true;
                    pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (resumeAfterSeek) {
                    resumeAfterSeek = false;
                    // Playback restarts from the progress the user dragged to, which
                    // playFromPosition hands to the player as its start position.
                    playFromPosition(seekBar.getProgress());
                }
            }
        });

        processButton = (Button) findViewById(R.id.tv_open_process);
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the label change only when the service accepts the new setting;
                // with no service bound, the label is just refreshed.
                if(recordService!=null){
                    if(recordService.setAudioProcess(!audioProcessOn)){
                        audioProcessOn = !audioProcessOn;
                    }
                }
                if(audioProcessOn){
                    processButton.setText("关闭");
                }else{
                    processButton.setText("打开");
                }
            }
        });

        ebEdit = findViewById(R.id.et_eb);
        dbfsEdit = findViewById(R.id.et_dbfs);
        // Both fields must parse as integers before the service is configured; a non-integer in
        // either one shows a toast and sends nothing.
        findViewById(R.id.btn_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int dbfs = Integer.parseInt(dbfsEdit.getText().toString());
                    int eb = Integer.parseInt(ebEdit.getText().toString());
                    recordService.setAgcConfig(eb,dbfs);
                } catch (NumberFormatException e) {
                    ToastUtils.showShortToast(ABRecordActivity.this, "请输入整数");
                }
            }
        });
    }

    /**
     * Takes the wake lock that onPause gives back and restarts the live waveform after a short
     * delay. After a call interruption, the chronometer is set back to show elapsedMillis and
     * durationText is read from it again.
     */
    @Override
    protected void onResume() {//保持屏幕常亮
        super.onResume();
        wakeLock.acquire();

        handler.sendEmptyMessageDelayed(msgResumeWave, 100);
        if (pausedByCall) {
            chronometer.setFormat("%s");
            chronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
            durationText = chronometer.getText().toString();
            pausedByCall = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the wake lock taken in onResume, freezes the live waveform if recording, and stops
     * playback. The recording itself is not stopped here.
     */
    @Override
    protected void onPause() {//释放屏幕常亮
        super.onPause();
        wakeLock.release();
        if (recording && audioWaveView != null) {
            audioWaveView.setPause(true);
        }
        if (playing) {
            pausePlayback();
        }
    }

    /**
     * wasRecording is read before pauseRecording clears the flag. A missing merged file means
     * either that nothing was recorded, so the screen just closes, or that a pause was just made
     * and the join has not finished, so the user is asked to wait. A track shorter than 3000 ms is
     * discarded by closing, and longer ones get a save dialog.
     */
    private void handleExit() {
        boolean wasRecording = recording;
        pauseRecording();
        pausePlayback();

        if (!new File(mergedPath).exists()) {
            if (wasRecording) {
                ToastUtils.showShortToast(this, getString(R.string.please_wait_music_merge));
                return;
            }
            finish();
            return;
        }
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(mergedPath));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mergedPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int ret = mediaPlayer.getDuration();
        mediaPlayer.release();

        if (ret < 3000) {//3s以内
            finish();
            return;
        }
        SaveMovieDialogNew saveDialog = new SaveMovieDialogNew(this, new SaveMovieDialogNew.OnViewClickListner() {
            @Override
            public void onGiveup() {
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSave() {
                // Saving runs the same path as the next button.
                onClick(findView(R.id.tv_next));
            }
        });

        // Opened from the clip screen, the dialog gets add-oriented labels for its two buttons.
        if ("ABClipActivity".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
            saveDialog.setSaveGiveUpStr("确定添加", "放弃添加");
        }
        saveDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same exit checks as the back icon and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches to the live waveform and starts the service writing a new segment to curPath.
     * screenSize is the screen width in dp, e.g. 1080 px at 3 px per dp gives 360. If the service
     * call throws, the error is logged and the recording flag and the button text stay unchanged.
     */
    public void startRecording() {
        playButton.setVisibility(View.INVISIBLE);
        playingWaveView.setVisibility(View.INVISIBLE);
        audioWaveView.setVisibility(View.VISIBLE);

        if (playing) {
            pausePlayback();
        }

        LogUtil.e("MyABRecord", "MyABRecord start record!");
        try {
            int dp = ScreenUtils.dpToPx(this, 1.0f);//dp转像素
            int screenSize = ScreenUtils.getScreenSize(this)[0] / dp;
            LogUtil.d("MyABRecord size:::::::" + screenSize);

            recordService.startRecord(curPath, handler, audioWaveView.getRecList(), screenSize);
            audioWaveView.setPause(false);
            audioWaveView.startWave();
            recording = true;

            recordButton.setText("停止录音");
            Drawable drawable = getResources().getDrawable(R.drawable.btn_ab_pause_record);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recordButton.setCompoundDrawables(null, drawable, null, null);

            chronometer.setFormat("%s");
            chronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
            LogUtil.w("========== aLong " + elapsedMillis);
            chronometer.start();
            rerecordButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("MyABRecord", "MyABRecord record error:" + e.getMessage());
        }
    }

    //电话打断录制(recording=true),或则手动暂停录制
    public void pauseRecording() {
        // Stops the service and folds curPath into mergedPath, then switches the buttons to their
        // paused state and saves the total time.
        if(!recording){//已经暂停录制了，不继续往下走
            return;
        }
        LogUtil.e("MyABRecord", "MyABRecord pause record!");
        recordService.stopRecord();

        // The player is released before mergedPath is copied, deleted or replaced, because the
        // player was created on that file.
        if (player != null) {
            player.release();
            player = null;
        }
        // For later segments, the current track becomes prePath and mergedPath is removed until
        // the async join rebuilds it, so the waveform and the player are only recreated in the
        // join callback. For the first segment, curPath is copied to both mergedPath and prePath
        // and the waveform and player are set up at once.
        if(new File(mergedPath).exists()){
            FileUtils.copyFile(mergedPath,prePath);
            FileUtils.deleteFile(mergedPath);
            concatAudio(concatCommand);
        }else{
            FileUtils.copyFile(curPath,mergedPath);
            FileUtils.copyFile(curPath,prePath);
            playingWaveView.loadSoundFile(handler,this,mergedPath);
            player = new ABPlayer(getActivity(), mergedPath);
        }

        recordButton.setText("继续录音");
        Drawable drawable = getResources().getDrawable(R.drawable.btn_ab_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recordButton.setCompoundDrawables(null, drawable, null, null);

        loadingDialog.dismiss();

        nextButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        rerecordButton.setVisibility(View.VISIBLE);

        chronometer.stop();
        // The chronometer's time since its base is the total recorded length, e.g. a base 12000 ms
        // back plus 5000 ms recorded gives 17000.
        elapsedMillis = (SystemClock.elapsedRealtime() - chronometer.getBase());
        durationText = chronometer.getText().toString();
        recording = false;
    }


    /**
     * Runs the one prebuilt join command through the presenter; mergedPath stays absent until the
     * listener's onDone runs.
     */
    private void concatAudio(String concatCommand) {
        List<String > commands = new ArrayList<>();
        commands.add(concatCommand);
        presenter.executeCommands(commands, new FFmpegUtil.ExecuteCommandListener() {
            // FFmpegUtil is cleared on both outcomes. UI work is moved to the main thread. On
            // failure, the merged file is restored from pre, so the earlier audio is kept and the
            // next pause joins onto it; the waveform is not reloaded and no player is created.
            @Override
            public void onDone(boolean success) {
                FFmpegUtil.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null
                                && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (!success) {
                            FileUtils.copyFile(prePath, mergedPath);
                            ToastUtils.showShortToast(ABRecordActivity.this, "数据处理失败");
                            return;
                        }
                        playingWaveView.loadSoundFile(handler, getActivity(), mergedPath);

                        player = new ABPlayer(getActivity(), mergedPath);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors are routed into onDone(false), so an error also restores mergedPath from
                // prePath and shows the failure toast.
                e.printStackTrace();
                FFmpegUtil.clear();
                LogUtil.e("MyABRecord execFFmpegBinary error:" + e.getMessage());
                onDone(false);
            }
        });
    }

    /**
     * position is in ms into mergedPath. Any playback or recording is left first. If there is no
     * player yet, for instance while a join is running, the method returns after switching to the
     * playback waveform, without playing.
     */
    public void playFromPosition(int position) {//从指定位置开始播放音频
        LogUtil.d("MyABRecord  playAudiobooks");
        playingWaveView.setVisibility(View.VISIBLE);
        audioWaveView.setVisibility(View.INVISIBLE);

        if (playing) {//播放时点击重播
            pausePlayback();
        }
        if (recording) {//录制时点击播放
            pauseRecording();
        }
        if (player == null) {
            return;
        }
        audioWaveView.setVisibility(View.INVISIBLE);
        playingWaveView.setPlaying(position);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the player is rewound to 0 and the handler both stops playback and
                // resets the cursor and the time text, so the next play starts from the beginning.
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.seekTo(0);
                LogUtil.d("MyABRecord  playAudiobooks onCompletion");
                handler.sendEmptyMessage(msgPlayComplete);
                handler.sendEmptyMessage(msgResetTimer);
            }
        });
        player.start(position);//开始播放
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Any previous Timer is cancelled, and a new one posts a progress message every 5 ms,
        // starting at once.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(msgProgressUpdate);
            }
        }, 0, 5);

        chronometer.setFormat("%s/" + durationText);
        // Setting the base position ms back makes the text start at the resume point, e.g.
        // "00:04/00:12" for position 4000.
        chronometer.setBase(SystemClock.elapsedRealtime() - position);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                String time = chronometer.getText().toString();
                LogUtil.d("MyABRecord  tick:" + time);
                // Stops the count once the text reads the total over itself, e.g. "00:12/00:12",
                // so it does not run past the end of the track.
                if (time.equals(durationText + "/" + durationText)) chronometer.stop();
            }
        });
        chronometer.start();
        playButton.setText("暂停");
        Drawable drawable = getResources().getDrawable(R.drawable.btn_ab_recording_pause);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        playButton.setCompoundDrawables(null, drawable, null, null);

        playing = true;
    }

    @Override
    public void onDestroy() {//销毁组件
        super.onDestroy();
        if (OneMoviSDK.ctx != null) {
            // Cancels the notification with this id, but only when the SDK context is set.
            NotificationUtil.cancell(OneMoviSDK.ctx, 4113);
        }
        // Undoes the bind and the call-state listening done in initView.
        unbindService(serviceConnection);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // The player is null if nothing was recorded, or if the last join failed or is still
        // running.
        if (player == null) return;
        player.setOnCompletionListener(null);
        player.release();
        player = null;
    }

    /**
     * Can be called when nothing is playing: the player is stopped only if it is playing, while
     * the timer, the chronometer, the button and the flag are reset every time.
     */
    public void pausePlayback() {//暂停播放
        LogUtil.d("MyABRecord  pauseAudioBooks");
        if (player != null && player.isPlaying()) {
            player.stop();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        chronometer.stop();

        playButton.setText("播放");
        Drawable drawable = getResources().getDrawable(R.drawable.btn_ab_recording_play);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        playButton.setCompoundDrawables(null, drawable, null, null);

        playing = false;
    }

    private Context getContext() {
        return this;
    }

    /**
     * Presenter callbacks that this screen leaves empty.
     */
    @Override
    public void onAudioCropped(ABPartDraftModel model) {
    }

    @Override
    public void onAudioAdded(Object data) {
    }

    @Override
    public void showToast(String message) {
    }

    @Override
    public void onEmptyDraft() {
    }

    @Override
    public void showLoading(String text) {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Only ringing acts: it posts a pause to the handler and first sets pausedByCall if a
     * recording is running. Going off-hook or idle is only logged.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.e("onCallStateChanged=====响铃");
                    if (recording) {
                        pausedByCall = true;
                    }
                    handler.sendEmptyMessage(msgCallInterrupt);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.e("onCallStateChanged=====通话状态");
                    break;
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    LogUtil.e("onCallStateChanged=====空闲状态");
                    break;
            }
        }
    }
}
