/*
 * Shows materials already on the device as a grid where each cell can be toggled on or off. The
 * selected models are kept in a map keyed by model id. Each bind draws a cell highlighted or plain
 * according to that map. A tap flips the cell's look and its map entry in place, then reports the
 * new selection count to the selection listener. The host can read the selection through
 * getSelectedItems. Replacing the items or calling clearSelection empties it.
 */
package com.solmedex.omsdk.modules.sourcematerial.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.ScModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

public class SceneSelectAdapter extends RecyclerView.Adapter {
    private List<ScModel> items;
    private Context context;
    private int[] screenSize;
    private String downType;

    private SceneSelectionListener selectionListener;

    public interface SceneSelectionListener {
        void onSelectionCountChanged(int count);
    }


    /**
     * Keyed by model id, so models that share an id share one selection entry.
     */
    private HashMap<String, ScModel> selectedItems;

    public SceneSelectAdapter(Context context, String downType) {
        this.context = context;
        this.downType = downType;
        screenSize = ScreenUtils.getScreenSize((Activity) context);
        selectedItems = new HashMap<>();
    }

    /**
     * Any earlier selection is dropped when new items arrive, so old ids cannot outlive their
     * list.
     */
    public void setItems(List<ScModel> items) {
        this.items = items;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The listener is not told of the new count here; only taps report counts.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map, so changes the caller makes to it show up in later binds.
     */
    public HashMap<String, ScModel> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public SceneSelectItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_scene_down, parent, false);
        SceneSelectItemHolder holder = new SceneSelectItemHolder(view);
        return holder;
    }

    public void setSelectionListener(SceneSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SceneSelectItemHolder) holder, position);
    }

    public void bindItem(final SceneSelectItemHolder holder, int position) {

        final ScModel model = items.get(position);

        // A selected cell gets the highlight background and a visible check icon. An unselected
        // one gets the plain background for its type, with the icon made invisible so the layout
        // keeps its space.
        if (selectedItems.containsKey(model.getId())) {
            holder.container.setBackgroundResource(R.drawable.om_round_white_bg_gree);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setBackgroundResource(R.mipmap.om_ic_sc_check);
        } else {
            if (downType.equalsIgnoreCase("SFL001")) {
                holder.container.setBackgroundColor(Color.parseColor("#ebebeb"));
            } else {
                holder.container.setBackgroundResource(R.drawable.om_round_white_no_bother_bg);
            }
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        LogUtil.d("==== "+FilePathManager.sMaterialPath + model.getDownloadPath());
        // The image path is the downloaded file's relative path joined to
        // FilePathManager.sMaterialPath.
        if (model.getDownloadPath().endsWith(".gif")) {
            ImageLoader.loadImage(this.context, FilePathManager.sMaterialPath + model.getDownloadPath(), holder.thumbnail);
        } else {
            ImageLoader.loadImage(this.context, FilePathManager.sMaterialPath + model.getDownloadPath(), holder.thumbnail);
        }
        // The click handler is attached only if a selection listener was set before this bind;
        // cells bound earlier stay without one.
        if (selectionListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle updates this holder's views directly instead of notifying the
                    // adapter, and then reports the count. For example, tapping two cells reports
                    // 1 and then 2, and tapping the first one again reports 1.
                    if (selectedItems.containsKey(model.getId())) {
                        if (downType.equalsIgnoreCase("SFL001")) {
                            holder.container.setBackgroundColor(Color.parseColor("#ebebeb"));
                        } else {
                            holder.container.setBackgroundResource(R.drawable.om_round_white_no_bother_bg);
                        }
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                        selectedItems.remove(model.getId());
                    } else {
                        holder.container.setBackgroundResource(R.drawable.om_round_white_bg_gree);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        holder.checkIcon.setBackgroundResource(R.mipmap.om_ic_sc_check);
                        selectedItems.put(model.getId(), model);
                    }
                    selectionListener.onSelectionCountChanged(selectedItems.size());

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // No footer row here, so a null list means 0 cells.
        return items != null ? items.size() : 0;
    }

    class SceneSelectItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public RelativeLayout container;
        public ImageView checkIcon;

        public SceneSelectItemHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_data);
            thumbnail = (ImageView) itemView.findViewById(R.id.sdv_scene);
            checkIcon = (ImageView) itemView.findViewById(R.id.ibtn_down);
            // Sizing follows SceneLoadMoreAdapter: for SFL001, a screenSize[0] of 1920 gives 927
            // by 521. Other types get (1920-80)/3 = 613 wide, the layout's height and 10dp
            // padding.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            if (downType.equalsIgnoreCase("SFL001")) {
                params.width = (screenSize[0] - 65) / 2;
                params.height = (screenSize[0] - 65) * 9 / 32;
                thumbnail.setLayoutParams(params);

            } else {
                params.width = (screenSize[0] - 80) / 3;
                int margin = ScreenUtils.dpToPx(context, 10.0F);
                thumbnail.setLayoutParams(params);
                thumbnail.setPadding(margin, margin, margin, margin);
            }
            thumbnail.setLayoutParams(params);
        }
    }
}
