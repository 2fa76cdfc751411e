/*
 * Screen callbacks the station search presenter drives: empty and result states, station lists,
 * follow success, status text, loading and row removal.
 */
package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.db.model.RadioStationModel;

import java.util.List;

public interface StationSearchView {
    void showEmptyState();

    void hideEmptyState();

    void showResults();

    void showStations(List<RadioStationModel> stations);

    void showFollowSuccess();

    void showStatus(String status);

    void hideLoading();

    void removeStation(RadioStationModel station, int position);
}
