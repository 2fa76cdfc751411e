/*
 * Shows one category's downloadable music as a vertical list that fetches further pages as the
 * user scrolls to its end. The category code comes from the arguments set by newInstance. initView
 * sets up the list, creates a ScDownloadPresenter and requests page 1. showScList appends each
 * returned page to dataList, advances pageNumber and sets hasMore. hasMore also keeps a second
 * page request from starting while scrolling. Download clicks pass the clicked row's data to the
 * presenter, and playback stops on pause or when the hosting activity calls refreshAdapter on a
 * tab switch.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

/**
 * Paged list of downloadable music for one category.
 */
public class MusicDownFragment extends Fragment implements SearchScContract.ScListView{
    RecyclerView recyclerView;

    /**
     * Holds the next page to request. It starts at 1 and is incremented only when a page returns
     * items.
     */
    private int pageNumber=1;
    private List<SearchScBean.DataListBean> dataList;
    private String code;
    private GridLayoutManager layoutManager;
    private SearchScContract.SearchView presenter;
    private OnlineMusicAdapter adapter;
    /**
     * True while another page may be requested. It is set false as soon as a request starts and
     * when an empty page comes back.
     */
    private boolean hasMore=true;

    public MusicDownFragment() {
    }

    /**
     * Storing the code in the arguments bundle lets onCreate read it back, including when Android
     * recreates the fragment.
     */
    public static MusicDownFragment newInstance(String code) {
        MusicDownFragment fragment = new MusicDownFragment();
        Bundle args = new Bundle();
        args.putString("code",code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code=getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.om_fragment_scene_down, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View v){
        recyclerView=(RecyclerView)v.findViewById(R.id.rlv_scene);
        // Resets paging so that the load below starts again from page 1 with an empty list.
        pageNumber=1;
        if(dataList!=null)
            dataList.clear();

        int spanwidth = ScreenUtils.dpToPx(getContext(), 20.0F);
        layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, spanwidth,true));
        recyclerView.setHasFixedSize(true);
        adapter = new OnlineMusicAdapter(getContext());
        recyclerView.setAdapter(adapter);
        presenter=new ScDownloadPresenter(this);
        // Requests the first page. The null and "ptvip" arguments are passed unchanged on every
        // request.
        presenter.loadSc(code,null,"ptvip",pageNumber);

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

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Load the next page once the last item becomes visible
                if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    // For example, with 20 items the trigger fires when position 19 is visible.
                    // hasMore is cleared before the request, so further scroll events do not
                    // request the same page again until showScList sets it back.
                    if(hasMore) {
                        hasMore=false;
                        adapter.setShowItems(true);
                        adapter.notifyDataSetChanged();
                        presenter.loadSc(code, null, "ptvip", pageNumber);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        adapter.setItemListener(new OnlineMusicAdapter.OnItemDownloadListener() {
            @Override
            public void onDownloadClick(View item, int position) {
                // The position indexes dataList, which is the same list handed to the adapter in
                // showScList.
                presenter.downloadSc(item,dataList.get(position),false);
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
        // Stops the adapter's playback whenever the fragment pauses.
        adapter.stopPlayback();
    }

    /**
     * Called by MusicDownActivity on the outgoing fragment when another tab is selected.
     */
    public void refreshAdapter() {
        adapter.stopPlayback();
    }

    @Override
    public void showLoadError() {

    }

    @Override
    public void showScList(SearchScBean.DataBean b) {
        if(dataList==null)
            dataList=new ArrayList<>();

        // For example, if page 2 returns 10 items, they are appended, pageNumber becomes 3 and
        // hasMore becomes true. A null or empty list sets hasMore false, after which reaching the
        // end of the list only redraws it.
        if(b.list!=null&&b.list.size()>0){
            dataList.addAll(b.list);
            adapter.setData(dataList);
            pageNumber++;
            hasMore=true;
        }else{
            hasMore=false;
        }
        // The adapter's show-items flag is cleared after every response, whether or not it had
        // items.
        adapter.setShowItems(false);
    }
}
