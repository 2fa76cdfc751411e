/*
 * Shows the photos of the first GIF folder that PhotoManager reports in a seven-column grid and
 * lets the host pick among them through an AllPhotosAdapter. The host must call setSelectMode and
 * setPickListener before onCreateView, because setupRecyclerView reads both only once, when it
 * builds the adapter. The adapter lives only from onCreateView until onDestroyView. Between those
 * calls refresh and uncheckPhoto forward to it, and outside them they return quietly. The inner
 * decoration reads the same adapter field to pad cells by view type.
 */
package com.solmedex.omsdk.modules.photopick.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.modules.photopick.adapter.AllPhotosAdapter;
import com.solmedex.omsdk.utils.LogUtil;

public class GifPhotoPickAllFragment extends Fragment {
    private PhotoPickContract pickListener;
    private AllPhotosAdapter adapter;
    private Context hostContext;
    /**
     * Handed to the adapter's setSingleChoice in setupRecyclerView; changing it later does not
     * reach an adapter that is already built.
     */
    private boolean selectMode = false;

    public void setSelectMode(boolean multiChoice) {
        this.selectMode = multiChoice;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and layout manager; onAttach runs before onCreateView, so it is set
        // by the time setupRecyclerView uses it.
        this.hostContext = context;
    }

    public void setPickListener(PhotoPickContract pickListener) {
        this.pickListener = pickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the view is not attached here; the fragment manager adds the returned
        // view to its container.
        View v = inflater.inflate(R.layout.om_fragment_photo_pick_all, null);
        setupRecyclerView(v);
        return v;
    }

    public void refresh() {
        if (adapter == null) return;
        // Lets the host have the adapter redraw check marks after the selection changes elsewhere,
        // for example after a pick in another tab.
        adapter.updateCheckedState();
    }

    @Override
    public void onDestroyView() {
        LogUtil.e("photopick=====onDestroyView=====AllFragment");
        // With adapter null, refresh and uncheckPhoto become no-ops once the view is gone.
        adapter = null;
        // Only a hint to the runtime, which may ignore it.
        System.gc();
        super.onDestroyView();
    }

    RecyclerView photoRecyclerView;

    private void setupRecyclerView(View v) {
        photoRecyclerView = (RecyclerView) v.findViewById(R.id.rlv_all_photos);

        // Pixel size of one spacing unit, shared with the item decoration below.
        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        adapter = new AllPhotosAdapter(hostContext);
        adapter.setSingleChoice(selectMode);
        // Clear-on-select is always on in this fragment, whatever selectMode is.
        adapter.setClearOnSelect(true);
        // Passed as is, so a listener set after onCreateView is never seen by this adapter.
        adapter.setListener(pickListener);
        // Every cell spans one of seven columns, so 15 GIFs lay out as rows of 7, 7 and 1.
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
        photoRecyclerView.addItemDecoration(new GifSpaceItemDecoration(spacing));
        photoRecyclerView.setAdapter(adapter);

        // When no GIF folder exists the grid stays empty, and nothing tries to load one.
        PhotoFolder gifFolder = PhotoManager.getInstance().getFirstGifFolder();
        Log.i("GifFolder","gifFolder:"+gifFolder);
        if (gifFolder != null) {
            adapter.setPhotos(gifFolder.getPhotoList());
            return;
        }
    }


    /**
     * Lets the host clear one photo's check mark, for example after the host removes it from a
     * selection list.
     */
    public void uncheckPhoto(Photo photo) {
        if (adapter == null) return;
        adapter.uncheckPhoto(photo);
    }


    /**
     * Inner class, so it reads the fragment's current adapter field instead of holding its own
     * reference.
     */
    public class GifSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GifSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            int type = adapter.getItemViewType(itemPosition);
            // Only view type 2 gets side and bottom padding. With spacing 4 px, the single last
            // item gets 120 px below it while every other type-2 item gets 4 px; only that one
            // item, not the whole last row, is padded.
            if (type == 2) {
                outRect.left = spacing;
                outRect.right = spacing;
                if (itemPosition + 1 == adapter.getItemCount()) {
                    outRect.bottom = spacing * 30;
                } else {
                    outRect.bottom = spacing;
                }
            }
            // Applied to every item, whatever its type.
            outRect.top = spacing;
        }
    }
}
