/*
 * Turns an MP3 or WAV file into a list of peak levels, one per SAMPLES_PER_FRAME samples. create
 * checks the file and its extension, then readMp3 or readWav decodes it, averaging each sample
 * over the channels and feeding it to addSample. addSample tracks the running peak and calls
 * flushFrame after each full frame to append that peak to frameGains. Both readers flush the
 * partial last frame and report progress to the listener. They fail when the listener returns
 * false or no frame was produced.
 */
package com.solmedex.omsdk.views.waveview.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * An audio file (MP3 or 16-bit PCM WAV) decoded into one gain per frame of SAMPLES_PER_FRAME
 * samples, the peak level of that frame, for the wave views.
 */
public class SoundFile2 {
    public static final int SAMPLES_PER_FRAME = 1152;

    public interface ProgressListener2 {
        /** Returns false to cancel decoding. */
        boolean reportProgress(double fractionComplete);
    }

    private ProgressListener2 progressListener;
    private int numFrames;
    /**
     * Grows by doubling in flushFrame. Only the first numFrames entries are valid, so readers must
     * use getNumFrames rather than the array length.
     */
    private int[] frameGains = new int[256];

    public static SoundFile2 load(String path, ProgressListener2 listener) throws IOException {
        return create(path, listener);
    }

    /** Returns null for a missing or unsupported file, or when the listener cancels. */
    public static SoundFile2 create(String path, ProgressListener2 listener) throws IOException {
        File f = new File(path);
        // The extension alone picks the decoder, matched case-insensitively; the file's content is
        // not checked here.
        String name = path.toLowerCase();
        if (!f.isFile() || !(name.endsWith(".mp3") || name.endsWith(".wav"))) {
            return null;
        }
        SoundFile2 sf = new SoundFile2();
        sf.setProgressListener(listener);
        boolean done = name.endsWith(".wav") ? sf.readWav(f) : sf.readMp3(f);
        return done ? sf : null;
    }

    public void setProgressListener(ProgressListener2 listener) {
        this.progressListener = listener;
    }

    public int getNumFrames() { return numFrames; }

    public int[] getFrameGains() { return frameGains; }

    /**
     * State of the frame being filled: how many samples it holds and their largest absolute value.
     */
    private int frameSamples, framePeak;

    private void addSample(int sample) {
        // Math.abs lets negative swings count as much as positive ones.
        framePeak = Math.max(framePeak, Math.abs(sample));
        if (++frameSamples == SAMPLES_PER_FRAME) {
            flushFrame();
        }
    }

    private void flushFrame() {
        // Skips an empty trailing frame, so the final flush adds no zero gain when the sample
        // count is an exact multiple of SAMPLES_PER_FRAME.
        if (frameSamples == 0) return;
        // E.g. with all 256 initial slots full, the 257th frame copies them into a new array of
        // 512.
        if (numFrames == frameGains.length) {
            int[] more = new int[numFrames * 2];
            System.arraycopy(frameGains, 0, more, 0, numFrames);
            frameGains = more;
        }
        frameGains[numFrames++] = framePeak;
        frameSamples = 0;
        framePeak = 0;
    }

    private boolean report(double fraction) {
        return progressListener == null || progressListener.reportProgress(fraction);
    }

    private boolean readMp3(File f) throws IOException {
        // Progress is bytes read over file length; max(1, ...) avoids dividing by zero on an empty
        // file.
        long total = Math.max(1, f.length());
        // CountingStream sits under Bitstream so the bytes the decoder pulls can be counted for
        // progress.
        CountingStream in = new CountingStream(new FileInputStream(f));
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channels = out.getChannelCount();
                short[] pcm = out.getBuffer();
                // Samples are interleaved by channel and each group is averaged into one mono
                // sample; e.g. stereo 1000 and -200 gives 400.
                for (int i = 0; i + channels <= out.getBufferLength(); i += channels) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += pcm[i + c];
                    addSample(sum / channels);
                }
                bitstream.closeFrame();
                // Cancelling returns before flushFrame, and create then returns null.
                if (!report((double) in.count / total)) return false;
            }
        } catch (JavaLayerException e) {
            // Decoder errors surface as IOException, the only checked exception create declares.
            throw new IOException(e);
        } finally {
            try { bitstream.close(); } catch (JavaLayerException ignored) { }
        }
        flushFrame();
        report(1.0);
        return numFrames > 0;
    }

    private boolean readWav(File f) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            // Skips the RIFF size and WAVE tag that follow the first four bytes.
            in.skipBytes(8);
            int channels = 1, bits = 16;
            // Walks the chunks until the data chunk; a file without one ends in an EOFException
            // from readFully.
            while (true) {
                in.readFully(id);
                // Chunk sizes are little-endian while DataInputStream reads big-endian, hence the
                // byte reversal.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // From fmt only the channel count and bits per sample are kept. The format
                    // tag, sample rate, byte rate and block align are skipped, then any bytes
                    // beyond the basic 16.
                    in.skipBytes(2);
                    channels = Short.reverseBytes(in.readShort());
                    in.skipBytes(4);
                    in.skipBytes(6);
                    bits = Short.reverseBytes(in.readShort());
                    in.skipBytes(size - 16);
                } else if (chunk.equals("data")) {
                    // Only 16-bit samples are read; other widths make create return null.
                    if (bits != 16) return false;
                    // size counts bytes across all channels; e.g. 4000 bytes of stereo is 4000/2/2
                    // = 1000 sample groups.
                    int frames = size / 2 / channels;
                    for (int i = 0; i < frames; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) sum += Short.reverseBytes(in.readShort());
                        addSample(sum / channels);
                        // Progress goes out every SAMPLES_PER_FRAME*64 = 73728 sample groups,
                        // starting at i = 0.
                        if (i % (SAMPLES_PER_FRAME * 64) == 0 && !report((double) i / frames)) return false;
                    }
                    break;
                } else {
                    // Any other chunk is skipped by its declared size.
                    in.skipBytes(size);
                }
            }
        }
        flushFrame();
        report(1.0);
        return numFrames > 0;
    }

    /**
     * Counts the bytes actually returned to the reader, which feeds readMp3's progress fraction.
     */
    private static class CountingStream extends BufferedInputStream {
        long count;

        CountingStream(InputStream in) { super(in); }

        @Override
        public synchronized int read() throws IOException {
            int b = super.read();
            if (b >= 0) count++;
            return b;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) count += n;
            return n;
        }
    }
}
