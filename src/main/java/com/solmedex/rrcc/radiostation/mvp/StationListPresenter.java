/*
 * Operations the station search screen calls to search, follow, unfollow, test and reload
 * stations.
 */
package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.db.model.RadioStationModel;

public interface StationListPresenter {


    void searchStations(String stationName);

    void followStation(RadioStationModel station);

    void loadFollowed();

    void refreshStations();

    void unfollowStation(RadioStationModel station, int position);

    boolean isFollowed(RadioStationModel station);


}
