/*
 * Shows recommended stations in a two-column staggered grid, with a header and an empty view,
 * inside a pull-to-refresh layout whose load-more is turned off. The fragment hands itself to a
 * FollowStationPresenter and implements the SearchRecommendView callbacks through which results
 * can come back. onVisible and pull-to-refresh both ask for the same page: size 30, page 1. The
 * stations list is the one given to the adapter, so every callback changes it in place and then
 * notifies the adapter. Card taps either go through the presenter or open the station directly
 * through a network check and a status check in openStation.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseResumeFragment;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;
import com.solmedex.rrcc.radiostation.StationDetailActivity;
import com.solmedex.rrcc.radiostation.adapter.RecommendStationAdapter;
import com.solmedex.rrcc.radiostation.mvp.FollowStationPresenter;
import com.solmedex.rrcc.radiostation.mvp.PlaybackView;
import com.solmedex.rrcc.radiostation.mvp.SearchRecommendView;
import com.solmedex.rrcc.views.SpaceItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * des：出彩号 发现
 */
public class StationDiscoveryFragment extends BaseResumeFragment implements SearchRecommendView {

    @BindView(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.rv_station)
    RecyclerView rvStation;
    private Context context;
    private SpaceItemDecoration itemDecoration;
    private RecommendStationAdapter adapter;
    /**
     * This is the same list object passed to the adapter's constructor, so it is only cleared,
     * refilled or edited field by field, never reassigned after initViews.
     */
    private List<RadioStationsSearchRecommendBean.RecommendStation> stations;
    private int pageSize = 30;// 分页大小
    /**
     * Nothing in this class changes pageIndex, so every load asks for page 1 with 30 items.
     */
    private int pageIndex = 1;// 当前页码,默认从1开始

    /**
     * Built in the field initializer, before initViews binds any view, and typed as PlaybackView,
     * the interface whose methods this fragment calls.
     */
    private PlaybackView presenter = new FollowStationPresenter(this);

