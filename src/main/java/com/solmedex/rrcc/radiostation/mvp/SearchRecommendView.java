package com.solmedex.rrcc.radiostation.mvp;

import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;

import java.util.List;

/**
 * Screen for search recommendations and their loading and empty states.
 */
public interface SearchRecommendView {

    void showSearchState(boolean loading, int i);

    void showRecommendations(List<RadioStationsSearchRecommendBean.RecommendStation> recommends);

    void onStationClicked(RadioStationModel station);

    void showEmpty();
}
