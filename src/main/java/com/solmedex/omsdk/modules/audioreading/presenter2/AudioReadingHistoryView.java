package com.solmedex.omsdk.modules.audioreading.presenter2;

import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;

import java.util.List;

/**
 * 有声阅读-历史模块 View
 *
 */

public interface AudioReadingHistoryView {

    void setHistoryList(List<AudioReadingHistoryModel> list);

    void addHistory(AudioReadingHistoryModel model);

    void updateHistory(int index,AudioReadingHistoryModel model);

    void removeHistory(int index);

    void clearHistory();
}
