/*
 * Chooses where in a video a voice-over starts, then records it or plays it back against the
 * video. seekBar holds the start time in milliseconds, and playSeekBar is laid out from that start
 * to the right edge with its progress showing the recorded length kept in recordedTime. Recording
 * starts video playback through YyPlayer and an MP3Recorder on voiceOverPath. The player's
 * progress callbacks become handler messages that move playSeekBar, report to the Listener and
 * stop at maxRecordingDuration. An audition replays the video while SoundStreamAudioPlayer plays
 * the saved file. setVideoView has to come before any recording, because startRecording uses the
 * player without a null check.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.smp.soundtouchandroid.OnProgressChangedListener;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class VideoVoiceOverSeekBar extends FrameLayout {

    /**
     * Video length in milliseconds: the scale of seekBar and the divisor in updateCursor and
     * getPaddingLeft.
     */
    private int maxProgress = 10000;
    private SeekBar seekBar;
    private SeekBar playSeekBar;
    private Context context;
    private View bgView;
    private TextView timeText;
    private boolean recording = false;
    private YyPlayer player;
    private MP3Recorder recorder;
    /**
     * Recorded voice length in milliseconds; stopRecordingAt overwrites it with playSeekBar's
     * progress, and the end cursor is the start plus this.
     */
    private int recordedTime = 0;
    private String voiceOverPath;
    private Timer timer = new Timer();

    private Listener listener;
    private SoundStreamAudioPlayer audioPlayer;
    private boolean pendingFlag = false;
    /**
     * Stored so that a SoundStreamAudioPlayer created later in startAudioPlayer gets the current
     * tempo, pitch and rate.
     */
    private float tempo = 0;
    private float pitch = 0;
    private float rate = 1;
    private boolean auditioning = false;
    /**
     * Recording cap in milliseconds; with the default of 0, the first progress tick of a recording
     * asks for a stop.
     */
    private int maxRecordingDuration = 0;
    private LinearLayout tipLayout;


    public VideoVoiceOverSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoVoiceOverSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VideoVoiceOverSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.om_time_set_seekbar, null);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        playSeekBar = (SeekBar) view.findViewById(R.id.seekbar_play);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        bgView = view.findViewById(R.id.bg);
        tipLayout = (LinearLayout) view.findViewById(R.id.ll_point_tip);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        addView(view);

        seekBar.setMax(maxProgress);
        playSeekBar.setMax(maxProgress);
        playSeekBar.setProgress(3000);

        //先隐藏掉，
        seekBar.setVisibility(INVISIBLE);
        playSeekBar.setVisibility(INVISIBLE);

    }

    /**
     * setProgress fires seekBarListener, whose stopRecordingAt rewrites recordedTime from the play
     * bar, so recordedTime is assigned afterwards to keep endTime - startTime. An endTime of 0
     * hides the play bar.
     */
    public void setRecordRange(int startTime, int endTime, String voiceOverPath) {
        seekBar.setProgress(startTime);
        recordedTime = endTime - startTime;
        updateCursor(startTime);
        this.voiceOverPath = voiceOverPath;
        seekBar.setVisibility(View.VISIBLE);
        if (endTime == 0) {
            playSeekBar.setVisibility(INVISIBLE);
        } else {
            playSeekBar.setVisibility(View.VISIBLE);
        }
    }

    public void setMaxRecordingDuration(int maxRecordingDuration) {
        this.maxRecordingDuration = maxRecordingDuration;
    }

    /**
     * Applies at once to a running audio player and is stored for the next one; the pitch and rate
     * setters below work the same way.
     */
    public void setTempoChange(float tempoChange) {
        tempo = tempoChange;
        if (audioPlayer != null) {
            audioPlayer.setTempoChange(tempoChange);
        }
    }

    public void setPitchSemi(float pitch) {
        this.pitch = pitch;
        if (audioPlayer != null) {
            audioPlayer.setPitchSemi(pitch);
        }
    }

    public void setRateChange(float rate) {
        this.rate = rate;
        if (audioPlayer != null) {
            audioPlayer.setRateChange(rate);
        }
    }

    /**
     * Lays playSeekBar out from the start x to 30 dp past the right edge, then sets its progress
     * to recordedTime and its max to the time left after the start, so the units stay
     * milliseconds. With a bg width of 1000 px, density 2 and progress 2500 of 10000, left is 250
     * - 2 = 248 and the width is 1000 - 248 + 60 = 812, with a max of 7500.
     */
    public void updateCursor(int progress) {
        int width = bgView.getWidth();

        int left = (int) ((long) width * progress / maxProgress) - dpToPx(context, 1);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playSeekBar.getLayoutParams();
        lp.width = width - left + dpToPx(context, 30);
        lp.setMargins(left, 0, 0, 0);

        playSeekBar.setLayoutParams(lp);
        playSeekBar.setProgress(recordedTime);
        playSeekBar.setMax(maxProgress - progress);
    }

    /**
     * Does nothing for an empty path. The player runs as a Runnable on a new thread and start
     * begins output. At track end it stops itself and clears the field, so the next audition
     * builds a fresh one with the stored tempo, pitch and rate.
     */
    private void startAudioPlayer() {
        // Clears any earlier player first, so that the null check below passes for a new audition.
        stopAudioPlayer();

        if (!StringUtils.isEmpty(voiceOverPath)) {
            if (audioPlayer == null) {
                try {
                    LogUtil.d("====== "+voiceOverPath);
                    audioPlayer = new SoundStreamAudioPlayer(0, voiceOverPath, tempo, pitch);
                    audioPlayer.setOnProgressChangedListener(new OnProgressChangedListener() {
                        @Override
                        public void onTrackEnd(int trackId) {
                            LogUtil.d("==== onTrackEnd " + trackId);
                            if (audioPlayer != null) {
                                audioPlayer.stop();
                            }
                            audioPlayer = null;
                        }

                        @Override
                        public void onExceptionThrown(String exc) {
                            LogUtil.d("==== onExceptionThrown " + exc);
                        }

                        @Override
                        public void onProgressChanged(int trackId, double seconds, long position) {
                            LogUtil.d("==== onProgressChanged " + trackId + " " + seconds + " " + position);
                        }

                    });
                    audioPlayer.setChannels(1);
                    audioPlayer.setTempoChange(tempo);
                    audioPlayer.setPitchSemi(pitch);
                    audioPlayer.setRateChange(rate);
                    new Thread(audioPlayer).start();
                    audioPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopAudioPlayer() {
        try {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
            audioPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the start thumb's x offset rather than real padding: (seekBar width - 32 dp) times
     * progress over maxProgress. With a 1064 px bar at density 2 and progress 5000 of 10000, it
     * returns 500.
     */
    @Override
    public int getPaddingLeft() {
        int progress = seekBar.getProgress();
        int seekBarWidth = seekBar.getWidth() - dpToPx(context, 32);
        int cuorsorWidth = dpToPx(context, 32);

        int left = (int) ((long) seekBarWidth * progress / maxProgress);

        return left;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Uses the same minutes:seconds:hundredths format as VideoTimeSetSeekBar.formatTime, applied
     * to the start position.
     */
    public String getStartTimeString() {
        int msTime = seekBar.getProgress();

        int s = msTime / 1000;
        int m = s / 60;
        int ms = msTime % 1000 / 10;
        s = s % 60;
        String milsecond = ms > 9 ? "" + ms : "0" + ms;
        String second = s > 9 ? "" + s : "0" + s;
        String minute = m > 9 ? "" + m : "0" + m;

        return minute + ":" + second + ":" + milsecond;
    }


    /**
     * Resets the recorded length to 0 before updateCursor so the play bar starts empty. It then
     * creates the recording's parent directories and registers playerListener, which drives all
     * recording progress.
     */
    public void setVideoView(YyPlayer videoView, int maxProgress, String voiceOverUrl) {
        player = videoView;

        this.maxProgress = maxProgress;
        seekBar.setMax(maxProgress);
        this.recordedTime = 0;
        updateCursor(0);
        voiceOverPath = voiceOverUrl;
        File file = new File(voiceOverUrl);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        player.setOnYyPlayerListener(playerListener);
    }

    /**
     * Does nothing until a player is set. seekBar.setProgress also runs seekBarListener, which
     * stops any recording and may queue a second seek.
     */
    public void seekTo(int mileSeconds) {
        if (player != null) {
            player.seekToPosition(mileSeconds);
            seekBar.setProgress(mileSeconds);
            timeText.setText(getStartTimeString());
        }
    }

    public boolean isAuditioning() {
        return auditioning;
    }

    /**
     * auditioning is set before startRecordingFromStart so that startRecording skips the recorder
     * and the saved file is played rather than overwritten.
     */
    public void startAudition() {
        auditioning = true;
        startRecordingFromStart();
        startAudioPlayer();

    }

    /**
     * stopRecordingAt replaces recordedTime with the play bar's progress, so the value is saved
     * and restored around it. The bar reset is delayed so that progress messages already queued,
     * which move the bar, are handled first.
     */
    public void stopAudition() {
        auditioning = false;
        int timebak = recordedTime;
        stopRecordingAt();
        stopAudioPlayer();
        recordedTime = timebak;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSeekBar.setProgress(recordedTime);
            }
        }, 100);

    }

    public void startRecordingFromStart() {
        startRecording(seekBar.getProgress());
    }

    /**
     * Ignored while a recording is running. If the recorder fails to start, startRecorder calls
     * stopRecordingAt, which clears recording, so the early return skips onRecordStart.
     */
    public void startRecording(int startPosition) {
        if (recording) {
            return;
        }

        recording = true;
        playSeekBar.setVisibility(View.VISIBLE);
        updateCursor(startPosition);
        player.setIsPauseAfterDraw(false);
        player.startPlayback(startPosition);

        if(!auditioning){
            startRecorder();
            if (!recording) {
                return;
            }
        }

        // The play bar counts from zero at the start position; handler message 2 advances it.
        playSeekBar.setProgress(0);

        if (listener != null) {
            listener.onRecordStart();
        }
    }

    /**
     * May be called when nothing is recording, as seekBarListener does on each change. Every call
     * stops the recorder, the playback and the audio player, and reports onRecordStop.
     */
    public void stopRecordingAt() {
        recording = false;
        stopRecorder();
        if (player != null) {
            player.finishPlayback();
        }

        stopAudioPlayer();

        // The play bar's progress is the measure of what was recorded.
        recordedTime = playSeekBar.getProgress();

        if (listener != null) {
            listener.onRecordStop();
        }
    }

    public void setProgressCursorVisibility(boolean visible) {
        if (visible) {
            playSeekBar.setVisibility(View.VISIBLE);
        } else {
            playSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every change stops recording first. A start that leaves no room for the recorded length is
     * snapped back: with maxProgress 10000 and recordedTime 3000, a drag to 8000 leaves 2000, so
     * the start becomes 7000. Otherwise the cursor moves and a seek is queued for the handler.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            stopRecordingAt();

            int progre =seekBar.getProgress();
            if ((maxProgress - progre) <= recordedTime) {
                VideoVoiceOverSeekBar.this.seekBar.setProgress(maxProgress - recordedTime);
            } else {
                updateCursor(progre);
                Message message = new Message();
                message.what = 1;
                message.arg1 = progress;

                handler.sendMessage(message);

                if (listener != null) {
                    listener.onSeekProgress(progress, seekBar.getMax());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onTrackingStop();
            }
        }
    };

    /**
     * The listener can get onRecordStart both from here and from startRecording.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
            if (listener != null) {
                listener.onRecordStart();
            }
        }

        @Override
        public void onProgress(long time) {
            // Runs only during a recording or an audition. recordTime is the playback time less
            // the start position: playing at 7000 from a start of 2000 gives 5000.
            if (auditioning || recording) {
                LogUtil.d("=====onPlaying:" + time);

                int recordTime = Integer.valueOf("" + time) - seekBar.getProgress();
                if (recordTime < 0) return; //开始早于开始录音渲染的时间不处理~

                // Routed through the handler so that view changes and listener calls run on the
                // thread the handler was created on.
                Message message = new Message();
                message.what = 2;
                message.arg1 = recordTime;
                message.arg2 = recordTime;
                handler.sendMessage(message);

                // An audition ends when playback reaches the recorded length. Otherwise, reaching
                // maxRecordingDuration sends 3 while auditioning or 4 while recording: with a cap
                // of 5000, the 5000 tick above sends 4.
                if (recordTime >= recordedTime && auditioning) {//录音结束，试听时
                    LogUtil.d("=====onPlaying:试听结束");
                    auditioning = false;
                    handler.sendEmptyMessage(3);

                } else if (recordTime >= maxRecordingDuration) {
                    LogUtil.d("=====onPlaying:录音达到最大限制停止");
                    handler.sendEmptyMessage(auditioning ? 3 : 4);
                }
            }
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            if (listener != null) {
                listener.onRecordStop();
            }
        }

        @Override
        public void onPlayComplete() {

            stopRecordingAt();
        }
    };

    private int lastSeekPosition = 0;
    /**
     * Every message is ignored until a player is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (player == null) return;

            if (msg.what == 1) { //seek
                // Seeks only when the new position is more than 85 ms from the last seek actually
                // made: after a seek at 1000, 1050 is skipped and 1100 seeks.
                int seekPosition = msg.arg1;
                if (Math.abs(seekPosition - lastSeekPosition) > 85) { // 我们尽量减少seek的次数
                    player.seekToPosition(seekPosition);
                    lastSeekPosition = seekPosition;
                }
            } else if (msg.what == 2) { // recording progress
                int recordTime = msg.arg1;

                // The bar stops short of maxRecordingDuration, but the listener still gets every
                // tick, both as time since the start and as absolute video time.
                if (recordTime < maxRecordingDuration) {
                    playSeekBar.setProgress(recordTime);
                }

                if (listener != null) {
                    listener.onRecordProgress(recordTime, seekBar.getProgress() + recordTime);
                }

            } else if (msg.what == 3) { // stop

                stopAudition();
            } else if (msg.what == 4) { // recording reached max duration
                stopRecordingAt();
            }
        }
    };

    /**
     * Creates a new recorder on voiceOverPath for each recording; a failure to start ends the
     * recording through stopRecordingAt.
     */
    public void startRecorder() {
        recorder = new MP3Recorder(new File(voiceOverPath));
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecordingAt();
        }
    }

    public String getVoiceOverUrl() {
        return voiceOverPath;
    }

    public int getStartCursor() {
        return seekBar.getProgress();
    }

    /**
     * End of the recorded region in video milliseconds.
     */
    public int getEndCursor() {
        return seekBar.getProgress() + recordedTime;
    }

    /**
     * onRecordFinished fires only if a recorder was running; the reference is cleared either way.
     */
    public void stopRecorder() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            if (listener != null) {
                listener.onRecordFinished();
            }
        }
        recorder = null;
    }

    public interface Listener {
        public void onRecordFinished();

        public void onSeekProgress(int progress, int maxProgress);

        public void onTrackingStop();

        public void onRecordStart();

        public void onRecordStop();

        public void onRecordProgress(int progressTime, int fullProgress);
    }

    public int getHasRecordTime() {
        return recordedTime;
    }

    public void setOnVideoVoiceOverSeekBarListener(Listener listener) {
        this.listener = listener;
    }
}
