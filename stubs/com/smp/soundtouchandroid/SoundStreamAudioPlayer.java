/* Stand-in for SoundTouch's SoundStreamAudioPlayer (com.smp.soundtouchandroid): plays the changed audio through AudioTrack. */
package com.smp.soundtouchandroid;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

public class SoundStreamAudioPlayer extends SoundStreamRunnable {

    public SoundStreamAudioPlayer(int id, String fileName, float tempo, float pitchSemi) throws IOException {
        super(id, fileName, tempo, pitchSemi);
    }

    @Override
    public void run() {
        if (!waitWhilePaused()) return;
        AudioTrack track = null;
        try {
            Process p = ffmpeg("-f", "s16le", "-ar", String.valueOf(SAMPLE_RATE), "-");
            int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, config, AudioFormat.ENCODING_PCM_16BIT), 8192);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, config, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            long total = Math.max(1, durationUs()), played = 0, bytesPerSecond = 2L * channels * SAMPLE_RATE;
            byte[] buf = new byte[size];
            try (InputStream in = p.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (!waitWhilePaused()) return;
                    track.write(buf, 0, n);
                    played += n;
                    long positionUs = played * 1000000 / bytesPerSecond;
                    if (listener != null) listener.onProgressChanged(id, Math.min(1.0, (double) positionUs / total), positionUs);
                }
            }
            if (!isFinished() && listener != null) listener.onTrackEnd(id);
        } catch (IOException | RuntimeException e) {
            if (!isFinished() && listener != null) listener.onExceptionThrown(String.valueOf(e.getMessage()));
        } finally {
            if (track != null) track.release();
        }
    }
}
