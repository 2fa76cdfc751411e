/*
 * Callbacks through which RadioStationRepositoryImpl delivers station views, works, stored
 * stations, special topics, saved preferences, follow state, messages and on-air status, plus the
 * Context it uses for ACache.
 */
package com.solmedex.rrcc.radiostation.mvp;

import android.content.Context;

import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;

import java.util.List;
import java.util.Map;

public interface RadioStationView {

    void showStationView(RadioStationViewInfoByIdBean.DataBean data);

    void showWorks(RadioStationWorksListBean.DataBean data);

    void showStations(List<RadioStationModel> stations, boolean scrollTo);

    void showSpecialTopics(RadioStaionSpecialTopicListBean.DataBean dataBean);

    /**
     * Receives null when no preferences were saved for the station.
     */
    void showCache(Map<String, ?> maps);

    void showFollowState(boolean follow, boolean scrollTo);

    Context getContext();

    void showMessage(String message);

    void showOnAir();

    void showOffAir();
}
