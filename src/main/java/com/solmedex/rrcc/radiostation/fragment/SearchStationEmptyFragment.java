/*
 * Shows a fixed empty-search layout and binds no data.
 */
package com.solmedex.rrcc.radiostation.fragment;

import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.rrcc.R;

public class SearchStationEmptyFragment extends BaseFragment {

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_station_empty;
    }
}