    /**
     * 初始化
     */
    @Override
    public void initViews() {
        // The activity context is kept for the toasts, inflation, network check and intents used
        // by the later callbacks.
        context = getActivity();
        stations = new ArrayList<>();
        itemDecoration = new SpaceItemDecoration(ScreenUtils.dpToPx(context, 5.0F));
        rvStation.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvStation.removeItemDecoration(itemDecoration);
        rvStation.addItemDecoration(itemDecoration);
        adapter = new RecommendStationAdapter(R.layout.item_station_recommend, stations);
        rvStation.setAdapter(adapter);
        // The empty view is inflated without a parent, and its prompt text is set on the next line
        // before it is handed to the adapter.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.courseware_list_empty, null);
        ((TextView) emptyView.findViewById(R.id.tv_prompt)).setText("暂无关注出彩号");
        View headView = LayoutInflater.from(context).inflate(R.layout.head_station_discovery, null);
        ImageView photoView = (ImageView) headView.findViewById(R.id.iv_photo);
        adapter.setEmptyView(emptyView);
        // The header count is checked so that running initViews again does not stack a second
        // header.
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.addHeaderView(headView);
        }
        // With this flag the header stays visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        // Tapping anywhere on an item toggles follow, passing the station's current is_concern so
        // the presenter knows which way to flip it.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RadioStationsSearchRecommendBean.RecommendStation station = stations.get(position);
                presenter.toggleFollow(station.sid, station.is_concern, position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.bt_concern:
                        presenter.toggleFollow(stations.get(position).sid, stations.get(position).is_concern, position);
                        break;
                    case R.id.cv_station:
                        // Card taps branch on type. For example, type "0" sends sid and position
                        // to presenter.fetchStation, while type "1" builds a model and opens it
                        // locally through openStation.
                        if (stations.get(position).type.equals("0")) {
                            presenter.fetchStation(stations.get(position).sid, position);
                        } else {
                            openStation(stations.get(position));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        initRefreshLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_discovery;
    }

    /**
     * The refresh spinner is stopped first, and then the list contents are replaced in full.
     */
    @Override
    public void showRecommendations(List<RadioStationsSearchRecommendBean.RecommendStation> list) {
        refreshLayout.finishRefreshing();
        stations.clear();
        stations.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowChanged(boolean is_concern, int position) {
        String s = SpUtils.readData(context, "config", "recently_station");
        // This check runs before is_concern is updated. It posts ItemWrapper(2, "") when a station
        // is unfollowed and it is either the recently saved one or the only item left. For
        // example, unfollowing the single listed station posts the event even when its sid differs
        // from the saved id.
        if (!is_concern && stations != null && stations.size() > position
                && (s.equals(stations.get(position).sid) || adapter.getData().size() == 1)) {
            EventBus.getDefault().post(new ItemWrapper(2, ""));
        }
        // A position outside the current list, for example 5 after a refresh down to 3 items, is
        // ignored with no toast. Otherwise the flag is set and the whole list is redrawn.
        if (stations != null && stations.size() > position) {
            stations.get(position).is_concern = is_concern;
            ToastUtils.showShortToast(context, is_concern ? "关注成功" : "已取消关注");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the detail activity with the model's id, the "getSiteInfo" entry from its interface
     * map, and the model itself.
     */
    @Override
    public void onStationClicked(RadioStationModel model) {
        Intent intent = new Intent(getActivity(), StationDetailActivity.class);
        intent.putExtra("station_id", model.getId());
        intent.putExtra("station_url", model.getInterfaceMap().get("getSiteInfo"));
        intent.putExtra("model", model);
        startActivity(intent);
    }

    /**
     * Only the spinner is stopped, so the rows shown before the empty result stay in place.
     */
    @Override
    public void showEmpty() {
        refreshLayout.finishRefreshing();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time onVisible runs, the recommendations are reloaded with the same page size and
        // index.
        presenter.loadRecommendations(pageSize, pageIndex);
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        // Sets up a floating progress header at height 140 that can be pulled to at most 240.
        // Overscroll is off, and load-more is disabled because only page 1 is ever requested.
        ProgressLayout headerView = new ProgressLayout(context);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // 下拉刷新数据
                presenter.loadRecommendations(pageSize, pageIndex);
            }

        });
        refreshLayout.setEnableLoadmore(false);
    }

    /**
     * 打开出彩号
     */
    private void openStation(RadioStationsSearchRecommendBean.RecommendStation station) {
        // The model carries only the fields read later: validity flags, app schema and detail URL,
        // plus the name.
        final RadioStationModel model = new RadioStationModel();
        model.setName(station.name);
        model.setIs_sj(station.isSj);
        model.setStatus(station.status);
        model.setAppSchema(station.app_schema);
        model.setDetailUrl(station.app_web);

        NetworkUtils.checkNet(context, new NetworkUtils.canUpLoadListener() {
            @Override
            public void onCanUpLoad(boolean canUpLoad) {
                // When the network check returns false, nothing is opened.
                if (!canUpLoad) {
                    return;
                }
                // A value of "0" in either is_sj or status, compared case-insensitively, marks the
                // station as no longer valid and stops with a toast.
                if ("0".equalsIgnoreCase(model.getIs_sj()) || "0".equalsIgnoreCase(model.getStatus())) {
                    ToastUtils.showShortToast(context, "抱歉，该出彩号已失效");
                    return;
                }

                // A non-empty schema that can be opened is launched with ACTION_VIEW, and any
                // exception turns into a toast and a log line. Every other case falls back to
                // RadioStationDetailActivity with the detail URL and the model.
                if (!StringUtils.isEmpty(model.getAppSchema()) && CommonUtils.canOpenUri(context, model.getAppSchema())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAppSchema()));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShortToast(context, "数据不存在");
                        LogUtil.e("打开出彩号失败：" + e.getMessage());
                    }
                } else {
                    Intent intent = new Intent(context, RadioStationDetailActivity.class);
                    intent.putExtra("data_url", model.getDetailUrl());
                    intent.putExtra("data", model);
                    context.startActivity(intent);
                }
            }
        });
    }
}
