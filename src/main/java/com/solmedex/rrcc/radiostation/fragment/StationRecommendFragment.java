/*
 * Shows a two-column grid of up to four recommended stations. They are requested once in initViews
 * from a FollowStationPresenter that holds this fragment as its view. Tapping an item asks the
 * presenter to fetch that station, and the follow button asks it to toggle follow. The
 * SearchRecommendView callbacks edit the list shared with the adapter in place, then either open
 * StationDetailActivity or show a toast.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.radiostation.StationDetailActivity;
import com.solmedex.rrcc.radiostation.adapter.RecommendStationAdapter;
import com.solmedex.rrcc.radiostation.mvp.FollowStationPresenter;
import com.solmedex.rrcc.radiostation.mvp.PlaybackView;
import com.solmedex.rrcc.radiostation.mvp.SearchRecommendView;

import java.util.ArrayList;
import java.util.List;

/**
 * des：出彩号 推荐
 */
public class StationRecommendFragment extends BaseFragment implements SearchRecommendView {

    @BindView(R.id.rv_station)
    RecyclerView rvStation;
    private Context context;
    private DividerGridItemDecoration itemDecoration;
    private RecommendStationAdapter adapter;
    /**
     * This is the same list passed to the adapter, so callbacks clear, refill or edit it rather
     * than replace it.
     */
    private List<RadioStationsSearchRecommendBean.RecommendStation> stations;
    private int pageSize = 4;// 分页大小
    /**
     * Nothing here changes pageIndex, so the one load always asks for page 1 with 4 items.
     */
    private int pageIndex = 1;// 当前页码,默认从1开始

    private PlaybackView presenter = new FollowStationPresenter(this);

    /**
     * 初始化
     */
    @Override
    public void initViews() {
        context = getActivity();
        stations = new ArrayList<>();
        itemDecoration = new DividerGridItemDecoration(context, getResources().getDrawable(R.drawable.divider_bg_10_grid_no_color));
        rvStation.setLayoutManager(new GridLayoutManager(context, 2));
        rvStation.removeItemDecoration(itemDecoration);
        rvStation.addItemDecoration(itemDecoration);
        adapter = new RecommendStationAdapter(R.layout.item_station_recommend, stations);
        rvStation.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fetches the tapped station; onStationClicked then opens its detail screen.
                presenter.fetchStation(stations.get(position).sid, position);
            }
        });
        // This is the only load request in the class; there is no pull-to-refresh or reload on
        // visibility.
        presenter.loadRecommendations(pageSize, pageIndex);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.bt_concern:
                        presenter.toggleFollow(stations.get(position).sid, stations.get(position).is_concern, position);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_recommend;
    }

    @Override
    public void showRecommendations(List<RadioStationsSearchRecommendBean.RecommendStation> list) {
        stations.clear();
        stations.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowChanged(boolean is_concern, int position) {
        // Positions outside the list are ignored. A valid one updates its flag and redraws only
        // that row, with no EventBus event as the discovery screen sends.
        if (stations != null && stations.size() > position) {
            stations.get(position).is_concern = is_concern;
            adapter.notifyItemChanged(position);
            ToastUtils.showShortToast(context, is_concern ? "关注成功" : "取消关注");
        }
    }

    /**
     * Left empty, so an empty result keeps whatever rows were already shown.
     */
    @Override
    public void showEmpty() {

    }

    @Override
    public void onStationClicked(RadioStationModel model) {
        Intent intent = new Intent(context, StationDetailActivity.class);
        intent.putExtra("station_id", model.getId());
        intent.putExtra("station_url", model.getInterfaceMap().get("getSiteInfo"));
        intent.putExtra("model", model);
        startActivity(intent);
    }
}
