/*
 * Contract for station data access: cached and network station views, works lists, special topics,
 * the locally stored station list, browse and follow bookkeeping, and live detail lookups;
 * RadioStationRepositoryImpl reports the results through RadioStationView.
 */
package com.solmedex.rrcc.radiostation.mvp;

import android.content.Context;

import com.solmedex.omsdk.db.model.RadioStationModel;

import java.util.List;

public interface RadioStationRepository {

    void restoreStationCache(Context context, RadioStationModel stationModel);

    void readStationView(String radioId, Context context);

    void loadStationView(String radioId, String interfaceUrl, String baseUrl);

    void loadStationWorks(String radioId, String listUrl, String columnCode,
                          String isRecommend, String createUser, int page, String baseUrl);

    /**
     * RadioStationRepositoryImpl returns the given URL when it is non-empty, else a stored one, or
     * an empty string.
     */
    String getSiteInfo(String radioId, String interfaceUrl);

    List<RadioStationModel> loadAllStations(boolean scrollTo);

    void loadSpecialTopics(String raidoId, String baseUrl, int page, int size);

    void updateBrowseTime(RadioStationModel station);

    boolean isFollowed(RadioStationModel station);

    void followStation(RadioStationModel station, boolean scrollTo);

    void loadStationDetail(String radioId);
}
