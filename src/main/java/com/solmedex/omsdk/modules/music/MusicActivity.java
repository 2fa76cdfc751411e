/*
 * Lets the user pick a background track from a system list, a local list or a downloaded-material
 * screen, preview it, trim it with a range seek bar, set its volume and return the result to the
 * caller. A choice arrives through onBgMusicUse, which builds a MusicDraftModel, shows the trim
 * controls and starts preview. A draft passed in the intent restores an earlier choice instead.
 * Preview uses one MediaPlayer whose position a Timer polls every 100 ms through progressHandler,
 * pausing at the right crop handle. Saving either copies the file or cuts it with ffmpeg in an
 * async task that waits on waitLock, then returns the updated draft under "data".
 */
package com.solmedex.omsdk.modules.music;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.interfaces.BgMusicUse;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.modules.sourcematerial.music.MusicDownLandscapeActivity;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.MyRangeSeekBar;
import com.solmedex.omsdk.views.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives each chosen track through onBgMusicUse, its BgMusicUse callback, and owns the preview
 * player and the trim and volume controls.
 */
public class MusicActivity extends FragmentActivity implements BgMusicUse {


    private LinearLayout closeBgSoundLayout = null;
    private TextView okText = null;
    private RadioGroup bgMusicGroup = null;
    private RadioButton sysMusicButton = null;
    private RadioButton localMusicButton = null;
    private RadioButton landscapeMusicButton = null;
    /**
     * Sent back unchanged as "play_order" in both result paths of request code 1.
     */
    private String playOrder = "start";
    private String fromSource = "";
    private final int recordRequestCode = 1;
    private final int landscapeRequestCode = 2;

    private MusicSysFragment sysFragment;
    private MusicLocalFragment localFragment;
    /**
     * These five fields hold the latest selection passed to onBgMusicUse. The tab listener blanks
     * all of them on every tab change, and onActivityResult fills bgRunTime and bgFileId when they
     * are empty.
     */
    private String bgType;
    private String bgUrl;
    private String bgRunTime;
    private String bgFileId;
    private String bgFileName;
    private String actionId;
    private MediaPlayer mediaPlayer;
    private FrameLayout volumeLayout;
    private VerticalSeekBar volumeSeekBar;
    private FrameLayout playerControlLayout;
    private MyRangeSeekBar cropSeekBar;

