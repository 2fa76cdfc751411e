/*
 * Shows a two-column grid of recommended stations that is fetched once from RadioApiClient when
 * the views are set up. The stations list is shared by the adapter and the network callback, and
 * the callback replaces its contents in place before notifying the adapter. Tapping an item child
 * records an analytics event and posts a ValueHolder on the default EventBus, carrying index 4 and
 * the station's name. Acting on that event is left to its subscribers.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.radiostation.adapter.StationSearchAdapter;
import com.solmedex.rrcc.radiostation.event.ValueHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchHotStationFragment extends BaseFragment {
    @BindView(R.id.rcv_hot_cch)
    RecyclerView rcvHotCch;
    private StationSearchAdapter adapter;
    private List<RadioStationsSearchRecommendBean.RecommendStation> stations;


    @Override
    public void initViews() {

        // The adapter keeps this same list reference, so loadHotStations fills it with clear and
        // addAll instead of assigning a new list.
        stations = new ArrayList<>();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        rcvHotCch.setLayoutManager(layoutManager);
        rcvHotCch.setHasFixedSize(true);

        adapter = new StationSearchAdapter(R.layout.item_search_hot_station, stations);
        rcvHotCch.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                TalkingDataConstants.onEvent(hostActivity, "添加出彩号", "热门出彩号名称点击");

                // i is the adapter position, which matches the index in stations because the
                // adapter displays this very list.
                RadioStationsSearchRecommendBean.RecommendStation station = stations.get(i);

                ValueHolder payload = new ValueHolder();
                // Index 4 tags the payload so that subscribers can tell this event apart. Its
                // meaning is set by whoever receives it.
                payload.setIndex(4);
                payload.setPayload(station.name);

                EventBus.getDefault().post(payload);
            }
        });

        loadHotStations();
    }

    private void loadHotStations() {
        // Requests 10 recommendations. A null result, or any object that is not a
        // RadioStationsSearchRecommendBean, leaves the grid unchanged, and the error argument is
        // not examined.
        RadioApiClient.getInstance().getRecommendStations(10, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object data, Throwable e) {
                if (data == null) {
                    return;
                }
                if (data instanceof RadioStationsSearchRecommendBean) {
                    RadioStationsSearchRecommendBean searchRecommendBean = (RadioStationsSearchRecommendBean) data;
                    if (stations == null) {
                        stations = new ArrayList<>();
                    }
                    stations.clear();
                    stations.addAll(searchRecommendBean.data);
                    // The adapter is notified only if it exists, so a result that arrives before
                    // initViews just fills the list.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_hot_station;
    }
}
