/*
 * Shows a paged list of online music results for a search code in a one-column grid and returns
 * the chosen item's id to the host activity. A presenter loads pages, and showScList appends each
 * one to dataList, advances pageNum and sets hasMore. Scrolling to the last adapter position asks
 * for the next page once, with hasMore cleared until results arrive. A use click either finishes
 * at once with the id in select mode, or first asks for a play order in a dialog and adds it to
 * the result. Select mode survives recreation through saved state, and adapter playback stops
 * whenever the fragment pauses.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.sourcematerial.mvp.ScDownloadPresenter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.SearchScContract;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.views.dialog.MusicInsertOrderDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicDownLandscapeFragment extends Fragment implements SearchScContract.ScListView {

    RecyclerView recyclerView;

    private MusicDownAdapter adapter;
    /**
     * Holds all pages loaded so far; created by the first showScList call, so it is null before
     * any response.
     */
    private List<SearchScBean.DataListBean> dataList;
    private SearchScContract.SearchView presenter;
    private GridLayoutManager layoutManager;

    private String searchCode;
    /**
     * Next page to request; starts at 1 and grows only when a page returns items.
     */
    private int pageNum = 1;
    /**
     * Keeps page requests from repeating: the scroll listener clears it before loading and
     * showScList sets it again when a page has items.
     */
    private boolean hasMore = true;

    /**
     * When true, a use click returns the id without the play order dialog.
     */
    private boolean selectMode = false;

    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
    }

    public static MusicDownLandscapeFragment newInstance(String code) {
        MusicDownLandscapeFragment fragment = new MusicDownLandscapeFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchCode = getArguments().getString("code");
        }
        // A saved value wins over one set through setSelectMode; the current field is only the
        // fallback.
        if (savedInstanceState != null) {
            selectMode = savedInstanceState.getBoolean("select_mode", selectMode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("select_mode", selectMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.om_fragment_scene_down, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Runs on every onCreateView, so each new view gets a fresh adapter and presenter and starts
     * again from page 1.
     */
    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_scene);

        pageNum = 1;
        // showScList appends to this list, so clearing it keeps earlier pages from appearing twice
        // after the view is recreated.
        if (dataList != null) dataList.clear();

        // One span with vertical orientation gives a plain list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为纵向排列
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        adapter = new MusicDownAdapter(getContext());
        recyclerView.setAdapter(adapter);

        presenter = new ScDownloadPresenter(this);
        presenter.setShowUse(true);
        // Requests the first page; its items arrive through showScList.
        presenter.loadSc(searchCode, null, "ptvip", pageNum);

        // Every position spans the one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position + 1 == adapter.getItemCount()) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds.
                LinearLayoutManager layoutManager = (LinearLayoutManager) MusicDownLandscapeFragment.this.recyclerView.getLayoutManager();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // When the final adapter position is visible, a page is requested only if hasMore
                // is set; clearing it first keeps later scroll events from requesting the same
                // page.
                if (lastItemPosition + 1 == adapter.getItemCount()) {
                    if (hasMore) {
                        hasMore = false;
                        adapter.setShowItems(true);
                        presenter.loadSc(searchCode, null, "ptvip", pageNum);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        adapter.setItemListener(new MusicDownAdapter.ItemActionListener() {
            @Override
            public void onDownloadClick(View v, int position) {
                // The adapter position indexes dataList directly.
                presenter.downloadSc(v, dataList.get(position), true);
            }

            @Override
            public void onUseClick(View v, final int position) {
                // The result intent always carries the id; the dialog paths add play_order as
                // start or order.
                final String id = dataList.get(position).id;
                // 选择插入方式
                final Intent intent = new Intent();
                intent.putExtra("id", id);
                if (selectMode) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // 弹出插入排序选择框
                    MusicInsertOrderDialog dialog = new MusicInsertOrderDialog(getContext(), new MusicInsertOrderDialog.OnViewClickListner() {
                        @Override
                        public void onPlayFromStart() {
                            intent.putExtra("play_order", "start");//开始播放
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onPlayOrder() {
                            intent.putExtra("play_order", "order");//排序播放
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onCancel() {
                            //取消操作
                        }
                    });
                    // Cancelling the dialog sets no result and leaves the activity open.
                    dialog.show();
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops adapter playback each time the fragment leaves the foreground.
        adapter.stopPlayback();
    }

    public void stopPlayback() {
        adapter.stopPlayback();
    }

    @Override
    public void showScList(SearchScBean.DataBean dataBean) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (dataBean.list != null && dataBean.list.size() > 0) {
            dataList.addAll(dataBean.list);
            pageNum++;
            hasMore = true;
        } else {
            hasMore = false;
        }
        adapter.setShowItems(false);
        adapter.setData(dataList);
    }

    @Override
    public void showLoadError() {

    }
}
