package com.solmedex.omsdk.modules.videomovie.voiceover;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;

/**
 * 抽离数据相关逻辑
 *
 */
public interface VoiceOverTimeline {

    //刷新空状态
    void refreshEmptyState();
    //是否是空闲时间
    boolean isTimeFree(String id, int time);
    //和其他已有画面的重叠检测
    boolean overlapsOthers(String id, VideoVoiceOverDraftModel voice);
    //获取下段画面距离
    int getGapToNext(int time);
    //获取原型草稿数据
    DidianDraftModel getDraft();
    //获取默认时长
    int getDefaultDuration();
}
