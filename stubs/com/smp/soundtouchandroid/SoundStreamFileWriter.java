/* Stand-in for SoundTouch's SoundStreamFileWriter (com.smp.soundtouchandroid): writes the changed audio to a file, format taken from its extension. */
package com.smp.soundtouchandroid;

import java.io.File;
import java.io.IOException;

public class SoundStreamFileWriter extends SoundStreamRunnable {

    public interface FileWritingListener extends OnProgressChangedListener {
        void onFinishedWriting(boolean success);
    }

    private final String outFile;
    private FileWritingListener writingListener;

    public SoundStreamFileWriter(int id, String fileName, String outFile, float tempo, float pitchSemi, float rate) throws IOException {
        super(id, fileName, tempo, pitchSemi);
        this.outFile = outFile;
        this.rate = rate;
    }

    public void setFileWritingListener(FileWritingListener listener) {
        writingListener = listener;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!waitWhilePaused()) return;
        boolean ok;
        try {
            ok = ffmpeg(outFile).waitFor() == 0 && new File(outFile).length() > 0;
        } catch (IOException e) {
            ok = false;
            if (listener != null) listener.onExceptionThrown(String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            ok = false;
        }
        if (isFinished()) return;
        if (ok && listener != null) {
            listener.onProgressChanged(id, 1.0, durationUs());
            listener.onTrackEnd(id);
        }
        if (writingListener != null) writingListener.onFinishedWriting(ok);
    }
}
