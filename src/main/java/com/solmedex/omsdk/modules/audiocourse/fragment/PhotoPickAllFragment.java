/*
 * Shows every photo in a four-column grid for picking. setPresenter must run before the view is
 * created, because initViews reads the presenter's multi-select flag and limit and uses the
 * presenter as both adapter callback and fallback loader. Photos come from PhotoManager's cached
 * day groups. If that cache is empty, presenter.loadAllPhotos fetches them on a worker thread and
 * the result is posted back to the UI thread. showFolderPhotos and reloadPhotos do nothing while
 * the view is destroyed, since the adapter is null then.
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
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.audiocourse.adapter.PhotoPickerAdapter;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

/**
 * 所有照片分天显示
 */
public class PhotoPickAllFragment extends Fragment {

    /**
     * Exists only between initViews and onDestroyView; every outside entry point and async
     * callback checks it for null.
     */
    private PhotoPickerAdapter adapter;

    RecyclerView photoRecyclerView;

    private Context context;
    private PhotoPickPresenter presenter;

    /**
     * Never reassigned here, so the adapter is always told setClearOnSelect(false).
     */
    private boolean showTimeHeader = false;

    /**
     * Column count of the grid; each cell takes one span, so four photos fill a row.
     */
    private int spanCount = 4;//span count

    private boolean multiSelect = true;
    private int maxSelectCount = 1000;

    //展示所选文件夹下的照片
    public void showFolderPhotos(PhotoFolder folder){
        if(adapter == null){
            return;
        }
        adapter.loadPhotos(folder.getPhotoList());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Copies the flag and limit at call time; later changes on the presenter are not seen unless
     * this is called again before the view is built.
     */
    public void setPresenter(PhotoPickPresenter presenter) {
        this.presenter = presenter;
        multiSelect = presenter.isMultiSelect();
        maxSelectCount = presenter.getMaxSelectCount();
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

    @Override
    public void onDestroyView() {
        LogUtil.e("photopick=====onDestroyView=====AllFragment");
        // Nulling the adapter makes late load callbacks and presenter calls skip their work.
        adapter = null;
        System.gc();
        super.onDestroyView();
    }

    private void initViews(View view) {
        photoRecyclerView = (RecyclerView) view.findViewById(R.id.rlv_all_photos);
        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        adapter = new PhotoPickerAdapter(context);
        // Multi-select mode turns the camera entry on; single-select hides it.
        adapter.setShowCamera(multiSelect);
        adapter.setMaxCount(maxSelectCount);//最大选择数量
        adapter.setClearOnSelect(showTimeHeader);
        adapter.setCallback(presenter);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        // Every position takes one span, so headers and photos alike occupy a single cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        photoRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.addItemDecoration(new AllPhotosSpacingDecoration(spacing));
        photoRecyclerView.setAdapter(adapter);
        List<PhotosInDays> firsts = PhotoManager.getInstance().getPhotosInDays();
        // Cached groups are used directly; only a null or empty cache triggers the slower
        // presenter load.
        if(firsts != null && firsts.size()>0) {
            adapter.loadDays(firsts);
        }else {
            presenter.loadAllPhotos(new ListCallback() {
                @Override
                public void onList(final List list) {
                    // The callback runs on the presenter's worker thread; a detached fragment has
                    // no activity, so the result is dropped.
                    Activity activity = getActivity();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed while loading, leaving the adapter
                            // null.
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
    public class AllPhotosSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public AllPhotosSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // Only items of view type 2 get side and bottom gaps. The last item gets 30 times the
            // gap below it, e.g. a 4 px gap gives 120 px. Every item, of any type, gets the top
            // gap.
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
}
