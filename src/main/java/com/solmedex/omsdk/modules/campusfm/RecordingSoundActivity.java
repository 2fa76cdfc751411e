/*
 * Records an audio clip in stop-and-continue segments and merges them into one MP3, with playback,
 * trimming and a save-or-discard choice on close. Each recording run writes to currentPath. On
 * stop, the segment is appended to the merged file at soundPath: soundPath is copied to
 * previousPath, then an ffmpeg concat of previousPath and currentPath writes back into soundPath.
 * Both CheckBoxes work inverted: unchecking starts recording or playback and checking stops it, so
 * code stops either by calling setChecked(true). durationMs and timeText carry the total length
 * across segments, trimming and playback, and saving writes the clip into the movie's draft.
 */
package com.solmedex.omsdk.modules.campusfm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * FM 录音
 */
public class RecordingSoundActivity extends Activity {

    CheckBox playCheckBox;
    CheckBox recordCheckBox;
    TextView okView, startStopText;
    ImageView closeView, cutView;

    Chronometer timerView;

    private MediaPlayer mediaPlayer;
    private AnimationDrawable recordAnim, leftWaveAnim, rightWaveAnim;

    MDLoadingDialog loadingDialog;
    //录音
    private MP3Recorder recorder;

    ImageView leftWaveView;
    ImageView rightWaveView;

    /**
     * Target of the recording run in progress; it only ever holds the latest segment, never the
     * merged clip.
     */
    private String currentPath;//当前录音文件路径
    /**
     * Copy of everything merged before the current segment; it is the first input of the concat
     * command and the fallback restored into soundPath when ffmpeg errors.
     */
    private String previousPath;//前一次录音文件路径
    /**
     * Merged clip made of all segments so far; playback, trimming and saving all read this file.
     */
    private String soundPath;//当前已保存声音文件文件路径

    private String movieId;
    /**
     * Formatted total length, shown when idle and used as the " / total" suffix during playback.
     */
    private String timeText;//当前时间
    /**
     * Built once in initData after the three paths are fixed, so it must be rebuilt if any path
     * changes.
     */
    private String concatCommand;//拼接命令
    private String fromSource;//来源
    private boolean stopped = false;//是否暂停

    /**
     * True when editing an existing draft; releaseResources then keeps the movie folder instead of
     * deleting it.
     */
    private boolean fromDraft = false;//是否是草稿箱编辑


    protected PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
     * only while the activity is in front.
     */
    protected PowerManager.WakeLock wakeLock = null;

    private FilmVideoBiz filmBiz;//草稿箱编辑

    /**
     * Accumulated recorded length in ms; startRecording subtracts it from the timer base so the
     * clock resumes where the last segment ended.
     */
    private long durationMs = 0;//当前录音时间

    private void bindViews() {
        closeView = (ImageView) findViewById(R.id.imgv_close);
        okView = (TextView) findViewById(R.id.imgv_ok);
        recordCheckBox = (CheckBox) findViewById(R.id.cb_recording);
        startStopText = (TextView) findViewById(R.id.tv_star_stop);
        playCheckBox = (CheckBox) findViewById(R.id.cb_play);
        cutView = (ImageView) findViewById(R.id.imgv_cut);
        timerView = (Chronometer) findViewById(R.id.tv_time);
        leftWaveView = (ImageView) findViewById(R.id.iv_sound_lft);
        rightWaveView = (ImageView) findViewById(R.id.iv_sound_right);
    }