    /**
     * The track being previewed and trimmed. Null means nothing is chosen: playFrom then does
     * nothing and saveCrop returns an empty result.
     */
    private MusicDraftModel draftModel;
    private TextView titleText;
    private TextView durationText;
    /**
     * Polls playback every 100 ms while previewing. playFrom replaces it and pausePlayback cancels
     * it.
     */
    private Timer playTimer;
    /**
     * Ties the trim handles to preview. Dragging either handle pauses playback. Releasing the left
     * handle replays from it, and releasing the right handle replays a short lead-in before it.
     */
    private MyRangeSeekBar.RangeSeekBarCallBack cropCallback = new MyRangeSeekBar.RangeSeekBarCallBack() {
        @Override
        public void onLeftProgressChanged(int progress, SeekBar seekBar) {
            pausePlayback();
        }

        @Override
        public void onLeftStopTracking(int position) {
            playFrom(position);
        }

        @Override
        public void onRightProgressChanged(int progress, SeekBar seekBar) {
            pausePlayback();
        }

        @Override
        public void onRightStopTracking(int position) {
            // Starts 3 s before the right handle so the end of the cut can be heard. For example,
            // a handle at 2000 ms gives -1000, which is clamped to 0.
            position = position - 3 * 1000;
            position = position < 0 ? 0 : position;
            playFrom(position);
        }
    };
    private CheckBox playCheckBox;
    private ImageView volumeIcon;
    /**
     * Created without a looper argument while the activity is built, so it handles messages on the
     * main thread. Timer ticks from the timer thread reach the views through it.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mediaPlayer != null) {
                        int position = mediaPlayer.getCurrentPosition();
                        // Pauses once playback reaches the right handle, so only the trimmed range
                        // is heard; the marker still moves to the current position.
                        if (position >= cropSeekBar.getEndProgress()) {
                            pausePlayback();
                        }
                        cropSeekBar.setPlayProgress(position);
                    }
                    break;
            }
        }
    };
    /**
     * The activity's own record of preview state. It is used instead of mediaPlayer.isPlaying()
     * because the player only starts after its prepare and seek callbacks.
     */
    private boolean isPlaying = false;
    private String croppedPath;
    private String tempPath;
    /**
     * saveCrop's task waits on this lock until the ffmpeg listener sets cropDone; cropSucceeded
     * then decides whether the task returns the draft or null.
     */
    private Object waitLock = new Object();
    private boolean cropSucceeded = false;
    private boolean cropDone = false;
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveCrop();
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Switches tabs in one transaction committed at the end. It shows the selected fragment,
     * creating it in R.id.fly_music on first use, and hides the others. The landscape tab opens
     * MusicDownLandscapeActivity for request code 2 instead of showing a fragment.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            FragmentManager fmMusic = getSupportFragmentManager();
            FragmentTransaction ftMusic = fmMusic.beginTransaction();
            if (i == sysMusicButton.getId()) {
                sysMusicButton.setTextColor(Color.parseColor("#3a4444"));
                if (sysFragment == null) {
                    sysFragment = MusicSysFragment.newInstance();
                    ftMusic.add(R.id.fly_music, sysFragment, "MusicSysFragment");
                } else {
                    ftMusic.show(sysFragment);
                }
            } else {
                sysMusicButton.setTextColor(Color.parseColor("#FFFFFF"));
                if (sysFragment != null) {
                    ftMusic.hide(sysFragment);
                }
            }

            if (i == localMusicButton.getId()) {
                localMusicButton.setTextColor(Color.parseColor("#3a4444"));
                if (localFragment == null) {
                    localFragment = MusicLocalFragment.newInstance();
                    ftMusic.add(R.id.fly_music, localFragment, "MusicLocalFragment");
                } else {
                    ftMusic.show(localFragment);
                }
            } else {
                localMusicButton.setTextColor(Color.parseColor("#FFFFFF"));
                if (localFragment != null) {
                    ftMusic.hide(localFragment);
                }
            }

