/*
 * Shows the user's followed stations in a swipe-refreshable list and passes all data work to a
 * StationListPresenterImpl that reports back to this fragment as its view. Each onResume asks the
 * presenter to load followed stations. The presenter answers through showStations, removeStation,
 * showStatus and hideLoading, which update the adapter, the empty-state panel and a single loading
 * dialog. A tap checks the network, rejects stations flagged as unusable, then opens the station's
 * app scheme if some activity resolves it, and otherwise opens the detail activity. A long press
 * asks for confirmation and then has the presenter unfollow the pressed station.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;
import com.solmedex.rrcc.radiostation.adapter.RadioStationAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenterImpl;
import com.solmedex.rrcc.radiostation.mvp.StationSearchView;

import java.util.List;

public class MyRadioStationFragment extends Fragment implements IMenuFragment,StationSearchView {


    /**
     * 打开出彩号的点击事件
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            NetworkUtils.checkNet(getActivity(), new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean isFlage) {
                    if (!isFlage) {
                        return;
                    }
                    RadioStationModel stationModel = adapter.getStations().get(pos);
                    //判断出彩号是否还在使用
                    if ("0".equalsIgnoreCase(stationModel.getIs_sj())
                            || "0".equalsIgnoreCase(stationModel.getStatus())) {
                        ToastUtils.showShortToast(getContext(), "抱歉，该出彩号已失效");
                        return;
                    }
                    //判断出彩号是否有appSchema
                    if (!StringUtils.isEmpty(stationModel.getAppSchema())
                            && canHandleSchema(stationModel.getAppSchema())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stationModel.getAppSchema()));
                        // startActivity can still throw even after the resolve check passed. The
                        // error is shown as a toast and logged so the tap does not crash the
                        // fragment.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShortToast(getContext(), "数据不存在");
                            LogUtil.e("打开出彩号失败：" + e.getMessage());
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), RadioStationDetailActivity.class);
                        intent.putExtra("data_url", stationModel.getDetailUrl());
                        intent.putExtra("data", stationModel);
                        startActivity(intent);
                    }
                }
            });
        }
    };

    /**
     * Shared by showLoadingDialog and dismissLoadingDialog, so at most one loading dialog is kept
     * by this fragment.
     */
    private Dialog loadingDialog;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound views are usable only
     * between those two calls.
     */
    private Unbinder unbinder;
    /**
     * The item position is read from the view's tag, which the adapter is expected to set as an
     * Integer. That same position selects the station and is passed to unfollowStation. Returning
     * true consumes the long press.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int tag = (int) view.getTag();
            TipsDialog tipsDialog = new TipsDialog(getActivity(),
                    "温馨提示", "确定取消关注该出彩号？", new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    presenter.unfollowStation(adapter.getStation(tag), tag);
                }

                @Override
                public void onCancel() {

                }
            });
            tipsDialog.show();
            return true;
        }
    };
    private RadioStationAdapter adapter;
    private IMainOpListener mainOpListener;
    /**
     * Created together with the fragment, and given this fragment as the view it reports to.
     */
    private StationListPresenter presenter = new StationListPresenterImpl(this);
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_nodata)
    LinearLayout noDataView;
    @BindView(R.id.srl_data)
    SwipeRefreshLayout srlData;

    /**
     * 菜单按钮和添加出彩号按钮的点击
     */
    @OnClick({R.id.iv_menu, R.id.iv_follow})
    void onBtnClick(View v) {
        // mainOpListener comes from setIMainOpListener, so it must be set before these buttons are
        // clicked.
        switch (v.getId()) {
            case R.id.iv_follow:
                mainOpListener.startAddRadioSationActivity();
                break;
            case R.id.iv_menu:
                mainOpListener.togleMenu();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to happen before initViews, because initViews uses mRecyclerView and
        // srlData.
        View v = inflater.inflate(R.layout.fragment_my_radio_station, container, false);
        unbinder = ButterKnife.bind(this, v);
        initViews();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment comes back to the foreground, so changes made while it
        // was hidden appear.
        presenter.loadFollowed();
    }

    @Override
    public void hideEmptyState() {

    }


    /**
     * The adapter is built here and holds both listeners. A pull-to-refresh asks the presenter to
     * refresh, and its result arrives through showStations, which also stops the spinner.
     */
    private void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RadioStationAdapter(getActivity());
        adapter.setItemClickListener(itemClickListener);
        adapter.setLongClickListener(longClickListener);
        mRecyclerView.setAdapter(adapter);

        srlData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshStations();
            }
        });
    }

    @Override
    public void setIMainOpListener(IMainOpListener iMainOpListener) {
        this.mainOpListener = iMainOpListener;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset together keep the views from being unbound twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * 如果配置了应用跳转，则看看是否能执行；否则使用详情显示出彩号
     */
    private boolean canHandleSchema(String appSchema) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appSchema));
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> actList = packageManager.queryIntentActivities(intent, 0);
        return !actList.isEmpty();
    }

    /**
     * A null list and an empty list both show the no-data panel and hide the list.
     */
    public void updateEmptyState(List<RadioStationModel> stations) {
        if (stations == null || stations.size() == 0) {
            this.showEmptyState();
        } else {
            this.showResults();
        }
    }

    @Override
    public void showStations(List<RadioStationModel> statoins) {
        // Results that arrive while the fragment is not visible touch no views and are dropped.
        // The next onResume loads them again.
        if (isVisible()) {
            srlData.setRefreshing(false);
            updateEmptyState(statoins);
            adapter.setStations(statoins);
        }
    }

    @Override
    public void removeStation(RadioStationModel station, int pos) {
        // The station is removed by object equality and then animated out at pos, so pos must
        // still be its index. Rechecking the empty state shows the no-data panel once the last
        // station is removed.
        adapter.getStations().remove(station);
        adapter.notifyItemRemoved(pos);
        updateEmptyState(adapter.getStations());
        //删除出彩号的数据
        SpUtils.destroyData(getContext(), station.getId());
    }

    @Override
    public void hideLoading() {
        // When attached, the work is posted to the UI thread. With no activity it runs directly,
        // and dismissLoadingDialog only touches an existing dialog.
        if (getActivity() == null) {
            dismissLoadingDialog();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void showStatus(final String mess) {
        if (getActivity() == null) {
            showLoadingDialog(mess);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(mess);
                }
            });
        }
    }

    private void showLoadingDialog(String mess) {
        // A dialog that is already showing is dismissed first, so repeated status messages replace
        // each other instead of stacking.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        loadingDialog = new MDLoadingDialog(getActivity(), mess);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The field is cleared only when the dialog was actually showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showEmptyState() {
        noDataView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showResults() {
        noDataView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFollowSuccess() {
        // A follow can change what every row displays, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }
}
