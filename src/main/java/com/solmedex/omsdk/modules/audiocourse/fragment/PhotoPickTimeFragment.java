/*
 * Shows all photos grouped under day headers in a four-column grid. Header rows span the full
 * width and photos take one cell each. Loading works as in the all-photos picker: PhotoManager's
 * cached day groups are used if present, otherwise presenter.loadAllPhotos runs on a worker thread
 * and posts its result to the UI thread. setPresenter must run before the view is created, since
 * the presenter becomes the adapter callback and the fallback loader. The adapter is null outside
 * the view's lifetime, so reloadPhotos and late callbacks do nothing then.
 */
package com.solmedex.omsdk.modules.audiocourse.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.audiocourse.adapter.TimeGroupedPhotoAdapter;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

/**
 * 所有照片分天显示
 */
public class PhotoPickTimeFragment extends Fragment {

    private TimeGroupedPhotoAdapter adapter;

    RecyclerView photoRecyclerView;

    private Context context;
    private PhotoPickPresenter presenter;

    /**
     * Never reassigned, so setClearOnSelect always gets false.
     */
    private boolean showTimeHeader = false;

    private int spanCount = 4;//span count

    /**
     * Never changed here, so day headers are always shown.
     */
    private boolean multiSelect = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Unlike the all-photos fragment, this copies no selection settings from the presenter.
     */
    public void setPresenter(PhotoPickPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_photo_pick_all, null);
        initViews(view);
        return view;
    }

    public void reloadPhotos() {
        if (adapter == null) {
            return;
        }
        adapter.refreshCheckState();
    }

    private void initViews(View view) {
        photoRecyclerView = (RecyclerView) view.findViewById(R.id.rlv_all_photos);
        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        adapter = new TimeGroupedPhotoAdapter(context);
        adapter.setClearOnSelect(showTimeHeader);
        adapter.setShowHeaders(multiSelect);
        adapter.setCallback(presenter);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup can be asked for sizes after onDestroyView has nulled the adapter;
                // one span is the fallback.
                if (adapter == null) {
                    return 1;
                }
                int type = adapter.getItemViewType(position);
                // headers span the whole row
                if (type == 1) {
                    // Matches spanCount, so a header fills its own row and the next day's photos
                    // start on a new row.
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        photoRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.addItemDecoration(new TimePhotosSpacingDecoration(spacing));
        photoRecyclerView.setAdapter(adapter);
        List<PhotosInDays> firsts = PhotoManager.getInstance().getPhotosInDays();
        // A non-empty cache skips the background load.
        if(firsts != null && firsts.size()>0) {
            adapter.loadDays(firsts);
        }else {
            presenter.loadAllPhotos(new ListCallback() {
                @Override
                public void onList(final List list) {
                    // Runs on the presenter's worker thread; with no activity the fragment is
                    // detached and the list is dropped.
                    Activity activity = getActivity();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against the view being destroyed before the posted task runs.
                            if(adapter != null)
                                adapter.loadDays(list);
                        }
                    });

                }
            });
        }
    }


    /**
     * 照片之间距离
     */
    public class TimePhotosSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public TimePhotosSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // Only photo items (type 2) get side and bottom gaps; headers get only the top gap.
            // The final item gets a bottom gap 30 times larger, e.g. 4 px becomes 120 px.
            if(adapter.getItemViewType(itemPosition) == 2) {
                outRect.left = spacing;
                outRect.right = spacing;
                if ((itemPosition + 1) == adapter.getItemCount()) {
                    outRect.bottom = spacing * 30;
                } else {
                    outRect.bottom = spacing;
                }
            }
            outRect.top = spacing;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.e("photopick=====onDestroyView=====TimeFragement");
        // Cleared so later reloadPhotos calls and load callbacks find no adapter.
        adapter = null;
        System.gc();
        super.onDestroyView();
    }
}
