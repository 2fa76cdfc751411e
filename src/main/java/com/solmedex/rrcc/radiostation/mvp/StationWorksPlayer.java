package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;

import java.util.List;

/**
 * Player and metadata for a station work; StationWorksModule supplies the one instance, which must
 * not be null.
 */
public interface StationWorksPlayer {


    int getWorkCount();

    String getTitle();

    String getDescription();

    boolean isLoading();

    StationWorksDetailBean getWorksDetail();

    List<StationWorkCommInitBean.Classic> getClassicWorks();

    List<StationWorkCommInitBean.Temp> getTempWorks(String categoryId);

    String getWorkUrl(int categoryId);

    boolean isValidUrl(String url);

    boolean isFavorite();

    boolean isPlaying();

    void startPlayback();

    String getAudioUrl();

    void pausePlayback();

    void stopPlayback();

    void setTitle(String title);

    void setDescription(String description);

    void setAuthor(String author);

    void setCover(String cover);

    void setProgress(int progress);

    void setTag(String url);
}
