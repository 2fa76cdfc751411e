/*
 * Loads the device's local MP4 videos once, on a background thread, behind a lazily created
 * instance. The first getInstance starts that load. The loading flag turns away further loadVideos
 * calls until the current thread finishes.
 */
package com.solmedex.omsdk.base;

import android.content.Context;

import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统视频管理类
 */

public class VideoManager {
    private static VideoManager instance = null;
    private volatile List<VideoModel> videoList;
    /**
     * Set on the calling thread and cleared by the loader thread, so it guards only against
     * starting a second load while one is running.
     */
    private boolean loading = false;

    private VideoManager() {
    }

    public static VideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoManager();
            instance.loadVideos(context);
        }

        return instance;
    }

    /**
     * 加载视频
     */
    public void loadVideos(final Context context) {
        if (loading) {
            return;
        }

        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoModel> videos = VideoUtils.getLocalMp4(context);
                // Assigned in a single step, so readers get either the previous list or the
                // complete new one.
                videoList = new ArrayList<>(videos);

                loading = false;
            }
        }).start();
    }

    /**
     * 获取所有的视频
     */
    public List<VideoModel> getVideos(Context context) {
        // Returns null until the first load completes. A reload replaces it with a new list.
        return videoList;
    }
}
