/*
 * Covers a work's comment count, ids, names, like state and detail, Classic entries and Temp lists
 * keyed by a classic id, login and upload checks, and actions that load, like, comment, page and
 * delete. DaggerStationWorksComponent caches the one instance through DoubleCheck.
 */
package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;

import java.util.List;

/**
 * Comments, likes and details of a station work; StationWorksModule supplies the one instance, which must
 * not be null.
 */
public interface StationWorksPlayer {


    int getCommentCount();

    String getUserId();

    String getRadioName();

    boolean isLiked();

    StationWorksDetailBean getWorksDetail();

    List<StationWorkCommInitBean.Classic> getCommentClassics();

    List<StationWorkCommInitBean.Temp> getCommentTemps(String classicId);

    String formatCount(int count);

    boolean isUploadableStation(String stationId);

    boolean isLoggedIn();

    boolean isSincereUser();

    void initComments();

    String getRadioId();

    void likeWork();

    void loadWorkDetail();

    void addComment(String content);

    void setWorkId(String workId);

    void setRadioName(String radioName);

    void setRadioId(String radioId);

    void loadCommentPage(int page);

    void deleteComment(String commentId);
}
