package com.solmedex.media.transcode;

/**
 * Progress of a transcode; progress equals total once the output is written.
 */
public interface TranscodeProgressListener {
    void onTranscodeProgress(int progress, int total);
}
