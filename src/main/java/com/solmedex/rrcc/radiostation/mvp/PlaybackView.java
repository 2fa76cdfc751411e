package com.solmedex.rrcc.radiostation.mvp;

/**
 * Receives playback progress and play-state updates.
 */
public interface PlaybackView {

    void updateProgress(int second, int second1);

    void showPlayState(String coursewareId, int type);

    void updateWorkState(String url, boolean isPlaying, int status);
}
