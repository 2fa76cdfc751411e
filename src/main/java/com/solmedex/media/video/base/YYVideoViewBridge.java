/*
 * Lets a player view drive its manager without knowing its class: queue clips with prepare, begin
 * with finishPrepared, then start, pause, release, and swap the listening and waiting views.
 */
package com.solmedex.media.video.base;

import com.solmedex.media.model.VideoEventListener;

import java.io.File;
import java.util.Map;

/**
 * What a player view asks of its video manager.
 */
public interface YYVideoViewBridge {
    void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed,
                 boolean cacheWithPlay, File cachePath, VideoEventListener listener);

    void finishPrepared();

    void start();

    void pause();

    void releaseMediaPlayer();

    YYBaseVideoPlayer listener();

    void setListener(YYBaseVideoPlayer listener);

    YYBaseVideoPlayer lastListener();

    void setLastListener(YYBaseVideoPlayer lastListener);
}
