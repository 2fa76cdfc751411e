package com.solmedex.media.model;

import com.solmedex.media.player.VideoPlayerWrapper;

/**
 * One clip of a player: its address, its player and whether that player is prepared.
 */
public class VideoModel {
    protected final String mUrl;
    protected final VideoPlayerWrapper mPlayerWrapper;
    private volatile boolean mPrepared;

    public VideoModel(String url, VideoPlayerWrapper playerWrapper) {
        mUrl = url;
        mPlayerWrapper = playerWrapper;
    }

    public String getUrl() {
        return mUrl;
    }

    public VideoPlayerWrapper getPlayerWrapper() {
        return mPlayerWrapper;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setPrepared(boolean prepared) {
        mPrepared = prepared;
    }
}
