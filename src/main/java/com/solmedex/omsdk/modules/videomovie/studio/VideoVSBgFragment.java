/*
 * Shows background choices in a three-column vertical grid. The type from newInstance is captured
 * in setArguments and handed to the adapter when onCreateView builds the recycler. The list is
 * reloaded from Constants on every onResume. Tapping an item sends that background to the host
 * activity and clears the adapter's selection.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoVSBgFragment extends Fragment {
    RecyclerView recyclerView;
    TextView emptyView;
    private GridLayoutManager layoutManager;
    private VideoBgAdapter adapter;
    public List<VideoGSBgDraftModel> backgrounds = new ArrayList<VideoGSBgDraftModel>();
    private int type;


    /**
     * The cast requires the host activity to implement VideoStudioCallback. The position indexes
     * backgrounds, which is the same list last given to the adapter, so positions line up.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            VideoStudioCallback callback = (VideoStudioCallback) getActivity();
            callback.onBgSelected(backgrounds.get(position));
            // Passes -1 as the selected position and redraws every item.
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    };

    // Bind views
    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_backgroud);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_data_view);


        // The cast assumes the recycler sits inside a FrameLayout in the layout. The margin is 10
        // dp on each side, 30 px at density 3.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        int margin = ScreenUtils.dpToPx(getContext(), 10.0F);
        flp.setMargins(margin, margin, margin, margin);
        recyclerView.setLayoutParams(flp);
    }

    public static VideoVSBgFragment newInstance(int type) {
        VideoVSBgFragment fragment = new VideoVSBgFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Reads type as soon as arguments are set, so it is ready before onCreateView passes it to the
     * adapter. Without a "type" key it stays 0.
     */
    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("type")) {
                type = args.getInt("type");
            }
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Adds only a top offset of twice the spacing: if dip_10 resolves to 30 px, each item gets 60
     * px above it and no side gaps.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            outRect.top = spacing * 2;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.om_fragment_background, container, false);
        bindViews(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("BackgroundRightFragment", "onAttach");
    }

    /**
     * Runs after onCreateView, so the adapter exists and receives the reloaded list.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBackgrounds();
    }

    /**
     * Needs bindViews to have run first, since it uses recyclerView. It also creates the adapter
     * that loadBackgrounds fills.
     */
    public void setupRecycler() {
        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.dip_10);

        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Lets the recycler skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        adapter = new VideoBgAdapter(getActivity());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItemType(type);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the list reference, not its contents. The null check covers calls made before the
     * view and adapter exist, when the list is only stored.
     */
    public void loadBackgrounds() {
        backgrounds = Constants.getVideoGSBackgroundList();

        if (adapter != null) {
            adapter.setItems(backgrounds);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
