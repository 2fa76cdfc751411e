/*
 * Shows the sticker ("prop") list in a three-column vertical grid. The list is loaded again from
 * VideoStickerDraftModel.getVSProp on every resume. A tap on a sticker or on the none entry goes
 * to the host activity through VideoStudioCallback, so the host must implement it. The adapter's
 * selection is then reset to -1 and the grid is redrawn. The views must exist before setupRecycler
 * runs, so onCreateView calls initViews first.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoVSPropFragment extends Fragment {
    RecyclerView recyclerView;
    TextView emptyView;
    private GridLayoutManager layoutManager;
    private VideoPropAdapter adapter;
    private int propType;
    /**
     * Replaced with a new list on every load, not refilled in place.
     */
    public List<VideoStickerDraftModel> propList = new ArrayList<>();

    /**
     * Gives every item a top offset of twice the given spacing and no side or bottom offset.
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

    private VideoPropAdapter.PropItemListener propListener = new VideoPropAdapter.PropItemListener() {
        @Override
        public void onItemClick(View root, int position, VideoStickerDraftModel data) {
            VideoStudioCallback callback = (VideoStudioCallback) getActivity();
            callback.onStickerSelected(data);
            // After either callback, the selection is reset to -1 and the whole grid is rebound.
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onNoneClick() {
            VideoStudioCallback callback = (VideoStudioCallback) getActivity();
            callback.onStickerCleared();
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    };

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.rlv_backgroud);
        emptyView = root.findViewById(R.id.tv_no_data_view);
        // The cast requires the RecyclerView's parent in the layout to be a FrameLayout. It sets a
        // 10dp margin on all four sides.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        int margin = ScreenUtils.dpToPx(getContext(), 10.0F);
        layoutParams.setMargins(margin, margin, margin, margin);
        recyclerView.setLayoutParams(layoutParams);
    }

    public static VideoVSPropFragment newInstance(int type) {
        VideoVSPropFragment fragment = new VideoVSPropFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // Stores the type when the Bundle is attached; setupRecycler later passes it to the
        // adapter.
        if (args != null && args.containsKey("type")) {
            propType = args.getInt("type");
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.om_fragment_background, container, false);
        initViews(root);
        setupRecycler();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("BackgroundRightFragment", "onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refreshed each time the fragment comes back.
        loadProps();
    }

    public void setupRecycler() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.dip_10);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        // propType must already be set at this point, which the argument override ensures before
        // onCreateView.
        adapter = new VideoPropAdapter(getActivity(), propType);
        adapter.setOnItemClickListener(propListener);
        recyclerView.setAdapter(adapter);
    }


    public void loadProps() {
        propList = VideoStickerDraftModel.getVSProp();
        // The adapter exists only after setupRecycler has run in onCreateView; until then the list
        // is stored but not shown.
        if (adapter != null) {
            adapter.setItems(propList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
