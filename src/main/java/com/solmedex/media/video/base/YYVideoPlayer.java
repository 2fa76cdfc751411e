/*
 * Binds the base player to the single shared YYVideoManager: the manager, renderer bridge,
 * fullscreen exit, release and view ids all come from it, so all views of this kind share one
 * playback and one listener slot.
 */
package com.solmedex.media.video.base;

import android.content.Context;
import android.util.AttributeSet;

import com.solmedex.media.video.Renderer2PlayerBridge;
import com.solmedex.media.video.YYVideoManager;

/**
 * A player view on the shared single-clip manager, YYVideoManager.
 */
public abstract class YYVideoPlayer extends YYBaseVideoPlayer {

    public YYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public YYVideoPlayer(Context context) {
        super(context);
    }

    public YYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public YYVideoViewBridge getYYVideoManager() {
        // The manager gets the application context each time it is fetched, so prepare uses that
        // context rather than the view's activity.
        YYVideoManager.instance().initContext(getContext().getApplicationContext());
        return YYVideoManager.instance();
    }

    @Override
    public Renderer2PlayerBridge getRenderer2PlayerBridge() {
        return YYVideoManager.instance();
    }

    @Override
    protected boolean backFromFull(Context context) {
        // Returns false when no fullscreen copy is shown.
        return YYVideoManager.backFromWindowFull(context);
    }

    @Override
    protected void releaseVideos() {
        YYVideoManager.releaseAllVideos();
    }

    @Override
    protected int getFullId() {
        return YYVideoManager.FULLSCREEN_ID;
    }

    @Override
    protected int getSmallId() {
        return YYVideoManager.SMALL_ID;
    }
}
