/*
 * Keeps at most one clip: every prepare releases the current player before creating the next, and
 * the model list is built from that single model. It is a lazily made singleton shared by every
 * player view, so the listening view, the last listener and the released player are common to all
 * of them. Render callbacks size the viewport only once the clip is prepared and pass the play
 * texture through unchanged.
 */
package com.solmedex.media.video;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solmedex.media.R;
import com.solmedex.media.fullscreen.FullscreenHelper;
import com.solmedex.media.model.VideoEventListener;
import com.solmedex.media.model.VideoModel2;
import com.solmedex.media.render.processor.TextureProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The video manager shared by single-clip players: one clip at a time.
 */
public class YYVideoManager extends YYVideoBaseManager {
    public static final int SMALL_ID = R.id.small_id;
    public static final int FULLSCREEN_ID = R.id.full_id;

    private static YYVideoManager sInstance;

    /**
     * Handlers are set up here, so the single instance can queue prepares as soon as it exists.
     */
    private YYVideoManager() {
        init();
    }

    public static synchronized YYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new YYVideoManager();
        }
        return sInstance;
    }

    @Override
    protected void showDisplay(Message msg) {
    }

    /** Leaves the window fullscreen copy of a player, if one is shown; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        // The fullscreen copy is found by its id in the activity's content view; false means no
        // copy is there and nothing changes.
        ViewGroup vp = (ViewGroup) FullscreenHelper.getActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        View oldF = vp.findViewById(FULLSCREEN_ID);
        if (oldF == null) {
            return false;
        }
        FullscreenHelper.exitFullscreen(context);
        // The small player that opened the copy removes it and becomes the listener again.
        if (instance().lastListener() != null) {
            instance().lastListener().onBackFullscreen();
        }
        return true;
    }

    public static void releaseAllVideos() {
        // The listening view is set back to normal before its player is released.
        if (instance().listener() != null) {
            instance().listener().onCompletion();
        }
        instance().releaseMediaPlayer();
    }

    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed,
                        boolean cacheWithPlay, File cachePath, VideoEventListener listener) {
        // Release comes first, which also clears the model handed to the new one. Example: a view
        // preparing three urls makes three calls, each dropping the one before, so only the third
        // url is left for finishPrepared.
        releaseMediaPlayer();
        super.prepare(url, mapHeadData, loop, speed, cacheWithPlay, cachePath, listener);
    }

    @Override
    public List<VideoModel2> getVideoModels() {
        // A new list on every call, holding zero or one model; changes to it do not reach
        // mVideoModel.
        List<VideoModel2> models = new ArrayList<>();
        if (mVideoModel != null) {
            models.add(mVideoModel);
        }
        return models;
    }

    @Override
    public void onSurfaceChange(int width, int height) {
        // Until the clip is prepared, size changes do not touch the viewport.
        if (mVideoModel != null && mVideoModel.isPrepared()) {
            mVideoModel.updateViewport(width, height);
        }
    }

    @Override
    public void onCreateTextureProcessor(TextureProcessor play, TextureProcessor trans) {
        // Only the play processor is kept for a single clip.
        if (mVideoModel != null) {
            mVideoModel.setTextureProcessor(play);
        }
    }

    @Override
    public TextureProcessor textureProcess() {
        return mVideoModel == null ? null : tranIfNecessary(mVideoModel.renderTexture());
    }

    @Override
    public TextureProcessor tranIfNecessary(TextureProcessor processor) {
        return processor;
    }
}
