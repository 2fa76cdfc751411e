package com.solmedex.rrcc.views;

import com.solmedex.omsdk.models.DailySentence;

/**
 * Callbacks for the loaded community, station and movie counts, and for a loaded DailySentence.
 */
public interface DailySentenceListener {

    void onCommunityCountLoaded(int count);

    void onStationCountLoaded(int count);

    void onMovieCountLoaded(int count);

    void onDailySentenceLoaded(DailySentence dailySentence);

}
