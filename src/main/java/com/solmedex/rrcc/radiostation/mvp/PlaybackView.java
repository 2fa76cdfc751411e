package com.solmedex.rrcc.radiostation.mvp;

/**
 * Loads recommended stations and follows, unfollows or fetches one of them.
 */
public interface PlaybackView {

    void loadRecommendations(int count, int page);

    void fetchStation(String stationId, int position);

    void toggleFollow(String stationId, boolean followed, int position);
}
