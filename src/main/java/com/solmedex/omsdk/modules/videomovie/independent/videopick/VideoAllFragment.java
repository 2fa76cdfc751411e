/*
 * Hosts a seven-column vertical grid of all videos, backed by VideoAllAdapter. The data comes from
 * the VideoPickView listener's getVideos when the view is created, so setListener must run before
 * onCreateView. The presenter reaches the adapter through getAdapter to clear checked states.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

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

import butterknife.ButterKnife;

import com.solmedex.omsdk.R;

public class VideoAllFragment extends Fragment {

    RecyclerView recyclerView;

    private Context context;

    VideoAllAdapter adapter;

    private VideoPickContract.VideoPickView listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, which needs it to be a VideoPickActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.om_fragment_local_music, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_local_music);

        ButterKnife.bind( this, view );

        setupRecyclerView();

        return view;
    }

    /**
     * Builds the grid, spacing and adapter, then loads the list; loading last means the adapter
     * already exists when setVideos runs.
     */
    private void setupRecyclerView() {

        final int space = getResources().getDimensionPixelSize(R.dimen.hot_space);

        adapter = new VideoAllAdapter(context);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(space));

        recyclerView.setAdapter(adapter);

        loadVideos();
    }

    /**
     * Puts the spacing on all four sides of each cell and 30 times that below the last item, e.g.
     * 4px spacing gives a 120px bottom margin after the final cell.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            outRect.top = spacing;

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            if ((itemPosition + 1) == adapter.getItemCount()) {
                outRect.bottom = spacing * 30;
            }
        }
    }

    public void setListener(VideoPickContract.VideoPickView listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Throws NullPointerException if no listener was set.
     */
    private void loadVideos() {
        adapter.setVideos(listener.getVideos());
    }

    /**
     * Null until onCreateView has run.
     */
    public VideoAllAdapter getAdapter() {
        return adapter;
    }

}
