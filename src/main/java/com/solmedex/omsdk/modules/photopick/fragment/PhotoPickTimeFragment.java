/*
 * Shows photos grouped by day in a seven-column grid through a TimeGroupAdapter. Date headers
 * (view type 1) take a full row, and photos take one cell each. Data comes from PhotoManager's
 * cache, or, when that cache is null or empty, from the pick listener's loadPhotosByDay, posted to
 * the UI thread. selectMode feeds the adapter's setClearOnSelect and showHeaders feeds its
 * setSingleChoice. Only setShowHeaders can change its value on a live adapter; setSelectMode must
 * be called before onCreateView. onDestroyView clears the adapter, after which refresh,
 * uncheckPhoto and late load results do nothing.
 */
package com.solmedex.omsdk.modules.photopick.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.photopick.adapter.TimeGroupAdapter;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

public class PhotoPickTimeFragment extends Fragment {
    private PhotoPickContract pickListener;
    private TimeGroupAdapter adapter;
    private Context hostContext;
    /**
     * Read once in setupRecyclerView and passed to setClearOnSelect, not to setSingleChoice as in
     * the other pick fragments.
     */
    private boolean selectMode = false;
    /**
     * Starts true and is passed to the adapter's setSingleChoice, both at setup and from
     * setShowHeaders.
     */
    private boolean showHeaders = true;

    public void setSelectMode(boolean multiChoice) {
        this.selectMode = multiChoice;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used to build the adapter and layout manager; it is available before onCreateView.
        this.hostContext = context;
    }

    public void setPickListener(PhotoPickContract pickListener) {
        this.pickListener = pickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.om_fragment_photo_pick_all, null);
        setupRecyclerView(v);
        return v;
    }

    public void refresh() {
        // Safe to call at any time; before onCreateView or after onDestroyView it returns without
        // touching anything.
        if (adapter == null) return;
        adapter.updateCheckedState();
    }

    RecyclerView photoRecyclerView;

    private void setupRecyclerView(View v) {
        photoRecyclerView = (RecyclerView) v.findViewById(R.id.rlv_all_photos);

        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        adapter = new TimeGroupAdapter(hostContext);
        // The two flags are wired crosswise: selectMode drives clear-on-select and showHeaders
        // drives single choice.
        adapter.setClearOnSelect(selectMode);
        adapter.setSingleChoice(showHeaders);
        // Passed as is; setting a listener after the view exists does not update this adapter.
        adapter.setListener(pickListener);
        final GridLayoutManager layoutManager = new GridLayoutManager(hostContext, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The layout manager may still ask for spans after onDestroyView clears the field,
                // so this check avoids a null dereference.
                if (adapter == null) return 1;
                // Example: a header at position 0 fills row one, the next 10 photos take rows of 7
                // and 3, and the following header starts a fresh row because it needs all 7 spans.
                int type = adapter.getItemViewType(position);
                // date headers span the whole row
                if (type == 1) {
                    return 7;
                }
                return 1;
            }
        });
        photoRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.addItemDecoration(new TimeSpaceItemDecoration(spacing));
        photoRecyclerView.setAdapter(adapter);

        List<PhotosInDays> photosByDays = PhotoManager.getInstance().getPhotosInDays();
        // An empty cache triggers a load just as a null one does; pickListener must be non-null on
        // that path.
        if (photosByDays != null && photosByDays.size() > 0) {
            adapter.setDays(photosByDays);
        } else {
            pickListener.loadPhotosByDay(new ListCallback() {
                @Override
                public void onList(final List days) {
                    Activity activity = PhotoPickTimeFragment.this.getActivity();
                    // A detached fragment has no activity, so the loaded days are dropped.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the UI thread, because the view can be destroyed
                            // between posting and running.
                            if (adapter == null) return;
                            adapter.setDays(days);
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears one photo's check mark when the host asks; does nothing while no view exists.
     */
    public void uncheckPhoto(Photo photo) {
        if (adapter == null) return;
        adapter.uncheckPhoto(photo);
    }

    @Override
    public void onDestroyView() {
        LogUtil.e("photopick=====onDestroyView=====TimeFragement");
        // Clearing adapter turns refresh, uncheckPhoto and pending load results into no-ops.
        adapter = null;
        // Only a hint to the runtime.
        System.gc();
        super.onDestroyView();
    }

    /**
     * Reads the fragment's adapter on every call, so offsets follow the current header and photo
     * positions.
     */
    public class TimeSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public TimeSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            int type = adapter.getItemViewType(itemPosition);
            // Headers (type 1) get only the top gap. Type 2 cells are padded on all sides, and the
            // last item, if it is type 2, gets 30 units below it; with 4 px spacing that is 120
            // px.
            if (type == 2) {
                outRect.left = spacing;
                outRect.right = spacing;
                if (itemPosition + 1 == adapter.getItemCount()) {
                    outRect.bottom = spacing * 30;
                } else {
                    outRect.bottom = spacing;
                }
            }
            outRect.top = spacing;
        }
    }

    /**
     * Unlike setSelectMode, this also updates a live adapter and rebinds every row so the change
     * shows at once; before onCreateView it only stores the flag for setup.
     */
    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
        if (adapter != null) {
            adapter.setSingleChoice(showHeaders);
            adapter.notifyDataSetChanged();
        }
    }
}
