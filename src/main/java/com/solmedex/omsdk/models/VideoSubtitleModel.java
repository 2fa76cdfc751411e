/*
 * Holds one subtitle's timing, text, colour and style, and copies them field by field into a
 * VideoSubtitleDraftModel.
 */
package com.solmedex.omsdk.models;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.yytext.model.EVideoSubtitleStyle;

import java.io.Serializable;

/**
 * <视频>字幕操作类
 * 
 */
public class VideoSubtitleModel implements Serializable{
    public String id;
    public String showStart;
    public String showEnd;
    public String subtitle;
    public String color;
    public EVideoSubtitleStyle subtitleStyle;

    /**
     * Each new model gets a fresh generated id and black as its default colour; the draft copy
     * carries the same id.
     */
    public VideoSubtitleModel(){
        color = "#000000";  //默认字幕黑色系列
        id = FileNameUtil.generateId();
    }

    public VideoSubtitleDraftModel toVideoSubtitleDraftModel(){
        // Renamed fields: showStart goes to start, showEnd to end and subtitle to text. Values are
        // assigned directly, not cloned.
        VideoSubtitleDraftModel videoSubtitleDraftModel = new VideoSubtitleDraftModel();
        videoSubtitleDraftModel.id = id;
        videoSubtitleDraftModel.start = showStart;
        videoSubtitleDraftModel.end = showEnd;
        videoSubtitleDraftModel.text = subtitle;
        videoSubtitleDraftModel.subtitleStyle = subtitleStyle;
        videoSubtitleDraftModel.color = color;
        return videoSubtitleDraftModel;
    }
}
