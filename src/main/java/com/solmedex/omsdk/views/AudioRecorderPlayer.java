/*
 * Records microphone audio to an MP3 file and plays MP3 files back with tempo, pitch and rate
 * changes applied. Recording and playback are independent: startRecording replaces any running
 * recorder, and stopRecording returns the path of the recorder it stopped. The tempo, pitch and
 * playbackRate fields, set directly or copied from one row of the preset table, are read only when
 * startPlaying builds a new player, so changes take effect on the next playback. isPlaying is
 * cleared by the player's progress listener as well as by stopPlaying, and it makes startPlaying
 * return early while a playback is running.
 */
package com.solmedex.omsdk.views;

import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.smp.soundtouchandroid.OnProgressChangedListener;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;

import java.io.File;
import java.io.IOException;

public class AudioRecorderPlayer {
    private float tempo = 0, pitch = 0, playbackRate = 1;
    /**
     * Flat table of eight rows of three floats, so a row starts at index 0, 3, ... 21;
     * applyPreset(3) yields tempo 0, pitch 8, rate 1.
     */
    private static final float presets[] = {
            // tempo, pitch, playbackRate,
            0, 0, 1,
            0, 8, 1,
            0, -5, 1,
            0, 6, 1,
            0, -3, 1,
            0, 3, 60,
            100, 0, 1,
            0, 1, 50,
    };
    private String playPath = null;
    private boolean isPlaying = false;
    private MP3Recorder recorder;
    private SoundStreamAudioPlayer player;
    private String recordPath;

    public AudioRecorderPlayer(){
        //default
        applyPreset(0);
    }

    /**
     * Returns the path only when the recorder reports that it is recording; otherwise nothing is
     * stopped and null is returned.
     */
    public String stopRecording(){
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            return this.recordPath;
        } else
            return null;
    }

    public boolean startRecording(String mp3Path) {
        if (TextUtils.isEmpty(mp3Path)) {
            Log.e("VoiceRecording", "startRecording empty temp mp3 path");
            return false;
        }
        // A running recorder is stopped before it is replaced, so only one recorder writes at a
        // time.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        recorder = new MP3Recorder(new File(mp3Path));
        // The path is stored before start, so it is kept even when start throws and false is
        // returned.
        this.recordPath = mp3Path;
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isValidPreset(int presetIndex) {
        // Accepts only row starts: 0 to 21 and divisible by 3, so 4 or 24 are rejected and
        // applyPreset leaves the settings unchanged.
        if (presetIndex >= 0 && presetIndex <= presets.length - 3) {
            return (presetIndex % 3 == 0);
        } else {
            return false;
        }
    }
    public void applyPreset( @IntRange(from = 0, to = 21) int presetIndex) {
        if (isValidPreset(presetIndex)) {
            setTempo(presets[presetIndex]);
            setPitch(presets[presetIndex + 1]);
            setPlaybackRate(presets[presetIndex + 2]);
        }
    }

    /**
     * Unlike applyPreset, these getters do no checks; presetIndex must be a row start from 0 to 21
     * for the three values to come from the same row, e.g. 6 gives tempo 0, pitch -5, rate 1.
     */
    public float getTempo( int presetIndex) {
        return presets[presetIndex];
    }

    public float getPitch( int presetIndex) {
        return presets[presetIndex + 1];
    }

    public float getPlaybackRate( int presetIndex) {
        return presets[presetIndex + 2];
    }

    public void setTempo(float mTempo) {
        this.tempo = mTempo;
    }

    public void setPitch(float mPitch) {
        this.pitch = mPitch;
    }

    public void setPlaybackRate(float mPlaybackRate) {
        // Zero or negative rates are ignored, and the previous rate is kept.
        if (mPlaybackRate <= 0) {
            return;
        }
        this.playbackRate = mPlaybackRate;

    }


    Thread playThread = null;
    public void startPlaying(String mp3Path) {
        if (TextUtils.isEmpty(mp3Path))
            return;
        // A running playback blocks a new one; call stopPlaying first to switch files.
        if (isPlaying)
            return;
        // Drops any player left after its track ended, so the player == null branch below always
        // builds a fresh player.
        stopPlaying();
        if (!new File(mp3Path).exists()) {
            Log.e("VioceRecording", "playMp3 mp3Path doesn't exist url is:" + mp3Path);
            return;
        }
        playPath = mp3Path;

        if (player == null) {
            try {
                player = new SoundStreamAudioPlayer(0, mp3Path, tempo, pitch);
                player.setOnProgressChangedListener(new OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int handle, double percent, long currentTimeSeconds) {
                        // Playback counts as finished once progress passes 0.99, just as on a
                        // track end or an error.
                        if (percent > 0.99f) {
                            isPlaying = false;
                        }
                    }

                    @Override
                    public void onTrackEnd(int handle) {
                        isPlaying = false;
                    }

                    @Override
                    public void onExceptionThrown(String errorString) {
                        isPlaying = false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("radioButton", "  playMp3  error");
                isPlaying = false;
                return;
            }
            // The current effect settings are copied in here; later setter calls do not reach a
            // player that is already running.
            player.setChannels(1);
            player.setTempoChange(tempo);
            player.setPitchSemi(pitch);
            player.setRateChange(playbackRate);

            // stopPlaying above has cleared playThread, so each playback gets its own new Thread
            // running the player.
            if (playThread == null){
                playThread = new Thread(player);
            }
            playThread.start();
            player.start();
            isPlaying = true;
        }
    }

    public void stopPlaying() {
        if (player != null) {
            // Pauses, then stops and drops the player; the thread reference is only cleared, not
            // joined.
            player.pause();
            player.stop();
            player = null;
        }
        if (playThread != null){
            playThread = null;
        }
        isPlaying = false;
    }

    public void release(){
        stopPlaying();
    }
}
