/*
 * Green-screen virtual background choice: a built-in drawable id, or a user image at customizeUrl
 * when isCustomize is set.
 */
package com.solmedex.omsdk.models.draft;

import com.solmedex.common.utils.FileNameUtil;

import java.io.Serializable;

/**
 * 视频绿幕虚拟背景草稿对象
 *
 */
public class VideoGSBgDraftModel implements Serializable {

    public int bgDrawableInt;//背景图的id

    public boolean isCustomize = false;//是否是自定义图片

    public String name;//图片的名字

    public String id = FileNameUtil.generateId();

    public String customizeUrl;//自定义图片url

    public String thumbnailUrl;

}
