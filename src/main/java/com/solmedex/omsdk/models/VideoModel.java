/*
 * Describes one video file by its original path, along with its id, name, duration, rotation,
 * thumbnail path, selection flag and project path. Both constructors call init, which sets size to
 * the file's current length in bytes, or to "0" when the file is missing, so any size passed in is
 * overwritten. Only the full constructor records the file's last-modified time and the day string
 * derived from it; the path-only constructor leaves them at 0 and null.
 */
package com.solmedex.omsdk.models;

import android.util.Log;

import com.solmedex.omsdk.utils.DateTimeUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 视频地址模型
 *
 */
public class VideoModel implements Serializable {

    /**
     * Stored as an int; getDuration returns it widened to long.
     */
    private int duration;                       //视频时长
    private boolean isChecked = false;             //是否选中

    private String id; // 文件ID
    private String name; //文件名称
    private String size; //文件大小
    private String originalPath; // 原始地址
    private String pathInProject; //工程目录下的路径
    /**
     * Last-modified time in milliseconds; File.lastModified gives 0 if the file is missing or
     * unreadable.
     */
    private long mCreateTime;
    private String mCreateDay;

    private String localThumbnailPath;

    private String mVideoRotation;

    public VideoModel(String oriPath) {
        this.originalPath = oriPath;
        init();
    }

    public VideoModel(String oriPath, int duration, String size, String id, String name, String videoRotation) {
        originalPath = oriPath;
        this.duration = duration;
        this.size = size;//长度：字节
        this.id = id;
        this.name = name;
        // Read before init. A missing file yields 0, and mCreateDay is then derived from 0.
        mCreateTime = new File(getOriginalPath()).lastModified();
        mCreateDay = DateTimeUtils.coverMilliSecond2DayShort(mCreateTime);
        this.mVideoRotation = videoRotation;
        init();
    }

    private void init() {
        File file = new File(originalPath);
        // Size always comes from the file system, never from the constructor argument.
        if (file.exists()) {
            size = String.valueOf(file.length());
        } else {
            // A missing file gives size "0", not null.
            size = "0";
            Log.e("VideoModel", "!!!can't read size oriPath:" + originalPath);
        }
    }

    public String getPathInProject() {
        return pathInProject;
    }

    public void setPathInProject(String pathInProject) {
        this.pathInProject = pathInProject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 文件修改时间，精确到毫秒
     *
     * @return
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * 文件修改日期，精确到天
     *
     * @return
     */
    public String getCreateDay() {
        return mCreateDay;
    }

    /**
     * 原始地址
     *
     * @return
     */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    public void setmVideoRotation(String videoRotation) {
        this.mVideoRotation = videoRotation;
    }

    public String getVideoRotation() {
        return mVideoRotation;
    }
}
