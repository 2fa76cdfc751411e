/*
 * Stand-in for MP3Recorder (com.czt.mp3recorder), which no registry serves: records the microphone
 * through AudioRecord (44.1 kHz mono 16-bit) and has Debian's ffmpeg encode the PCM into the MP3
 * file on stop(). It takes 1/100 s of samples per 1/100 s, as a microphone delivers them, so a
 * recording lasts as long as it was recorded. A failing microphone sends message 22 to the error
 * handler.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MP3Recorder {
    static final int SAMPLE_RATE = 44100, ERROR_NO_MIC = 22;

    private final File file;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording, paused;
    private Handler errorHandler;
    private ArrayList<Short> dataList;
    private int maxDataSize;
    private boolean nativeProcess;
    private int agcDb = -1, agcDbfs = -1;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(Handler errorHandler) { this.errorHandler = errorHandler; }

    /** Recorded levels go into list (one per 1/100 s), which keeps its last maxSize entries. */
    public void setDataList(ArrayList<Short> list, int maxSize) {
        dataList = list;
        maxDataSize = maxSize;
    }

    /** Turns on ffmpeg's noise reduction while encoding. */
    public void setEnableNativeProcess(boolean enable) { nativeProcess = enable; }

    /** Target level for gain control while encoding (db: gain ceiling, dbfs: target level). */
    public void setAGCConfig(int db, int dbfs) {
        agcDb = db;
        agcDbfs = dbfs;
    }

    public void setPause(boolean pause) { paused = pause; }

    public boolean isRecording() { return recording; }

    public void start() throws IOException {
        if (recording) return;
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            fail();
            throw new IOException(e);
        }
        final File pcm = new File(file.getPath() + ".pcm");
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(pcm));
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buf = new short[SAMPLE_RATE / 100];
                byte[] bytes = new byte[buf.length * 2];
                try {
                    while (recording) {
                        int n = audioRecord.read(buf, 0, buf.length);
                        if (n < 0) { fail(); break; }
                        Thread.sleep(1000L * buf.length / SAMPLE_RATE);
                        if (paused || n == 0) continue;
                        int peak = 0;
                        for (int i = 0; i < n; i++) {
                            bytes[2 * i] = (byte) buf[i];
                            bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                            peak = Math.max(peak, Math.abs((int) buf[i]));
                        }
                        out.write(bytes, 0, n * 2);
                        addLevel((short) Math.min(peak, Short.MAX_VALUE));
                    }
                    out.close();
                    encode(pcm);
                } catch (IOException | InterruptedException e) {
                    fail();
                } finally {
                    pcm.delete();
                }
            }
        });
        thread.start();
    }

    /** Stops recording and returns once the MP3 file is written. */
    public void stop() {
        recording = false;
        try {
            if (thread != null) thread.join();
        } catch (InterruptedException ignored) {
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void addLevel(short level) {
        if (dataList == null) return;
        synchronized (dataList) {
            dataList.add(level);
            while (maxDataSize > 0 && dataList.size() > maxDataSize) dataList.remove(0);
        }
    }

    private void encode(File pcm) throws IOException, InterruptedException {
        ArrayList<String> cmd = new ArrayList<>();
        for (String s : new String[]{"ffmpeg", "-v", "error", "-y", "-f", "s16le", "-ar", String.valueOf(SAMPLE_RATE), "-ac", "1", "-i", pcm.getPath()}) cmd.add(s);
        String filter = (nativeProcess ? "afftdn" : "") + (agcDbfs != -1 ? (nativeProcess ? "," : "") + "dynaudnorm=p=" + Math.pow(10, -Math.abs(agcDbfs) / 20.0) + (agcDb > 0 ? ":m=" + Math.pow(10, agcDb / 20.0) : "") : "");
        if (!filter.isEmpty()) { cmd.add("-af"); cmd.add(filter); }
        cmd.add("-codec:a"); cmd.add("libmp3lame"); cmd.add("-q:a"); cmd.add("4"); cmd.add(file.getPath());
        if (new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
            throw new IOException("mp3 encoding failed");
        }
    }

    private void fail() {
        recording = false;
        if (errorHandler != null) errorHandler.sendEmptyMessage(ERROR_NO_MIC);
    }
}
