/*
 * Lets the user pick a time range of the audio file passed as "file_path", preview it, and trim
 * the file to that range with FFmpeg. initPlayer loads the file into a MediaPlayer and sets the
 * range seek bar to its full duration. Moving a marker updates the duration label and restarts the
 * preview from that marker. The preview is driven by the checkbox (unchecked means playing), by a
 * seek whose completion starts playback, and by a worker thread that posts to progressHandler
 * every 100 ms until playbackFinished. Confirming runs an ffmpeg command that writes cut.mp3,
 * copies it over the source, and returns the selected length as "duration" with RESULT_OK.
 */
package com.solmedex.omsdk.modules.campusfm;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.MyRangeSeekBar;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频裁切页
 *
 */
public class FMCropActivity extends Activity {

    ImageView closeButton;
    TextView okButton;
    MyRangeSeekBar cropSeekBar;
    CheckBox playCheckBox;
    TextView durationText;
    LinearLayout volumeLayout;

    /**
     * Taken from the "file_path" extra. It is both the FFmpeg input and the file overwritten by a
     * successful cut.
     */
    private String filePath;//文件本地路径
    private MediaPlayer mediaPlayer;
    private MDLoadingDialog loadingDialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgv_close:
                    finish();
                    break;
                case R.id.imgv_ok:
                    // The dialog stays up until a cutAudio callback dismisses it.
                    loadingDialog = new MDLoadingDialog(FMCropActivity.this, "数据处理中");
                    loadingDialog.show();
                    // Example: markers at 5000 and 20000 ms give a start of 5000 ms and a length
                    // of 15000 ms. DateTimeUtils formats each value for the -ss and -t options.
                    String start = DateTimeUtils.coverMilliSecond2TimeShort(cropSeekBar.getStartProgress());
                    String length = DateTimeUtils.coverMilliSecond2TimeShort(cropSeekBar.getEndProgress() - cropSeekBar.getStartProgress());
                    cutAudio(buildCutCommand(start, length));
                    break;
            }
        }
    };
    /**
     * Temporary output of the cut. Once FFmpeg succeeds it is copied over filePath and then
     * deleted.
     */
    private String outputPath = FilePathManager.sRootDirectoryPath + "/cut.mp3";
    /**
     * Written on the main thread and read by the polling thread, which is why it is volatile.
     * Setting it to true ends the polling loop.
     */
    private volatile boolean playbackFinished = false;//播放是否完成
    /**
     * Chooses where playback resumes: at the start marker, or three seconds before the end marker.
     */
    private boolean playFromStart = true;//从左标识开始播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_music_crop);

        // initViews must run first, because initPlayer uses durationText, cropSeekBar and
        // volumeLayout.
        initViews();
        initPlayer();

    }

    private MyRangeSeekBar.RangeSeekBarCallBack seekBarListener = new MyRangeSeekBar.RangeSeekBarCallBack() {
        @Override
        public void onLeftProgressChanged(int progressBeforeChanged, SeekBar seekBar) {
            durationText.setText("音频时长" + DateTimeUtils.coverMilliSecondToTimeShort(cropSeekBar.getSelectedRange()));
        }

        @Override
        public void onLeftStopTracking(int progress) {
            // Checking and then unchecking the box runs the listener's pause branch and then its
            // play branch, so the preview restarts at the new start marker. The listener fires
            // only when the checked state actually changes.
            playFromStart = true;
            if (mediaPlayer.isPlaying()) {
                playCheckBox.setChecked(true);
            }
            playCheckBox.setChecked(false);
        }

        @Override
        public void onRightProgressChanged(int progressBeforeChanged, SeekBar seekBar) {
            durationText.setText("音频时长" + DateTimeUtils.coverMilliSecondToTimeShort(cropSeekBar.getSelectedRange()));
        }

        @Override
        public void onRightStopTracking(int progress) {
            // Same sequence as for the left marker, but the preview resumes three seconds before
            // the new end marker.
            playFromStart = false;
            if (mediaPlayer.isPlaying()) {
                playCheckBox.setChecked(true);
            }
            playCheckBox.setChecked(false);
        }
    };

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgv_close);
        okButton = (TextView) findViewById(R.id.imgv_ok);
        cropSeekBar = (MyRangeSeekBar) findViewById(R.id.mrsb_crop);
        playCheckBox = (CheckBox) findViewById(R.id.cb_play);
        durationText = (TextView) findViewById(R.id.tv_duration);
        volumeLayout = (LinearLayout) findViewById(R.id.lly_volum);
        findViewById(R.id.imgv_close).setOnClickListener(clickListener);
        findViewById(R.id.imgv_ok).setOnClickListener(clickListener);
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means paused. Pausing also ends the polling loop and hides the play
                // cursor.
                if (isChecked) {
                    playbackFinished = true;
                    mediaPlayer.pause();
                    cropSeekBar.setPlaySeekBarVisable(false);
                } else {
                    try {
                        if (playFromStart) {//从左标识开始播放
                            // The seek-complete listener set in initPlayer starts playback, so the
                            // seek is what resumes the audio.
                            mediaPlayer.seekTo(cropSeekBar.getStartProgress());
                            cropSeekBar.setPlayProgress(cropSeekBar.getStartProgress());
                        } else {//从右标识开始播放
                            // Example: an end marker at 20000 ms seeks to 17000 ms, previewing the
                            // last three seconds of the range.
                            mediaPlayer.seekTo(cropSeekBar.getEndProgress() - 3 * 1000);
                            cropSeekBar.setPlayProgress(cropSeekBar.getEndProgress() - 3 * 1000);
                        }
                        cropSeekBar.setPlaySeekBarVisable(true);
                        playbackFinished = false;
                        // The thread posts message 0 every 100 ms while playbackFinished is false.
                        // progressHandler does the actual work on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (!playbackFinished) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    progressHandler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initPlayer() {
        volumeLayout.setVisibility(View.GONE);
        filePath = getIntent().getStringExtra("file_path");
        // MediaPlayer.create returns an already prepared player, so the duration can be read
        // straight after.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.w("=========onCompletion");
                // Reaching the end of the file pauses through the checkbox, like any other stop.
                playCheckBox.setChecked(true);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                LogUtil.w("=========onSeekComplete");
                mediaPlayer.start();
            }
        });
        int duration = mediaPlayer.getDuration();
        LogUtil.w("===mp3 duration " + duration);
        LogUtil.w("===mp3 filePath " + filePath);
        durationText.setText("音频时长" + DateTimeUtils.coverMilliSecondToTimeShort(duration));
        cropSeekBar.setDuration(duration);
        // The markers start at 0 and at the full duration, so the initial selection is the whole
        // file.
        cropSeekBar.setCusor(0, duration);
        cropSeekBar.setOnMyRangeSeekBarCallBack(seekBarListener);
        cropSeekBar.updateFocusPosition();
        cropSeekBar.setActivity(this);
    }

    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Skips messages that arrive after onDestroy has released and nulled the
                    // player.
                    if (mediaPlayer != null) {
                        int currentPostion = mediaPlayer.getCurrentPosition();
                        // Reaching the end marker checks the box, which pauses playback, and stops
                        // the polling loop.
                        if (currentPostion >= cropSeekBar.getEndProgress()) {
                            playCheckBox.setChecked(true);
                            playbackFinished = true;
                        }
                        cropSeekBar.setPlayProgress(currentPostion);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Leaving the screen pauses the preview through the checkbox, which also stops the
            // polling loop.
            playCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            // Nulling the player after release lets progressHandler ignore late messages.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 裁切音频
     */
    private void cutAudio(String command) {
        List<String> batchCommand = new ArrayList<String>();
        batchCommand.add(command);
        // Runs the single command through FFmpegUtil. onDone reports success or failure, onError
        // reports an exception, and each closes the dialog.
        FFmpegUtil.executeBatchCommand(batchCommand, new FFmpegUtil.ExecuteCommandListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (isSuccess) {
                    // Overwrites the source with the trimmed audio, then removes the temporary
                    // file.
                    FileUtils.copyFile(outputPath, filePath);
                    FileUtils.deleteFile(outputPath);
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    // Length of the selected range in milliseconds, read from the seek bar when
                    // the cut finishes.
                    intent.putExtra("duration", cropSeekBar.getSelectedRange());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.showShortToast(FMCropActivity.this, "数据处理失败");
                }
            }

            @Override
            public void onError(Exception e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showShortToast(FMCropActivity.this, "数据处理失败");
            }
        });
    }

    /**
     * 构建裁切命令
     */
    private String buildCutCommand(String start, String length) {
        // -ss seeks the input to the start time, -t limits the output to the given length, and
        // -acodec copy keeps the audio stream without re-encoding.
        return "ffmpeg -i " + filePath + " -ss " + start + " -t " + length + " -acodec copy " + outputPath;
    }
}