            if (i == landscapeMusicButton.getId()) {
                landscapeMusicButton.setTextColor(Color.parseColor("#3a4444"));
                Intent intend = new Intent(MusicActivity.this, MusicDownLandscapeActivity.class);
                intend.putExtra("isFromVideo",true);
                startActivityForResult(intend, 2);

            } else {
                landscapeMusicButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
            ftMusic.commit();

            // Every tab change clears the previous selection fields; draftModel and the preview
            // are left as they are.
            bgType = "";
            bgUrl = "";
            bgRunTime = "";
            bgFileId = "";
            bgFileName =  "";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.activity_music);
        // Views must be bound before initFromIntent touches okText and the fragments. The empty
        // view shows until a draft or a selection fills the controls.
        bindViews();
        initFromIntent();
        showNoDataView();
    }

    private void showDraftInfo() {
        // Length of the file in ms; it sizes the crop bar and the duration label.
        final int timeLength = (int) VideoUtils.getMp3Duration(draftModel.originalPath);
        findViewById(R.id.tv_no_data_view).setVisibility(View.GONE);
        findViewById(R.id.fl_has_data).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_volume).setVisibility(View.VISIBLE);
        titleText.setText(draftModel.name);
        cropSeekBar.setDuration(timeLength);
        durationText.setText(TimeFormatter.formatMinSec(timeLength));
        // The handles and volume are applied after a 100 ms delay, later than the duration set
        // above; the volume bar is fixed to a 0–100 range.
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropSeekBar.setCusor(draftModel.cropStart, draftModel.cropEnd);
                volumeSeekBar.setMax(100);
                volumeSeekBar.setProgress(draftModel.getVolume());
            }
        }, 100);
        cropSeekBar.updateFocusPosition();
    }

    private void showNoDataView() {
        findViewById(R.id.tv_no_data_view).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_has_data).setVisibility(View.GONE);
        findViewById(R.id.fl_volume).setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up every view and wires its listeners; it must run before any other method touches
     * these fields.
     */
    private void bindViews() {
        volumeLayout = (FrameLayout) findViewById(R.id.fl_volume);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seekbar);
        cropSeekBar = (MyRangeSeekBar) findViewById(R.id.mrsb_crop);
        cropSeekBar.setOnMyRangeSeekBarCallBack(cropCallback);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
        durationText = (TextView) findViewById(R.id.tv_music_duration);
        titleText = (TextView) findViewById(R.id.tv_music_title);
        playCheckBox = (CheckBox) findViewById(R.id.cb_play);
        playerControlLayout = (FrameLayout) findViewById(R.id.fl_player_control);
        closeBgSoundLayout = (LinearLayout) findViewById(R.id.lly_close_bgsound);
        okText = (TextView) findViewById(R.id.tv_bgsound_ok);
        sysMusicButton = (RadioButton) findViewById(R.id.rbtn_sys_music);
        localMusicButton = (RadioButton) findViewById(R.id.rbtn_loc_music);
        landscapeMusicButton = (RadioButton) findViewById(R.id.rbtn_sc_landscape);
        bgMusicGroup = (RadioGroup) findViewById(R.id.rg_bgmusic);
        okText.setOnClickListener(okClickListener);
        closeBgSoundLayout.setOnClickListener(closeClickListener);
        bgMusicGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The checkbox toggles play and pause from isPlaying. Its checked state is inverted:
        // playFrom unchecks it and pausePlayback checks it.
        playCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    pausePlayback();

                } else {
                    playFrom(cropSeekBar.getStartProgress());

                }
            }
        });
        cropSeekBar.setActivity(this);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0–100 maps to a volume of 0.0–1.0, applied to both channels; for
                // example, 35 gives 0.35.
                float volume = Float.valueOf(seekBar.getProgress()) / 100f;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
                // Any volume change while paused restarts preview from the left handle so the new
                // level is heard. Before a player exists, nothing happens.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    playFrom(cropSeekBar.getStartProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag stores the volume in the draft, which later playFrom
                // calls use. The icon switches to muted at 0.
                int progress = seekBar.getProgress();
                float volume = Float.valueOf(progress) / 100f;
                LogUtil.d("MusicChose set volume :" + volume + "f");
                if (draftModel != null) {
                    draftModel.volume = volume;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                }
                if (progress <= 0) {
                    volumeIcon.setImageResource(R.mipmap.btn_music_no_volume);
                } else {
                    volumeIcon.setImageResource(R.drawable.btn_music_volume);
                }
            }
        });
        // Forwards every touch on the surrounding frame to the vertical seek bar and consumes it,
        // so the whole volume area acts as the slider.
        volumeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                volumeSeekBar.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview and its polling timer when the activity leaves the foreground.
        pausePlayback();
    }

    /**
     * Puts the system fragment in the music container and hides the OK button until something is
     * chosen. If the intent carries a "data" draft, it is restored.
     */
    private void initFromIntent() {
        FragmentManager fmMusic = getSupportFragmentManager();
        FragmentTransaction ftMusic = fmMusic.beginTransaction();
        if (sysFragment == null) {
            sysFragment = MusicSysFragment.newInstance();
            ftMusic.replace(R.id.fly_music, sysFragment, "MusicSysFragment");
        } else {
            ftMusic.replace(R.id.fly_music, sysFragment, "MusicSysFragment");
        }
        ftMusic.commit();

        actionId = getIntent().getStringExtra("action_id");
        fromSource = getIntent().getStringExtra("from");
        this.okText.setVisibility(View.INVISIBLE);
        MusicDraftModel draftModel = (MusicDraftModel) getIntent().getSerializableExtra("data");
        if (draftModel != null) {
            this.okText.setVisibility(View.VISIBLE);
            this.draftModel = draftModel;
            // Restoration runs after 500 ms and routes the draft by its source. For sys, the draft
            // goes to sysFragment. For local, the local tab is checked first, so the group
            // listener creates localFragment before it is used. For cloud, the material screen
            // opens again.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDraftInfo();
                    switch (MusicActivity.this.draftModel.from) {
                        case sys:
                            sysFragment.setDraftModel(MusicActivity.this.draftModel);
                            break;
                        case local:
                            bgMusicGroup.check(localMusicButton.getId());
                            localFragment.setDraftModel(MusicActivity.this.draftModel);
                            break;
                        case cloud:
                            Intent intend = new Intent(MusicActivity.this, MusicDownLandscapeActivity.class);
                            intend.putExtra("isFromVideo",true);
                            startActivityForResult(intend, 2);
                            break;

                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and returns the selection to the system tab; when that tab was not
        // already selected, the group listener swaps fragments.
        sysMusicButton.setChecked(true);
    }

    @Override
    public void onBgMusicUse(String type, String url, String run_time, String file_id, String file_name) {
        LogUtil.d("MusicChose onBgMusicUse type:" + type + " url:" + url + " run_time:" + run_time + " file_id:" + file_id + " file_name:" + file_name);
        this.okText.setVisibility(View.VISIBLE);
        bgType = type;
        bgUrl = url;
        bgUrl = url;
        bgFileName = file_name;
        bgFileId = file_id;
        bgRunTime = run_time;
        pausePlayback();
        if (TextUtils.isEmpty(url)) {
            showNoDataView();
            draftModel = null;
            return;
        }
        File musicFile = new File(url);
        if (!musicFile.exists()) {
            ToastUtils.showShortToast(this, "文件已经丢失");
            showNoDataView();
            draftModel = null;
            return;
        }
        draftModel = new MusicDraftModel(type, url, run_time, file_id, file_name);
        showDraftInfo();
        playFrom(0);
    }

    /**
     * Starts preview at position ms. The player is reset and prepared synchronously, then seeks in
     * onPrepared and starts in onSeekComplete, so playback begins at the requested point. It
     * returns without action if already playing or if nothing is chosen. Errors are logged, and
     * isPlaying stays false.
     */
    private void playFrom(final int position) {
        if (isPlaying || draftModel == null || TextUtils.isEmpty(draftModel.originalPath)) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, Uri.parse(draftModel.originalPath));
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(draftModel.originalPath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(position);
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    // Skips the start if pausePlayback ran between prepare and the end of the
                    // seek.
                    if (!isPlaying) {
                        return;
                    }
                    // Uses the volume stored in the draft, which is updated when a volume drag
                    // ends, not the bar's live position.
                    mediaPlayer.setVolume(draftModel.volume, draftModel.volume);
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    pausePlayback();
                }
            });
            mediaPlayer.prepare();
            playCheckBox.setChecked(false);
            if (playTimer != null) {
                playTimer.cancel();
            }
            // Polling starts immediately and repeats every 100 ms; each tick sends message 0 to
            // progressHandler.
            playTimer = new Timer();
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progressHandler.sendEmptyMessage(0);
                }
            }, 0, 100);
            cropSeekBar.setPlaySeekBarVisable(true);
            // Set last, so an exception during prepare leaves the activity in its paused state.
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("MusicChose play error:" + e.getMessage());
        }
    }

    /**
     * Does nothing unless playing. Otherwise it pauses the player, stops the timer, hides the
     * playback marker and checks the checkbox again.
     */
    private void pausePlayback() {
        if (!isPlaying) {
            return;
        }
        if (mediaPlayer != null && isPlaying && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        cropSeekBar.setPlaySeekBarVisable(false);
        playCheckBox.setChecked(true);
        isPlaying = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (-1 == resultCode) {
                Intent intent = new Intent();
                intent.putExtra("fileUrl", data.getStringExtra("fileUrl"));
                intent.putExtra("run_time", data.getStringExtra("duration"));
                intent.putExtra("action_id", actionId);
                intent.putExtra("file_id", data.getStringExtra("file_id"));
                intent.putExtra("file_name", bgFileName);
                intent.putExtra("play_order", playOrder);
                intent.putExtra("volume", data.getFloatExtra("volume", 0.5f));
                setResult(RESULT_OK, intent);
                finish();
            } else if (1 == resultCode) {
                Intent intent = new Intent();
                intent.putExtra("fileUrl", data.getStringExtra("fileUrl"));
                if (StringUtils.isEmpty(bgRunTime)) {
                    bgRunTime = VideoUtils.getVideoDuration(data.getStringExtra("fileUrl")) + "";
                }
                if (StringUtils.isEmpty(bgFileId)) {
                    bgFileId = FileNameUtil.generateId();
                }
                intent.putExtra("run_time", bgRunTime);
                intent.putExtra("action_id", actionId);
                intent.putExtra("file_id", bgFileId);
                intent.putExtra("file_name", bgFileName);
                intent.putExtra("play_order", playOrder);
                intent.putExtra("volume", data.getFloatExtra("volume", 0.5f));
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (2 == requestCode) {
            if (RESULT_OK == resultCode) {

                // Looks up the downloaded item by its returned id. A stored duration is treated as
                // seconds and turned into ms by appending "000", so 95 becomes "95000". A zero
                // duration is measured from the file instead.
                String id = data.getStringExtra("id");

                MusicScModel mid = LocalDataManager.getInstance().getMusicDao().querById(id);
                if (!TextUtils.isEmpty(mid.getDuration() + "") && !"0".equalsIgnoreCase(mid.getDuration() + ""))
                    onBgMusicUse("sys", FilePathManager.sMaterialPath + mid.getDownloadPath(), mid.getDuration() + "000", mid.getId(), mid.getName());
                else {
                    long timeLength = VideoUtils.getMp3Duration(FilePathManager.sMaterialPath + mid.getDownloadPath());
                    onBgMusicUse("sys", FilePathManager.sMaterialPath + mid.getDownloadPath(), timeLength + "", mid.getId(), mid.getName());
                }

                // Hands the new draft to the system fragment; the draft is null when the file was
                // missing.
                sysFragment.setDraftModel(draftModel);
            }

        }
    }


    /**
     * Copies the source to a fixed temp.mp3 in the voice folder and picks a new output name;
     * tempPath and croppedPath are set as side effects. It builds ffmpeg arguments joined by '#'.
     * With handles at 5000 and 20000, the cut starts at 5000 ms and lasts 15000 ms, and -acodec
     * copy cuts without re-encoding.
     */
    private String buildFfmpegCommand() {
        String sourcePath = draftModel.originalPath;
        tempPath = FilePathManager.sVoicePath + File.separator + "temp.mp3";
        FileUtils.copyFile(new File(sourcePath), new File(tempPath));
        croppedPath = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
        String startTime = DateTimeUtils.coverMilliSecond2TimeShort(cropSeekBar.getStartProgress());
        String cropDuration = DateTimeUtils.coverMilliSecond2TimeShort(cropSeekBar.getEndProgress() - cropSeekBar.getStartProgress());
        String command = "ffmpeg" + "#" +
                "-i" + "#" +
                tempPath + "#" +
                "-ss" + "#" +
                startTime + "#" +
                "-t" + "#" +
                cropDuration + "#" +
                "-acodec" + "#" +
                "copy" + "#" +
                croppedPath;
        return command;
    }

    /**
     * Wraps one '#'-joined command in a list and passes '#' as the separator for FFmpegUtil to
     * split it.
     */
    public void executeCommand(String command, final FFmpegUtil.ExecuteCommandListener listener) {
        List<String> commands = new ArrayList<>();
        commands.add(command);
        FFmpegUtil.executeBatchCommand(commands, listener, "#");
    }

    /**
     * Writes the output path, handle positions and volume bar level into draftModel and returns
     * that same object. croppedPath must be set before this runs.
     */
    private MusicDraftModel buildDraftResult() {
        float volume = Float.valueOf(volumeSeekBar.getProgress()) / 100f;
        draftModel.projectPath = croppedPath;
        draftModel.cropStart = cropSeekBar.getStartProgress();
        draftModel.cropEnd = cropSeekBar.getEndProgress();
        draftModel.volume = volume;
        return draftModel;
    }

    /**
     * With no draft, it returns RESULT_OK with an empty intent. Otherwise the file is copied or
     * cut in an async task behind a loading dialog, and the updated draft is returned under
     * "data".
     */
    private void saveCrop() {
        pausePlayback();
        if (draftModel == null) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {

            @Override
            public Object run() {
                int sc = cropSeekBar.getEndProgress() - cropSeekBar.getStartProgress();
                int maxProcress = (int) VideoUtils.getMp3Duration(draftModel.originalPath);
                // Selection covers almost the whole file: copy it instead of running ffmpeg
                if (maxProcress - sc < 1000) {
                    croppedPath = FilePathManager.sVoicePath + File.separator + FileNameUtil.generateName() + ".mp3";
                    FileUtils.copyFile(new File(draftModel.originalPath), new File(croppedPath));
                    return buildDraftResult();
                }
                String command = buildFfmpegCommand();
                LogUtil.d("MusicChose excute command:\n " + command);
                // Reset under the lock before starting, so a flag left true by an earlier save
                // cannot end the wait early.
                synchronized (waitLock) {
                    cropDone = false;
                }
                executeCommand(command, new FFmpegUtil.ExecuteCommandListener() {
                    @Override
                    public void onDone(boolean success) {
                        // Both listener paths record the outcome, then set cropDone and wake the
                        // waiting task under the lock.
                        cropSucceeded = success;
                        synchronized (waitLock) {
                            cropDone = true;
                            waitLock.notify();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e("MusicChosedo next execFFmpegBinary exception:" + e.getMessage());
                        cropSucceeded = false;
                        synchronized (waitLock) {
                            cropDone = true;
                            waitLock.notify();
                        }
                    }
                });
                try {
                    // The loop rechecks cropDone, so if ffmpeg finishes before the task reaches
                    // wait, the task does not wait at all, and a spurious wakeup only loops again.
                    synchronized (waitLock) {
                        while (!cropDone) {
                            waitLock.wait();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("MusicChosedo next wait exception:" + e.getMessage());
                } finally {
                    LogUtil.e("MusicChosedo next crop thread has been done!");
                    // Returning from finally gives null whenever the cut did not succeed, which
                    // sends onDone down its failure path.
                    if (!cropSucceeded) {
                        return null;
                    }
                    return buildDraftResult();
                }
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {

            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(MusicActivity.this, "数据处理中");
            }

            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                // A null result means the copy or cut failed; the activity stays open for another
                // try.
                if (o == null) {
                    ToastUtils.showShortToast(MusicActivity.this, "数据处理失败");
                    return;
                }
                Intent intent = new Intent();
                // The same object buildDraftResult filled, now holding the trimmed path.
                intent.putExtra("data", draftModel);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // Closes the dialog and logs the error; no result is set and the activity stays
                // open.
                LoadingDialogManager.getInstance().dismiss();
                LogUtil.e("MusicChose do next error:" + throwable.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runnables and progress messages so they cannot touch views after
        // destroy. Then it clears FFmpeg state and releases the player.
        progressHandler.removeCallbacksAndMessages(null);
        FFmpegUtil.clear();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
