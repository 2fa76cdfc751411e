/*
 * Shows one sticker category as a four-column grid for the chooser. The "type" argument picks the
 * source in loadData: type 4 reads downloaded items from the prop table, type 5 takes the built-in
 * list whole, and any other type drops that list's first entry. The listener from setItemListener
 * is handed to the adapter when the view is created, and loadData runs on each resume to refresh
 * the grid.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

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
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoStickerChoseAdapter;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：贴图
 * <p>
 */
public class VideoStickerFragment extends Fragment {
    RecyclerView recyclerView;
    TextView emptyView;

    /**
     * Set by setArguments, so the category is known before onCreate and before the adapter is
     * built with it.
     */
    private int stickerType;
    private GridLayoutManager layoutManager;
    private VideoStickerChoseAdapter adapter;
    private VideoStickerChoseAdapter.StickerChoseListener itemListener;
    public List<VideoStickerDraftModel> stickers = new ArrayList<VideoStickerDraftModel>();

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_backgroud);
        emptyView = (TextView) view.findViewById(R.id.tv_no_data_view);


        // Ten dp, converted to pixels, is applied as the margin on all four sides; the cast
        // requires the list's layout params to be FrameLayout ones.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        int padding = ScreenUtils.dpToPx(getContext(), 10.0F);
        layoutParams.setMargins(padding, padding, padding, padding);
        recyclerView.setLayoutParams(layoutParams);
    }

    public void setItemListener(VideoStickerChoseAdapter.StickerChoseListener listener) {
        this.itemListener = listener;
    }

    /**
     * Stores the category under "type", which the overridden setArguments copies into stickerType.
     */
    public static VideoStickerFragment newInstance(int type) {
        VideoStickerFragment fragment = new VideoStickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // A null bundle, or one without "type", leaves stickerType at its current value, 0 by
        // default.
        if (null != args && args.containsKey("type")) {
            stickerType = args.getInt("type");
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_background, container, false);
        initViews(view);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("BackgroundRightFragment", "onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Builds a four-column grid that scrolls vertically, spaced by SpacingDecoration using the
     * dip_10 dimension in pixels.
     */
    public void setupRecyclerView() {
        int space = getResources().getDimensionPixelSize(R.dimen.dip_10);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(space));

        adapter = new VideoStickerChoseAdapter(getActivity(), stickerType);
        // Must follow setItemListener; a listener set afterwards does not reach this adapter.
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
    }

    public void loadData() {
        // Type 4 shows the empty view when nothing has been downloaded, leaving the previous list
        // in place; otherwise it rebuilds the list from the downloaded models.
        if (stickerType == 4) {
            List<PropScModel> props = LocalDataManager.getInstance().getPropDao().getModelsByCatalog("down");

            if (null == props || props.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                stickers.clear();
                for (PropScModel model : props) {
                    stickers.add(model.toVideoStickerDraftModel());
                }
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (5 == stickerType) {
            stickers = VideoStickerDraftModel.getVideoStickerDraftModel(stickerType);
        } else {
            stickers = VideoStickerDraftModel.getVideoStickerDraftModel(stickerType);
            // Types other than 4 and 5 drop the first entry of the returned list, so that list
            // must be non-empty.
            stickers.remove(0);
        }

        // Skipped while the adapter is not built yet; onResume loads the data again once it is.
        if (null != adapter) {
            adapter.setItems(stickers);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adds vertical space above each grid item: the top offset is twice the spacing, so a 10 px
     * spacing gives 20 px, and the left and right offsets stay as the base class sets them.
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
            int coloum = itemPosition % 4;

            LogUtil.d("itemPosition:" + itemPosition + ";left:" + outRect.left + ";right:" + outRect.right);
        }
    }
}
