/*
 * Stand-in for SoundTouch's stream base (com.smp.soundtouchandroid), which no registry serves:
 * tempo (percent change), pitch (semitones) and rate (percent change) are applied by Debian's
 * ffmpeg. run() waits for start(), as the callers start the thread first.
 */
package com.smp.soundtouchandroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class SoundStreamRunnable implements Runnable {
    static final int SAMPLE_RATE = 44100;

    protected final int id;
    protected final String fileName;
    protected float tempo, pitchSemi, rate;
    protected int channels = 2;
    protected OnProgressChangedListener listener;
    private boolean paused = true, finished;
    private Process process;

    protected SoundStreamRunnable(int id, String fileName, float tempo, float pitchSemi) throws IOException {
        if (!new File(fileName).isFile()) throw new FileNotFoundException(fileName);
        this.id = id;
        this.fileName = fileName;
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) { this.listener = listener; }

    public void setChannels(int channels) { this.channels = channels; }

    public void setTempoChange(float tempo) { this.tempo = tempo; }

    public void setPitchSemi(float pitchSemi) { this.pitchSemi = pitchSemi; }

    public void setRateChange(float rate) { this.rate = rate; }

    public synchronized void start() { paused = false; notifyAll(); }

    public synchronized void pause() { paused = true; }

    public synchronized void stop() {
        finished = true;
        if (process != null) process.destroy();
        notifyAll();
    }

    protected synchronized boolean waitWhilePaused() {
        while (paused && !finished) {
            try { wait(); } catch (InterruptedException e) { return false; }
        }
        return !finished;
    }

    /** The audio filter: rate resamples (speed and pitch), pitch resamples and tempo restores length. */
    protected String filter() {
        double p = Math.pow(2, pitchSemi / 12.0), r = 1 + rate / 100.0, t = 1 + tempo / 100.0;
        List<String> f = new ArrayList<>();
        f.add(String.format(Locale.US, "aresample=%d,asetrate=%d,aresample=%d", SAMPLE_RATE, Math.round(SAMPLE_RATE * p * r), SAMPLE_RATE));
        for (double a = t / p; Math.abs(a - 1) > 1e-6; ) {
            double step = Math.max(0.5, Math.min(2.0, a));
            f.add(String.format(Locale.US, "atempo=%.6f", step));
            a /= step;
        }
        return String.join(",", f);
    }

    protected synchronized Process ffmpeg(String... outArgs) throws IOException {
        if (finished) throw new IOException("stopped");
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-i", fileName, "-af", filter(), "-ac", String.valueOf(channels)));
        cmd.addAll(Arrays.asList(outArgs));
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return process;
    }

    protected long durationUs() {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", fileName).start();
            try (InputStream in = p.getInputStream()) {
                return (long) (Double.parseDouble(new String(in.readAllBytes()).trim()) * 1e6);
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    protected boolean isFinished() { return finished; }
}