    /**
     * The cut button sends the merged clip to FMCropActivity with request code 0, which
     * onActivityResult matches to read back the trimmed duration.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.imgv_close) {
                handleClose();
            } else if (i == R.id.imgv_cut) {
                startActivityForResult(new Intent(RecordingSoundActivity.this, FMCropActivity.class)
                        .putExtra("file_path", soundPath), 0);
            } else if (i == R.id.imgv_ok) {
                openInfoActivity();
            }
        }
    };

    private void setListeners() {
        findViewById(R.id.imgv_close).setOnClickListener(clickListener);
        findViewById(R.id.imgv_cut).setOnClickListener(clickListener);
        findViewById(R.id.imgv_ok).setOnClickListener(clickListener);
        //播放录音
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means stop: the player is stopped, the timer is frozen and the total
                // length is put back in place of the "elapsed / total" text.
                if (isChecked) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    timerView.stop();
                    timerView.setText(timeText);
                    stopPlaybackUi();
                } else {
                    try {
                        // The player and its completion listener are created only once. Completion
                        // calls setChecked(true), which runs the stop branch above.
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(RecordingSoundActivity.this, Uri.parse(soundPath));
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    timerView.stop();
                                    playCheckBox.setChecked(true);
                                    mediaPlayer.stop();
                                }
                            });
                        }
                        // reset, setDataSource and prepare run on every start because a stopped
                        // player cannot restart without being prepared again, and soundPath may
                        // have changed since the last play.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(soundPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The timer counts from zero against the fixed total, e.g. "00:05 /
                        // 01:20".
                        timerView.setFormat("%s / " + timeText);
                        timerView.setBase(SystemClock.elapsedRealtime());
                        timerView.start();
                        startWaveAnim();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //开始/停止录音
        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stop branch is skipped while recorder is null, so the setChecked(true) done
                // after a failed start does not try to stop anything.
                if (isChecked) {
                    if (recorder != null) {
                        stopRecording();
                    }
                } else {
                    startRecording();
                }
            }
        });


    }


    /**
     * 开始录音
     */
    private void startRecording() {
        // Playback is stopped first through its checkbox so the player and the recorder are never
        // running together.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playCheckBox.setChecked(true);
        }
        recorder = new MP3Recorder(new File(currentPath));

