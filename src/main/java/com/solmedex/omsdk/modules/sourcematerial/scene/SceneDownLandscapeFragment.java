/*
 * Shows one category of downloadable material as a paged grid inside SceneDownLandscapeActivity. A
 * presenter fetches pages, and showScList appends each returned page to the adapter's list. A
 * scroll listener asks for the next page whenever the last item becomes visible, and hasMore keeps
 * that to one request at a time. Item taps start a download through the presenter. A use tap hands
 * the item's id straight back as the host activity's result and closes the activity.
 */
package com.solmedex.omsdk.modules.sourcematerial.scene;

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

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.sourcematerial.SpacingItemDecoration;
import com.solmedex.omsdk.modules.sourcematerial.mvp.ScDownloadPresenter;
import com.solmedex.omsdk.modules.sourcematerial.mvp.SearchScContract;
import com.solmedex.omsdk.net.beans.SearchScBean;

import java.util.ArrayList;
import java.util.List;

public class SceneDownLandscapeFragment extends Fragment implements SearchScContract.ScListView {
    /**
     * Category id taken from the arguments and passed to every loadSc call.
     */
    private String code;

    RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SceneAdapter adapter;
    private List<SearchScBean.DataListBean> items;

    private SearchScContract.SearchView presenter;

    /**
     * page is the next page to request and only advances in showScList. hasMore gates the
     * scroll-triggered load.
     */
    private int page = 1;
    private boolean hasMore = true;

    /**
     * Column count for the grid and the full-row span of the last item; it starts at 4 and is set
     * again in initRecyclerView.
     */
    private int spanCount = 4;

    /**
     * The code goes into the arguments bundle rather than a field, because the framework restores
     * fragment arguments when it recreates the fragment.
     */
    public static SceneDownLandscapeFragment newInstance(String typeCode) {
        SceneDownLandscapeFragment fragment = new SceneDownLandscapeFragment();
        Bundle args = new Bundle();
        args.putString("code", typeCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_scene_down, container, false);
        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_scene);

        // Paging starts over each time the view is created, and the old items are cleared so the
        // next showScList rebuilds the list from page 1.
        page = 1;
        if (items != null) {
            items.clear();
        }

        // Reads the host activity's intent, so the host must carry a "down_type" extra for this to
        // work.
        String downType = getActivity().getIntent().getStringExtra("down_type");
        int space = ScreenUtils.dpToPx(getContext(), 20.0F);
        // SFL001 gives 4 columns and SFL003 gives 5; any other value keeps whatever spanCount
        // already holds.
        if (downType.equalsIgnoreCase("SFL001")) {
            spanCount = 4;
        } else if (downType.equalsIgnoreCase("SFL003")) {
            spanCount = 5;
        }
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, space, true));
        recyclerView.setHasFixedSize(true);


        adapter = new SceneAdapter(getContext(), downType);
        adapter.setShowUseTag(true);
        recyclerView.setAdapter(adapter);

        presenter = new ScDownloadPresenter(this);
        presenter.setShowUse(true);
        // The first request is made with page still 1; the value is bumped only when results
        // arrive.
        presenter.loadSc(code, null, "ptvip", page);

        // the last item is the load-more footer and spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, with 4 columns and 9 adapter items, position 8 returns 4 and fills
                // a row of its own, while positions 0 to 7 take one cell each.
                if (position + 1 == adapter.getItemCount()) {
                    return spanCount;
                }
                return 1;
            }
        });
        // load the next page once the footer becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this is the last visible position plus one, so it equals the
                // item count only when the final item is on screen. The cast works because
                // GridLayoutManager extends LinearLayoutManager.
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1;
                if (totalItemCount == adapter.getItemCount()) {
                    if (hasMore) {
                        // hasMore is cleared before the request, so further scroll events during
                        // the fetch do not start duplicate loads of the same page. showScList sets
                        // it again when a page comes back with data.
                        hasMore = false;
                        adapter.setShowFooter(true);
                        adapter.notifyDataSetChanged();
                        presenter.loadSc(code, null, "ptvip", page);
                    } else {
                        // With no more pages, it only refreshes the rows.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        adapter.setListener(new SceneAdapter.OnSceneItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used as an index into items, so adapter positions must line up with
                // this list.
                presenter.downloadSc(view, items.get(position), false);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onUseClick(View view, int position) {
                // Sets the result on the host activity directly, using the same "id" extra as
                // SceneDownLandscapeActivity.saveResult, then finishes it.
                Intent intent = new Intent();
                intent.putExtra("id", items.get(position).id);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showScList(SearchScBean.DataBean dataBean) {
        // Appends rather than replaces. For example, page 1 returning 20 entries leaves 20 items
        // and page set to 2. A null or empty list sets hasMore false, which stops further scroll
        // loads. The footer flag is turned off in both cases.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (dataBean.list != null && dataBean.list.size() > 0) {
            items.addAll(dataBean.list);
            adapter.setData(items);
            page++;
            hasMore = true;
        } else {
            hasMore = false;
        }
        adapter.setShowFooter(false);
    }

    @Override
    public void showLoadError() {

    }
}
