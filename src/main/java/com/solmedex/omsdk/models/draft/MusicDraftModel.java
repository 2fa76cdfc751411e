/*
 * Describes one background music track chosen for a draft: its source, file paths, name, length,
 * crop window, volume and loop flag. It converts itself into the VideoBgMusicDraftModel form that
 * draft entries hold in bgMusic.
 */
package com.solmedex.omsdk.models.draft;

import android.text.TextUtils;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.models.draft.enumerate.EMusicFrom;
import com.solmedex.omsdk.utils.VideoUtils;

import java.io.Serializable;

public class MusicDraftModel implements Serializable {
    public String id;

    /**
     * 来源
     */
    public EMusicFrom from;

    /**
     * 音乐的原始路径
     */
    public String originalPath;

    public String projectPath;

    /**
     * 音乐名
     */
    public String name;

    /**
     * 时长
     */
    public int    duration;

    /**
     * 剪切起始位置
     */
    public int    cropStart;

    /**
     * 剪切结束位置
     */
    public int    cropEnd;

    /**
     * 音量
     */
    public float  volume = 1.0f;

    /**
     * 是否循环
     */
    public boolean isLoop = true;

    /**
     * Each instance gets its own id from FileNameUtil.generateId; the other fields keep their
     * declared defaults, such as volume 1.0 and looping on.
     */
    public MusicDraftModel() {
        this.id = FileNameUtil.generateId();
    }

    /**
     * 本地建立音乐
     * @param from
     * @param originalPath
     * @param projectPath
     * @param startTime
     * @param musicName
     */
    public MusicDraftModel(String from, String originalPath, String projectPath, String startTime, String musicName) {
        this.id = FileNameUtil.generateId();
        this.originalPath = originalPath;
        // Maps the source text: "cloud" and "sys" in any letter case select those values, while
        // null, empty or any other text means local.
        if (TextUtils.isEmpty(from)) {
            this.from = EMusicFrom.local;
        } else if ("cloud".equalsIgnoreCase(from)) {
            this.from = EMusicFrom.cloud;
        } else if ("sys".equalsIgnoreCase(from)) {
            this.from = EMusicFrom.sys;
        } else {
            this.from = EMusicFrom.local;
        }
        this.name = musicName;
        // The duration comes from the MP3 file itself and is cast from long to int, and the crop
        // window starts by covering the whole track, from 0 to that duration.
        long duration = VideoUtils.getMp3Duration(originalPath);
        this.duration = (int) duration;
        this.cropStart = 0;
        this.cropEnd = (int) duration;
        // Tracks made by this constructor start at 0.3 volume, below the 1.0 field default that
        // the no-argument constructor keeps.
        this.volume = 0.3f;
    }

    /**
     * Returns the volume as a whole percentage, truncated by the int cast: 0.3f gives 30 and 1.0f
     * gives 100.
     */
    public int getVolume() {
        return (int)(volume * 100);
    }

    public VideoBgMusicDraftModel toVideoBgMusicDraftModel() {
        // projectPath is passed to the constructor and also copied into url, while originalPath
        // goes into originalUrl.
        VideoBgMusicDraftModel videoBgMusicDraftModel = new VideoBgMusicDraftModel(projectPath);
        videoBgMusicDraftModel.cropEnd = cropEnd;
        videoBgMusicDraftModel.cropStart = cropStart;
        videoBgMusicDraftModel.from = from;
        videoBgMusicDraftModel.id = id;
        videoBgMusicDraftModel.name = name;
        videoBgMusicDraftModel.volume = volume;
        videoBgMusicDraftModel.originalUrl = originalPath;
        videoBgMusicDraftModel.url = projectPath;
        videoBgMusicDraftModel.isLoop = isLoop;
        return videoBgMusicDraftModel;
    }
}