        // 开始录音
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder = null;
            ToastUtils.showShortToast(this, "录音失败");
            // Flips the checkbox back to the idle state; recorder is already null, so the listener
            // does nothing more.
            recordCheckBox.setChecked(true);
            return;
        }
        startRecordUi();
        startStopText.setText("停止录音");

        timerView.setFormat("%s");
        // Moving the base back by durationMs makes the clock show the total, e.g. 12000 ms already
        // recorded shows 00:12 at once and keeps counting.
        timerView.setBase(SystemClock.elapsedRealtime() - durationMs);
        LogUtil.w("========== aLong " + durationMs);
        timerView.start();
        //防止误点
        recordCheckBox.setClickable(false);
        // Keeps the record button unclickable until the timer shows more than 3 s, measured from
        // the shifted base. When resuming with over 3 s already recorded, the first tick
        // re-enables it.
        timerView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 3000) {
                    recordCheckBox.setClickable(true);
                }
            }
        });
        recordCheckBox.setClickable(false);

    }


    /**
     * 停止录音
     */
    private void stopRecording() {
        // The loading dialog stays up until the concat callback dismisses it, or, for the first
        // segment, until the copies below finish.
        loadingDialog.show();
        timerView.stop();
        stopped = true;
        resetRecordUi();
        //界面
        if (stopped) {
            startStopText.setText("继续录音");
        }
        //停止
        recorder.stop();
        // Read after timerView.stop(), so the base still yields the full total, including earlier
        // segments.
        durationMs = SystemClock.elapsedRealtime() - timerView.getBase();
        timeText = timerView.getText().toString();
        //拼接
        File mSoundFile = new File(soundPath);
        // An existing merged file means this is a later segment: the old merge moves to
        // previousPath and ffmpeg writes previous + current into soundPath.
        if (mSoundFile.exists()) {
            FileUtils.copyFile(soundPath, previousPath);
            FileUtils.deleteFile(soundPath);
            concatAudio(concatCommand);
        } else {
            // First segment: it becomes the merged clip directly and also seeds previousPath for
            // the next concat.
            FileUtils.copyFile(currentPath, soundPath);
            FileUtils.copyFile(currentPath, previousPath);
            loadingDialog.dismiss();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Created here but acquired only in onResume, so the acquire and release pair up with the
        // resume and pause cycle.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "My Lock");
        // Pushed onto the shared stack; releaseResources later finishes the activity through the
        // same stack.
        ActivityStack.getInstance().push(this);//加入堆栈
        setContentView(R.layout.om_activity_recording_sound);
        bindViews();
        setListeners();
        initData();

        //检测权限
        checkAudioPermission();
    }


    /**
     * 检测录音权限
     */
    public void checkAudioPermission() {
        if (!MPermissionsManager.hasAudioPermission(this)) {
            ToastUtils.showShortToast(this, "录音权限被禁止");
            finish();
        }
    }


    /**
     * 初始化数据
     */
    private void initData() {
        movieId = getIntent().getStringExtra("movie_id");
        fromSource = getIntent().getStringExtra("from");

        // Only callers whose "from" extra is "OneMoviActivity" can open an existing draft. Every
        // other source gets a new movie folder and fresh file names.
        if("OneMoviActivity".equals(fromSource)){
            boolean isNewFm = getIntent().getBooleanExtra("isNewFM",false);
            if(isNewFm){
                String filename = FileNameUtil.generateName();
                currentPath = FilePathManager.sVoicePath + File.separator + filename + "_cur.mp3";
                previousPath = FilePathManager.sVoicePath + File.separator + filename + "_pre.mp3";
                soundPath = FilePathManager.sVoicePath + File.separator + filename + ".mp3";
            }else {
                //从草稿箱过来
                filmBiz = new FilmVideoBiz(movieId);
                SoundDraftModel model = filmBiz.getSoundDraftModel();
                fromDraft = true;
                // Draft mode restores the saved total so the timer and the next segment continue
                // from it, and shows the play, ok and cut controls as if a stop had just happened.
                durationMs = Long.valueOf(model.duration);
                timeText = DateTimeUtils.coverMilliSecondToTimeShort(durationMs);
                LogUtil.w("======strTime " + timeText);
                timerView.setText(timeText);
                startStopText.setText("继续录音");
                playCheckBox.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
                cutView.setVisibility(View.VISIBLE);
                soundPath = model.mp3Url;
                // Segment paths are derived from the saved clip name, so "a/b.mp3" gives
                // "a/b_cur.mp3" and "a/b_pre.mp3".
                currentPath = soundPath.replace(".mp3", "_cur.mp3");
                previousPath = soundPath.replace(".mp3", "_pre.mp3");
            }
        }else {
            FilePathManager.creatOneMoviFile(movieId);
            String filename = FileNameUtil.generateName();
            currentPath = FilePathManager.sVoicePath + File.separator + filename + "_cur.mp3";
            previousPath = FilePathManager.sVoicePath + File.separator + filename + "_pre.mp3";
            soundPath = FilePathManager.sVoicePath + File.separator + filename + ".mp3";

        }

        // A single string in which the concat inputs are joined by "|" and the audio stream is
        // copied without re-encoding into soundPath.
        concatCommand = "ffmpeg -i concat:" + previousPath + "|" + currentPath + " -acodec copy " + soundPath;
        loadingDialog = new MDLoadingDialog(this, "数据处理中");
    }



    /**
     * 重置界面
     */
    private void resetRecordUi() {
        // recordAnim is assigned in startRecordUi, so this must only follow a successful
        // startRecording.
        recordAnim.stop();
        recordCheckBox.setBackgroundResource(R.mipmap.om_icon_recording_star);
        playCheckBox.setVisibility(View.VISIBLE);
        okView.setVisibility(View.VISIBLE);
        cutView.setVisibility(View.VISIBLE);
        stopPlaybackUi();
    }

    private void stopPlaybackUi() {
        // The wave animations are assigned in startWaveAnim; both recording and playback start
        // them before any stop reaches here.
        leftWaveAnim.stop();
        rightWaveAnim.stop();
        leftWaveView.setVisibility(View.INVISIBLE);
        rightWaveView.setVisibility(View.INVISIBLE);

    }

    private void startRecordUi() {
        recordCheckBox.setBackgroundResource(R.drawable.om_music_list);
        // The background set just before is an AnimationDrawable, which is why the cast holds and
        // start animates the record button.
        recordAnim = (AnimationDrawable) recordCheckBox.getBackground();
        recordAnim.start();
        startWaveAnim();
        playCheckBox.setVisibility(View.INVISIBLE);
        okView.setVisibility(View.INVISIBLE);
        cutView.setVisibility(View.INVISIBLE);
    }

    private void startWaveAnim() {
        leftWaveView.setVisibility(View.VISIBLE);
        rightWaveView.setVisibility(View.VISIBLE);
        leftWaveAnim = (AnimationDrawable) leftWaveView.getBackground();
        rightWaveAnim = (AnimationDrawable) rightWaveView.getBackground();
        leftWaveAnim.start();
        rightWaveAnim.start();
    }


    /**
     * 释放资源
     */
    private void releaseResources() {
        // Stops a running recorder, then drops it so later close or pause paths see no active
        // recorder.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        recorder = null;
        // New recordings delete their whole movie folder on a background thread; drafts are left
        // alone.
        if (!fromDraft) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(FilePathManager.sMoviePath + File.separator + movieId);
                    if (file.exists()) {
                        FileUtils.deleteFile(file);
                    }
                }
            }).start();
        }
        // Finishes the activity through the shared stack, so every discard path also closes the
        // screen.
        ActivityStack.getInstance().finishActivity(this);  // 从堆栈中移除
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the crop screen. Its "duration" extra in ms replaces the total, and
        // defaults to 1 if absent.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            durationMs = data.getIntExtra("duration", 1);//毫秒

            timeText = DateTimeUtils.coverMilliSecond2TimeShort(durationMs);
            // Drops the first three characters of the formatted text before showing it.
            timeText = timeText.substring(3, timeText.length());
            timerView.setText(timeText);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("=====onPause");
        super.onPause();
        // Uses the inverted checkbox so the normal stop path saves and merges the interrupted
        // segment.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            recordCheckBox.setChecked(true);
        }
        wakeLock.release();
        // Playback is also stopped through its checkbox when the activity leaves the foreground.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("=====onDestroy");
        super.onDestroy();
        // The player is released on a background thread after the activity is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }).start();
    }

    /**
     * 拼接音频
     */
    private void concatAudio(String concatCommand) {

        List<String> commands = new ArrayList<>();
        commands.add(concatCommand);

        // The callbacks close the loading dialog in both outcomes. Only onError restores soundPath
        // from previousPath, so a failed concat keeps the clip as it was before this segment.
        FFmpegUtil.executeBatchCommand(commands, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!isSuccess) {
                    ToastUtils.showShortToast(RecordingSoundActivity.this, "数据处理失败");
                }
            }

            @Override
            public void onError(Exception e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                FileUtils.copyFile(previousPath, soundPath);
                ToastUtils.showShortToast(RecordingSoundActivity.this, "数据处理失败");
            }
        });

    }


    /**
     * 打开信息页面
     */
    private void openInfoActivity() {
        // A player is needed only to read the merged clip's real duration; if MediaPlayer.create
        // cannot open it, nothing is saved and no screen opens.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(RecordingSoundActivity.this, Uri.parse(soundPath));
            if (mediaPlayer == null) {
                return;
            }
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(soundPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.w(" === mediaPlayer.getDuration()" + mediaPlayer.getDuration());
        Intent intent = new Intent(RecordingSoundActivity.this, FMInfoActivity.class);
        FilmVideoBiz biz = new FilmVideoBiz(movieId);
        SoundDraftModel modelM = new SoundDraftModel();
        modelM.mp3Url = soundPath;
        modelM.didianType = "sound";
        // Stored in ms as text, taken from the file itself rather than from the timer.
        modelM.duration = "" + mediaPlayer.getDuration();
        // Draft edits keep the cover chosen earlier and pass the model along to the next screen.
        if ("OneMoviActivity".equalsIgnoreCase(fromSource)) {
            modelM.coverUrl = biz.getSoundDraftModel().coverUrl;
            intent.putExtra("soundDraftModel", modelM);
        }
        // The draft's list is emptied first so it holds exactly this one sound entry before being
        // written to the SD card.
        biz.getMetadataDraftModel().didianList.clear();
        biz.getMetadataDraftModel().didianList.add(modelM);
        biz.storeDraftDataToSdCard();
        intent.putExtra("movie_id", movieId);
        startActivity(intent);

    }

    private void handleClose() {
        // No segment file means nothing was recorded, so closing just discards.
        File mSoundFile = new File(currentPath);
        if (mSoundFile.exists()) {
            // Stopping through the checkbox starts the merge; if that shows the loading dialog,
            // closing is abandoned and the user must press close again after it finishes.
            if (recorder != null && recorder.isRecording()) {
                recorder.stop();
                recordCheckBox.setChecked(true);
                if (loadingDialog.isShowing()) {
                    return;
                }
            }
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(RecordingSoundActivity.this, Uri.parse(soundPath));
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(soundPath);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //3秒弹出框
            if (mediaPlayer.getDuration() < 3000) {
                releaseResources();
                return;
            }
            SaveMovieDialogNew dialig = new SaveMovieDialogNew(RecordingSoundActivity.this, new SaveMovieDialogNew.OnViewClickListner() {
                @Override
                public void onSave() {
                    openInfoActivity();
                }

                @Override
                public void onGiveup() {
                    releaseResources();
                }

                @Override
                public void onCancel() {

                }
            });
            dialig.show();
        } else {
            releaseResources();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the same close flow and consumed, so it never finishes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
