/*
 * Adds to ReadingHistoryView the callbacks a presenter uses to replace, append, update, remove or
 * clear the audio-reading history entries shown, addressed by index.
 */
package com.solmedex.omsdk.modules.audioreading.view;

import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;

import java.util.List;

/**
 * 有声阅读-历史模块 View
 *
 */

public interface AudioReadingHistoryView extends ReadingHistoryView {

    void setHistoryList(List<AudioReadingHistoryModel> list);

    void addHistory(AudioReadingHistoryModel model);

    void updateHistory(int index,AudioReadingHistoryModel model);

    void removeHistory(int index);

    void clearHistory();
}
