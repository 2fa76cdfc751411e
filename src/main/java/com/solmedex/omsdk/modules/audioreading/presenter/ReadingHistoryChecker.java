/*
 * Loads, clears and deletes reading history records through the shared ReadingHistoryDao and
 * reports each change to ReadingHistoryView. validateHistory checks that the files a record points
 * to still exist. A record whose text file, PDF or every picture is gone is deleted and reported
 * with null. A picture record that lost only some images is trimmed, saved back and reported as
 * updated. The position argument is only passed through to view.removeHistory.
 */
package com.solmedex.omsdk.modules.audioreading.presenter;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.ReadingHistoryDao;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.modules.audioreading.view.ReadingHistoryView;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingHistoryChecker {

    ReadingHistoryView view;


    public ReadingHistoryChecker(ReadingHistoryView view) {
        this.view = view;
    }


    public void loadHistory() {

        ReadingHistoryDao readingHistoryDao = LocalDataManager.getInstance().getReadingHistoryDao();
        List<AudioReadingHistoryModel> historyList = readingHistoryDao.queryAll();
        view.setHistoryList(historyList);
    }

    /**
     * Storage is cleared and the view is told only when at least one record exists.
     */
    public void clearHistory() {
        ReadingHistoryDao readingHistoryDao = LocalDataManager.getInstance().getReadingHistoryDao();
        List<AudioReadingHistoryModel> list = readingHistoryDao.queryAll();
        if (list.size() > 0) {
            readingHistoryDao.clear();
            view.clearHistory();
        }
    }

    public void deleteRecord(AudioReadingHistoryModel audioReadingHistoryModel, int position) {
        ReadingHistoryDao readingHistoryDao = LocalDataManager.getInstance().getReadingHistoryDao();
        Map<String, Object> params = new HashMap<>();
        params.put("id", audioReadingHistoryModel.getId());
        // The row at position is removed from the view only if a record with this id is stored.
        boolean hasRecord = readingHistoryDao.hasRecord(params);
        if (hasRecord) {
            readingHistoryDao.delete(audioReadingHistoryModel, params);
            view.removeHistory(position);
        }
    }

    public void validateHistory(AudioReadingHistoryModel history, int position) {
        // The types match saveHistory: 1 is text, 2 is pictures and 3 is a PDF. Any other type is
        // neither shown nor removed.
        switch (history.getType()) {
            case 1:
                // 文字
                TextHistory textHistory = (TextHistory) history.getHistory();
                File file = new File(textHistory.getPath());
                if (!file.exists()) {
                    deleteRecord(history, position);
                    // After a delete the view gets the type with a null record.
                    view.updateHistory(history.getType(), null);
                } else {
                    view.addHistory(history);
                }
                break;
            case 2:
                PicHistory picHistory = (PicHistory) history.getHistory();
                List<String> paths = picHistory.getPaths();
                boolean allFileExist = true;
                File file1;
                for (int i = 0; i < paths.size(); i++) {
                    file1 = new File(paths.get(i));
                    if (!file1.exists()) {
                        paths.remove(i);
                        // 移除后下标回退，避免跳过下一条路径
                        i--;
                        allFileExist = false;
                    }
                }
                // Each path was checked above, so an empty list means every picture was missing.
                if (paths.size() == 0) {
                    // 所有图片都不存在，删除记录
                    deleteRecord(history, position);
                    view.updateHistory(history.getType(), null);
                } else if (allFileExist) {
                    // 所有文件存在，直接添加
                    view.addHistory(history);
                } else {
                    picHistory.setPaths(paths);
                    // lastPosition is clamped to the last remaining index; for example, 5 with 3
                    // paths left becomes 2.
                    if (picHistory.getLastPosition() > paths.size() - 1) {
                        picHistory.setLastPosition(paths.size() - 1);
                    }
                    history.setHistory(picHistory);
                    history.setUpdateTime(DateTimeUtils.getStringToday());
                    ReadingHistoryDao readingHistoryDao = LocalDataManager.getInstance().getReadingHistoryDao();
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", history.getId());
                    // The record is saved by id with today's time, so the trimmed list persists.
                    readingHistoryDao.update(history, params);
                    // Unlike a delete, the view gets the trimmed record instead of null.
                    view.updateHistory(history.getType(), history);
                }
                break;
            case 3:
                PdfHistory pdfHistory = (PdfHistory) history.getHistory();
                File pdfFile = new File(pdfHistory.getPath());
                if (!pdfFile.exists()) {
                    deleteRecord(history, position);
                    view.updateHistory(history.getType(), null);
                } else {
                    view.addHistory(history);
                }
                break;
        }
    }
}
