package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;

import java.util.List;

/**
 * Screen for recommended stations, their follow changes and the empty state.
 */
public interface SearchRecommendView {

    void onFollowChanged(boolean followed, int position);

    void showRecommendations(List<RadioStationsSearchRecommendBean.RecommendStation> recommends);

    void onStationClicked(RadioStationModel station);

    void showEmpty();
}
