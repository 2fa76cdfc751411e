/*
 * Lists the stations the user follows and lets each one be opened or unfollowed. onResume asks
 * StationListPresenterImpl for the followed list every time the screen comes back, and
 * swipe-to-refresh asks it to refresh. The presenter answers through the StationSearchView
 * callbacks, which fill the adapter, switch between the list and the no-data view, and show or
 * dismiss a loading dialog. A long press or the adapter's station click asks for confirmation
 * before the presenter unfollows the station, and removeStation then drops the row. Tapping a row
 * opens a detail screen for type "0", or otherwise checks the network and the station status
 * before opening an app link or a web detail page.
 */
package com.solmedex.rrcc.radiostation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.radiostation.adapter.RadioStationAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenterImpl;
import com.solmedex.rrcc.radiostation.mvp.StationSearchView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyRadioStationActivity extends BaseActivity implements StationSearchView {
    /**
     * Set to this activity in initView. The listeners and the network callback use it to start
     * activities and show toasts.
     */
    private Context context;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_follow_rad)
    ImageView ivFollowRad;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.srl_data)
    SwipeRefreshLayout srlData;
    @BindView(R.id.ll_nodata)
    LinearLayout noDataView;

    private RadioStationAdapter adapter;
    private StationListPresenter presenter;

    /**
     * Station picked by openStation, which the network-check callback reads afterwards.
     */
    RadioStationModel currentStation;
    private Dialog loadingDialog;

    /**
     * Type "0" rows open StationDetailActivity with the id, the "getSiteInfo" entry of the
     * station's interface map and the model itself. Every other type goes through openStation.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            RadioStationModel data = adapter.getStations().get(position);
            if (data.getType().equals("0")) {
                Intent intent = new Intent(context, StationDetailActivity.class);
                intent.putExtra("station_id", data.getId());
                intent.putExtra("station_url", data.getInterfaceMap().get("getSiteInfo"));
                intent.putExtra("model", data);
                startActivity(intent);
            } else {
                openStation(data);
            }
        }
    };

    /**
     * The adapter must tag each row view with its Integer position, which is unboxed here.
     * Returning true consumes the long press.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            confirmUnfollow(adapter.getStation(position), position);
            return true;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_radio_station;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        context = this;
        tvTitle.setText(R.string.has_follow_station);
        ivFollowRad.setVisibility(View.VISIBLE);
        ivFollowRad.setImageResource(R.mipmap.ic_add);

        presenter = new StationListPresenterImpl(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RadioStationAdapter(this);
        adapter.setItemClickListener(itemClickListener);
        adapter.setLongClickListener(longClickListener);
        // The station click leads to the same unfollow confirmation as the long press.
        adapter.setStationClickListener(new RadioStationAdapter.OnStationClickListener() {
            @Override
            public void onStationClick(int position, RadioStationModel station) {
                confirmUnfollow(adapter.getStation(position), position);
            }
        });

        mRecyclerView.setAdapter(adapter);

        srlData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshStations();
            }
        });
    }

    @OnClick({R.id.iv_menu, R.id.iv_follow_rad})
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.iv_follow_rad:
                // Stations are added in AddRadioStationActivity. Because onResume reloads the
                // list, any new follows show up on return.
                startActivity(new Intent(context, AddRadioStationActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first start, so the list always reflects the latest
        // follows.
        presenter.loadFollowed();
    }

    /**
     * data and position are captured when the dialog opens. Cancelling does nothing, and
     * confirming hands both to the presenter.
     */
    private void confirmUnfollow(final RadioStationModel data, final int position) {
        TipsDialog tipsDialog = new TipsDialog(this, "温馨提示", "确定取消关注该出彩号？", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                presenter.unfollowStation(data, position);
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show();
    }


    /**
     * Null or empty data shows the no-data view and hides the list; anything else does the
     * reverse.
     */
    public void updateListVisibility(List<RadioStationModel> data) {
        if (data == null || data.size() == 0) {
            showEmptyState();
        } else {
            showResults();
        }
    }

    @Override
    public void showStations(List<RadioStationModel> data) {
        // Stops the refresh spinner, chooses the visible view, then hands the list to the adapter
        // even when it is null.
        srlData.setRefreshing(false);
        updateListVisibility(data);
        adapter.setStations(data);
    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void removeStation(RadioStationModel station, int position) {
        // Order matters here. The recently_station check and the size() == 1 check run before the
        // row is removed, so ItemWrapper(2, "") is posted when the station was the stored recent
        // one or the last one followed. Example: with one station left, size is 1, so the event is
        // posted, the list becomes empty and updateListVisibility shows the no-data view.
        SpUtils.destroyData(this, station.getId());
        if (SpUtils.readData(context, "config", "recently_station")
                .equals(station.getId()) || adapter.getStations().size() == 1) {
            EventBus.getDefault().post(new ItemWrapper(2, ""));
        }
        // Removing from the adapter's own list and then notifying that position animates only that
        // row, without rebinding the others.
        adapter.getStations().remove(position);
        adapter.notifyItemRemoved(position);
        updateListVisibility(adapter.getStations());
    }

    @Override
    public void hideLoading() {
        // The spinner is stopped directly. The dialog is dismissed through runOnUiThread, which
        // runs at once on the UI thread and posts the work otherwise.
        srlData.setRefreshing(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public void showStatus(final String msg) {
        // The dialog is built through runOnUiThread, the same way hideLoading dismisses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(msg);
            }
        });
    }

    private void showLoading(String msg) {
        // Any dialog still showing is dismissed before the reference is replaced, so only the
        // newest stays open.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MDLoadingDialog(this, msg);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The reference is cleared only when the dialog was showing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showEmptyState() {
        // Also stops the refresh spinner, because an empty load can end a pull-to-refresh.
        srlData.setRefreshing(false);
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
        // Redraws every row after a follow changes the data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Accepts either a search recommendation or a stored model. A recommendation is copied field
     * by field into a new RadioStationModel, a model is used as it is, and any other object leaves
     * an empty new model.
     */
    private void openStation(Object data) {

        currentStation = new RadioStationModel();

        if (data instanceof RadioStationsSearchRecommendBean.RecommendStation) {
            currentStation.setName(((RadioStationsSearchRecommendBean.RecommendStation) data).name);
            currentStation.setIs_sj(((RadioStationsSearchRecommendBean.RecommendStation) data).isSj);
            currentStation.setStatus(((RadioStationsSearchRecommendBean.RecommendStation) data).status);
            currentStation.setAppSchema(((RadioStationsSearchRecommendBean.RecommendStation) data).app_schema);
            currentStation.setDetailUrl(((RadioStationsSearchRecommendBean.RecommendStation) data).app_web);
        } else if (data instanceof RadioStationModel) {
            currentStation = (RadioStationModel) data;
        }

        if (null != currentStation) {
            // Everything after the network check runs in its callback and stops without a message
            // when canUpload is false.
            NetworkUtils.checkNet(context, new NetworkUtils.canUpLoadListener() {
                @Override
                public void onCanUpLoad(boolean canUpload) {
                    if (!canUpload) return;

                    // If is_sj or status equals "0", case ignored, only a short toast is shown and
                    // nothing is opened.
                    if ("0".equalsIgnoreCase(currentStation.getIs_sj()) ||
                            "0".equalsIgnoreCase(currentStation.getStatus())) {
                        ToastUtils.showShortToast(context, "抱歉，该出彩号已失效");
                        return;
                    }

                    // A schema that is set and accepted by CommonUtils.canOpenUri opens through
                    // ACTION_VIEW. If starting that intent still throws, a toast is shown and the
                    // error logged, and the web page is not tried.
                    if (!StringUtils.isEmpty(currentStation.getAppSchema())
                            && CommonUtils.canOpenUri(context, currentStation.getAppSchema())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentStation.getAppSchema()));
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShortToast(context, "数据不存在");
                            LogUtil.e("打开出彩号失败：" + e.getMessage());
                        }
                        return;
                    }

                    // Fallback when no usable schema exists: RadioStationDetailActivity receives
                    // the detail URL and the model.
                    Intent intent = new Intent(context, RadioStationDetailActivity.class);
                    intent.putExtra("data_url", currentStation.getDetailUrl());
                    intent.putExtra("data", currentStation);
                    context.startActivity(intent);
                }
            });
        }
    }

}
