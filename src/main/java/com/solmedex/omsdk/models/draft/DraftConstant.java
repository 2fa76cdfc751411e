/*
 * Holds the didianType strings that tag draft entries. The deserializer compares them to the
 * stored tag ignoring case to choose a model subclass, and "video" has no branch of its own.
 */
package com.solmedex.omsdk.models.draft;

public class DraftConstant {

    /**
     * 视频(电影片段)
     */
    public final static String DIDIAN_TYPE_VIDEO = "video";

    /**
     * 幻灯片
     */
    public final static String DIDIAN_TYPE_ALBUM = "album";

    /**
     * 课件
     */
    public final static String DIDIAN_TYPE_COURSEWARE = "courseware";

    /**
     * 声音
     */
    public final static String DIDIAN_TYPE_SOUND = "sound";

    /**
     * 有声书
     */
    public final static String DIDIAN_TYPE_AUDIOBOOKS ="audiobooks";

    /**
     * 有声阅读
     */
    public final static String DIDIAN_TYPE_AUDIOREADING ="audioreading";

}
