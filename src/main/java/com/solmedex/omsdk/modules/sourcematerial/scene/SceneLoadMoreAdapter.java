/*
 * A grid adapter for downloadable material that always adds one load-more footer after its items.
 * View type 0 is a thumbnail with a download button, and type 1 is the footer. The host supplies
 * the list through setItems and sets footer visibility through setFooterVisible. The host also
 * sets a listener, and taps on an item's download button go to it. Thumbnail cells are sized in
 * the holder constructor from the screen size and down_type.
 */
package com.solmedex.omsdk.modules.sourcematerial.scene;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class SceneLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchScBean.DataListBean> items;
    private Context context;
    /**
     * Taken once at construction; the holder constructor uses its first entry to size thumbnails.
     */
    private int[] screenSize;
    /**
     * Starts true, so the footer's spinner shows until the host turns it off.
     */
    private boolean footerVisible = true;
    private String downType;

    public SceneLoadMoreAdapter(Context context, String downType) {
        this.context = context;
        this.downType = downType;
        // The context is cast to Activity, so this adapter must be built with an Activity.
        screenSize = ScreenUtils.getScreenSize((Activity) context);
    }

    /**
     * Keeps the caller's list reference and redraws every row, footer included.
     */
    public void setItems(List<SearchScBean.DataListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds an item cell; any other type builds the footer, as getItemViewType only
        // returns 0 or 1.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_scene_down, parent, false);
            return new SceneItemHolder(itemView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_footer_view_load_more, parent, false);
            return new SceneFooterHolder(footerView);
        }
    }

    private SceneLoadMoreListener listener;

    public interface SceneLoadMoreListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setListener(SceneLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SceneFooterHolder) {
            SceneFooterHolder footer = (SceneFooterHolder) holder;
            // When hidden, the footer's padding is also zeroed along with GONE, so the row takes
            // no space.
            if (footerVisible) {
                footer.itemView.setVisibility(View.VISIBLE);
                footer.progressBar.setVisibility(View.VISIBLE);
                footer.loadingText.setVisibility(View.VISIBLE);
            } else {
                footer.itemView.setPadding(0, 0, 0, 0);
                footer.itemView.setVisibility(View.GONE);
            }
        } else {
            final SceneItemHolder itemHolder = (SceneItemHolder) holder;
            // Data is bound only when the list has entries; the click wiring below runs either
            // way.
            if (items != null && items.size() != 0) {
                final SearchScBean.DataListBean bean = items.get(position);

                if (bean.thumbnail_path.endsWith(".gif")) {
                    ImageLoader.loadImage(context,bean.thumbnail_path,itemHolder.thumbnail);
                } else {
                    ImageLoader.loadImage(context,bean.thumbnail_path,itemHolder.thumbnail);
                }
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("sc_id", bean.id);
            }
            if (listener != null) {
                itemHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0: no network connection
                        if (NetworkUtils.getNetworkType(context) == 0){
                            ToastUtils.showShortToast(context,"连接失败，请连接对应网络");
                            return;
                        }
                        // The position is read at click time from the holder rather than captured
                        // during bind, so it reflects the row's current place in the layout.
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(itemHolder.downloadButton, position);
                    }
                });
                itemHolder.downloadButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(itemHolder.downloadButton, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra count is the footer. A null list gives 0 rows and no footer; an empty list
        // gives 1 row, the footer alone; 5 items give 6 rows.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 5 items the count is 6, so position 5 is
        // type 1 and positions 0 to 4 are type 0.
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    /**
     * This setter does not notify, so the host must refresh the adapter for the footer to change.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    class SceneItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView downloadButton;

        public SceneItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.sdv_scene);
            downloadButton = (ImageView) itemView.findViewById(R.id.ibtn_down);
            // For SFL001, a screenSize[0] of 1920 gives a width of (1920-65)/2 = 927 and a height
            // of 1855*9/32 = 521, about 16:9.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            if (downType.equalsIgnoreCase("SFL001")) {
                params.width = (screenSize[0] - 65) / 2;
                params.height = (screenSize[0] - 65) * 9 / 32;
                params.setMargins(0, 0, 0, 0);
                thumbnail.setLayoutParams(params);

            } else {
                // Other types get only a width, for example (1920-80)/3 = 613, and keep the
                // layout's height, with 10dp padding on every side.
                params.width = (screenSize[0] - 80) / 3;
                params.setMargins(0, 0, 0, 0);
                int padding = ScreenUtils.dpToPx(context,10.0F);
                thumbnail.setLayoutParams(params);
                thumbnail.setPadding(padding,padding,padding,padding);
            }
            thumbnail.setLayoutParams(params);
        }
    }

    class SceneFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;

        public SceneFooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            loadingText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
