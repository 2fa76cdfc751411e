/*
 * Lists search results, each row with a follow button. The fragment owns the stations list and
 * hands it to the adapter by reference, so setStations can run before or after initViews: it fills
 * the list in place and notifies only once the adapter exists. The presenter set through
 * setPresenter acts as the adapter's follow checker and carries out follows, and it reaches an
 * adapter that already exists as well. Tapping a row body opens StationDetailActivity for type "0"
 * and RadioStationSyncManager.openStation for any other type.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.RadioStationSyncManager;
import com.solmedex.rrcc.radiostation.StationDetailActivity;
import com.solmedex.rrcc.radiostation.adapter.RadioStationSearchAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchStationResultFragment extends BaseFragment {

    /**
     * A raw list whose items must be RadioStationModel, because the click handler casts each item
     * to that type.
     */
    private List stations;
    private RadioStationSearchAdapter adapter;
	@BindView(R.id.rcv_cch_result)
    RecyclerView rcvCchResult;
    private Context context;
    private StationListPresenter presenter;

    public void setPresenter(StationListPresenter presenter) {
        this.presenter = presenter;
        if (adapter != null) {
            adapter.setFollowChecker(presenter);
        }
    }

    @Override
    public void initViews() {
        if (stations == null) {
            stations = new ArrayList<>();
        }

        // Kept for building intents and opening stations in the click handler.
        context = getActivity();
        adapter = new RadioStationSearchAdapter(R.layout.item_search_station_result, stations);
        adapter.setFollowChecker(presenter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvCchResult.setLayoutManager(layoutManager);
        rcvCchResult.setHasFixedSize(true);

        ResultItemDivider divider = new ResultItemDivider(getActivity(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.gray_divider));
        rcvCchResult.addItemDecoration(divider);
        rcvCchResult.setAdapter(adapter);
        // Redraws with whatever setStations placed in the list before the adapter existed.
        adapter.notifyDataSetChanged();

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                RadioStationModel model = (RadioStationModel) adapter.getItem(i);

                if (view.getId() == R.id.ll_body) {
                    // getType() must be non-null, because equals is called on it.
                    if (model.getType().equals("0")) {
                        Intent intent = new Intent(context, StationDetailActivity.class);
                        intent.putExtra("station_id", model.getId());
                        // The URL comes from the model's interface map under the key
                        // "getSiteInfo". If that key is missing, the extra is null.
                        intent.putExtra("station_url", model.getInterfaceMap().get("getSiteInfo"));
                        intent.putExtra("model", model);
                        startActivity(intent);
                    } else {
                        RadioStationSyncManager.openStation(model, context);
                    }
                } else if (view.getId() == R.id.tv_follow_status) {
                    // Follows only when the station is not followed yet. Tapping the button of a
                    // followed row does nothing and records no event.
                    if (!presenter.isFollowed(model)) {
                        presenter.followStation(model);
                        TalkingDataConstants.onEvent(hostActivity, "添加出彩号","关注按钮");
                    }
                }
            }
        });
    }

    /**
     * Redraws every row so that follow labels reflect the presenter's current state.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the items into the fragment's own list, so list must be non-null. Later changes to
     * the caller's list are not seen.
     */
    public void setStations(List list) {
        if (stations == null) stations = new ArrayList<>();
        stations.clear();
        stations.addAll(list);
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_station_result;
    }

    private class ResultItemDivider extends DividerItemDecoration {
        public ResultItemDivider(Context context, int orientation) {
            super(context, orientation);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
