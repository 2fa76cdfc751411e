/*
 * Hosts the date-grouped video grid, backed by VideoTimeAdapter: seven columns, where each date
 * header spans the full row and each video takes one column. On view creation it reads the days
 * from the VideoPickView listener, so setListener must be called first. The presenter later
 * reaches the adapter through getAdapter.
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

public class VideoTimeFragment extends Fragment {

    RecyclerView recyclerView;

    private Context context;

    VideoTimeAdapter adapter;

    private VideoPickContract.VideoPickView listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    private void setupRecyclerView() {

        final int space = getResources().getDimensionPixelSize(R.dimen.space);
        final int hotZoneMargin = getResources().getDimensionPixelSize(R.dimen.hot_space);

        // Created before the span lookup and the decoration, whose callbacks read it.
        adapter = new VideoTimeAdapter(context);

        GridLayoutManager lm = new GridLayoutManager(context, 7);
        // Video rows take one of the seven columns, so seven videos fill a row before wrapping.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // date headers take the whole row
                return type == VideoTimeAdapter.TYPE_DATE ? 7 : 1;
            }
        });
        recyclerView.setLayoutManager(lm);
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new TimeSpacingDecoration(hotZoneMargin));

        recyclerView.setAdapter(adapter);

        loadVideos();
    }

    /**
     * Video cells get the spacing left and right and header rows get none, so headers run edge to
     * edge; every row gets it on top.
     */
    public class TimeSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public TimeSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);

            int type = adapter.getItemViewType(itemPosition);
            if ( type == VideoTimeAdapter.TYPE_MEDIA ) {
                outRect.left = spacing;
                outRect.right = spacing;
            }

            outRect.top = spacing;

            // Only the last row gets extra room below, 30 times the spacing (6px gives 180px); all
            // others get none, since the next row's top spacing separates them.
            if ((itemPosition + 1) == adapter.getItemCount()) {
                outRect.bottom = spacing * 30;
            } else {
                outRect.bottom = 0;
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
     * setDays rebuilds the rows and notifies the view; a missing listener throws
     * NullPointerException.
     */
    private void loadVideos() {
        adapter.setDays(listener.getDays());
    }

    /**
     * Null until onCreateView has run.
     */
    public VideoTimeAdapter getAdapter() {
        return adapter;
    }
}
