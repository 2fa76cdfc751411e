/*
 * Shows all photos in a seven-column grid through an AllPhotosAdapter. It first fills the grid
 * with the day-grouped photos that PhotoManager has cached. When that cache is null or empty, it
 * asks the pick listener's loadPhotosByDay for them and posts the result to the UI thread.
 * showFolder later replaces the grid with a single folder's photo list. The host must set the
 * select mode and the listener before onCreateView; the listener must be non-null whenever the
 * cache is empty. Once onDestroyView clears the adapter, every entry point and any late load
 * result does nothing.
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
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.ListCallback;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.photopick.adapter.AllPhotosAdapter;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

public class PhotoPickAllFragment extends Fragment {
    private PhotoPickContract pickListener;
    private AllPhotosAdapter adapter;
    private Context hostContext;
    /**
     * Handed to the adapter's setSingleChoice when the view is built; later calls to setSelectMode
     * do not reach an existing adapter.
     */
    private boolean selectMode = false;

    public void setSelectMode(boolean multiChoice) {
        this.selectMode = multiChoice;
    }

    /**
     * Ignored before onCreateView or after onDestroyView; photoFolder itself must be non-null,
     * since its list is read directly.
     */
    public void showFolder(PhotoFolder photoFolder) {
        if (adapter == null) return;
        adapter.setPhotos(photoFolder.getPhotoList());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed by setupRecyclerView; onAttach runs before onCreateView in the fragment
        // lifecycle.
        this.hostContext = context;
    }

    public void setPickListener(PhotoPickContract pickListener) {
        this.pickListener = pickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root leaves attaching to the fragment manager, which adds the returned view to
        // its container.
        View v = inflater.inflate(R.layout.om_fragment_photo_pick_all, null);
        setupRecyclerView(v);
        return v;
    }

    public void refresh() {
        if (adapter == null) return;
        // Re-syncs the adapter's check marks with the shared selection when the host asks.
        adapter.updateCheckedState();
    }

    @Override
    public void onDestroyView() {
        LogUtil.e("photopick=====onDestroyView=====AllFragment");
        // After this, showFolder, refresh and uncheckPhoto do nothing, and late load results are
        // dropped.
        adapter = null;
        // Only a hint to the runtime.
        System.gc();
        super.onDestroyView();
    }

    RecyclerView photoRecyclerView;

    private void setupRecyclerView(View v) {
        photoRecyclerView = (RecyclerView) v.findViewById(R.id.rlv_all_photos);

        // One spacing unit in pixels, used by PhotoSpaceItemDecoration for every offset.
        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        adapter = new AllPhotosAdapter(hostContext);
        adapter.setSingleChoice(selectMode);
        // Unlike the GIF fragment, clear-on-select is left at whatever the adapter defaults to.
        adapter.setListener(pickListener);
        // Every cell spans one of seven columns, so 10 photos fill rows of 7 and 3.
        final GridLayoutManager layoutManager = new GridLayoutManager(hostContext, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        photoRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.addItemDecoration(new PhotoSpaceItemDecoration(spacing));
        photoRecyclerView.setAdapter(adapter);

        List<PhotosInDays> photosByDays = PhotoManager.getInstance().getPhotosInDays();
        // An empty cache is treated like a missing one: with a cache of 0 days the fragment still
        // asks the listener to load.
        if (photosByDays != null && photosByDays.size() > 0) {
            adapter.setPhotosByDays(photosByDays);
        } else {
            // pickListener is used without a null check, so setPickListener must have been called
            // before the view is created.
            pickListener.loadPhotosByDay(new ListCallback() {
                @Override
                public void onList(final List days) {
                    // getActivity returns null once the fragment is detached; the loaded days are
                    // then discarded.
                    Activity activity = PhotoPickAllFragment.this.getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, since the view may be destroyed
                            // between posting and running.
                            if (adapter == null) return;
                            // The raw List from the callback is passed on unchecked and must hold
                            // PhotosInDays entries.
                            adapter.setPhotosByDays(days);
                        }
                    });
                }
            });
        }
    }


    /**
     * Lets the host clear one photo's check mark; does nothing while no view exists.
     */
    public void uncheckPhoto(Photo photo) {
        if (adapter == null) return;
        adapter.uncheckPhoto(photo);
    }


    /**
     * Inner class that reads the fragment's adapter field on every call, so it follows whatever
     * data the adapter currently holds.
     */
    public class PhotoSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public PhotoSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            int type = adapter.getItemViewType(itemPosition);
            // Only type 2 cells get side and bottom padding. With spacing 3 px, the final item
            // gets 90 px below it while the rest get 3 px.
            if (type == 2) {
                outRect.left = spacing;
                outRect.right = spacing;
                if (itemPosition + 1 == adapter.getItemCount()) {
                    outRect.bottom = spacing * 30;
                } else {
                    outRect.bottom = spacing;
                }
            }
            // Every item, whatever its type, gets the same top gap.
            outRect.top = spacing;
        }
    }
}
