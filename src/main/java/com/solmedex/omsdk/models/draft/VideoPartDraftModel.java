/*
 * One video clip in a draft, with crop range, volume, transition, rotation, beauty flag, its own
 * filter and a green-screen background. Both constructors generate a videoID, read the duration
 * through VideoUtils and set defaults. getFilterConfig reads the filter's config and falls back to
 * eNull.
 */
package com.solmedex.omsdk.models.draft;

import android.text.TextUtils;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.VideoUtils;
import com.jallefen.filter.EYyFilter;

import java.io.Serializable;

/**
 * 视频片段
 *
 */
public class VideoPartDraftModel implements Serializable {
    public String videoUrl;
    public String thumbnailUrl;
    public int duration;
    public int cropStart;
    public int cropEnd;
    public float videoVolume;
    public EVideoTransitions transitions;
    public int rotation;//旋转
    public boolean useBeauty;//美颜
    public String videoID;

    public VideoFilterDraftModel filter;

    public VideoGSBgDraftModel greenScreenBg;

    /**
     * Uses the project copy of the video and falls back to the original path when that is empty;
     * beauty is off in this constructor.
     */
    public VideoPartDraftModel(VideoModel m) {
        videoID = FileNameUtil.generateId();rotation = 0;useBeauty = false;
        videoUrl = m.getPathInProject();
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = m.getOriginalPath();
        }

        duration = VideoUtils.getVideoDuration(videoUrl);
        thumbnailUrl = m.getLocalThumbnailPath();
        videoVolume = 0.99f;
        transitions = EVideoTransitions.style0;
        filter = new VideoFilterDraftModel();
        greenScreenBg = new VideoGSBgDraftModel();
    }

    /**
     * Duration is read only for a non-empty url and stays 0 otherwise; beauty is on here, unlike
     * in the VideoModel constructor.
     */
    public VideoPartDraftModel(String videoUrl) {
        videoID = FileNameUtil.generateId();
        this.videoUrl = videoUrl;
        if (!StringUtils.isEmpty(videoUrl)) {
            duration = VideoUtils.getVideoDuration(videoUrl);
        }
        videoVolume = 0.99f;
        greenScreenBg = new VideoGSBgDraftModel();
        transitions = EVideoTransitions.style0;
        filter = new VideoFilterDraftModel();
        useBeauty = true;
    }


    public String getFilterConfig(){
        return filter != null ? filter.getFilterConfig() : EYyFilter.eNull.getConfig();
    }
}
