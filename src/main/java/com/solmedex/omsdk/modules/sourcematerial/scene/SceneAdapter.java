/*
 * Shows a list of downloadable scenes followed by one load-more footer row in a RecyclerView.
 * setData replaces the list and refreshes it. getItemCount adds one row for the footer, and
 * getItemViewType marks the last row as type 1. onCreateViewHolder and onBindViewHolder use that
 * type to build and fill either a SceneViewHolder or a FooterViewHolder. For types other than
 * SFL001, each bound row looks up the scene in the local prop database and sets the download icon
 * to download, update or done. Taps go to the OnSceneItemListener set by setListener, and
 * setShowFooter and setShowUseTag take effect only when rows are next bound.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @info: 场景的适配器类
 */

public class SceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;            // 上下文
    private List<SearchScBean.DataListBean> dataList;                  // 场景列表
    private OnSceneItemListener listener;
    private String type;
    private RequestOptions options;                   // Glide的配置
    /**
     * Filled once in the constructor; only the first element is read, to size thumbnails in
     * SceneViewHolder.
     */
    private int[] screenSize;
    private boolean showFooter = true;
    private boolean showUseTag = false;

    /**
     * The context must be an Activity, because it is cast to Activity to read the screen size; any
     * other Context throws ClassCastException here. One RequestOptions instance is built here and
     * reused for every non-GIF image load.
     */
    public SceneAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
        this.screenSize = ScreenUtils.getScreenSize((Activity) context);
        this.options = new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Only read in onBindViewHolder, so rows already on screen change only after a later
     * notifyDataSetChanged or setData.
     */
    public void setShowUseTag(boolean showUseTag){
        this.showUseTag = showUseTag;
    }

    /**
     * @aciton 设置数据
     * @param datas 数据
     */
    public void setData(List<SearchScBean.DataListBean> datas) {
        // The caller's list is kept by reference, so later changes to it show up at the next bind.
        this.dataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every row except the last; any other value builds the
        // footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_scene_down, parent, false);
            return new SceneViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_footer_view_load_more, parent, false);
            return new FooterViewHolder(view);
        }
    }

    /**
     * Each callback gets the row's root view and its layout position, read at click time; footer
     * rows never call it.
     */
    public interface OnSceneItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onUseClick(View view, int position);
    }

    /**
     * @param listener 设置监听
     */
    public void setListener(OnSceneItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The footer is either fully shown with its progress bar and text, or collapsed with zero
        // padding and GONE so it takes no space.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            if (showFooter) {
                footer.itemView.setVisibility(View.VISIBLE);
                footer.progressBar.setVisibility(View.VISIBLE);
                footer.loadText.setVisibility(View.VISIBLE);
            } else {
                footer.itemView.setPadding(0, 0, 0, 0);
                footer.itemView.setVisibility(View.GONE);
            }
        } else {

            final SceneViewHolder viewHolder = (SceneViewHolder) holder;

            // With an empty list getItemCount is 1, so only the footer row exists and this branch
            // is not normally reached for scenes.
            if (dataList != null && dataList.size() != 0) {
                SearchScBean.DataListBean item = dataList.get(position);

                // 判断是否gif类型
                if (item.thumbnail_path.endsWith(".gif")){
                    ImageLoader.loadImage(context, item.thumbnail_path, viewHolder.thumbnail);
                }else {
                    ImageLoader.loadImage(context, item.thumbnail_path, viewHolder.thumbnail, options);
                }


                // 构建参数
                HashMap<String, String> bgParam = new HashMap<>();
                bgParam.put("sc_id", item.id);

                // Holders are recycled, so the enabled state and the use button are reset before
                // the checks below may change them; otherwise a reused row could keep a disabled
                // button or a leftover use button.
                viewHolder.downloadButton.setEnabled(true);
                viewHolder.useButton.setVisibility(View.GONE);

                // For SFL001 the local lookup is skipped and this method does not set the download
                // icon.
                if (!type.equalsIgnoreCase("SFL001")) {
                    // 去查询本地是否存在
                    PropScModel propScModel = LocalDataManager.getInstance().getPropDao().querById(item.id);

                    // 根据情况控制显示
                    if (propScModel == null) {
                        // 如果本地不存在，则显示下载
                        ImageLoader.loadImage(context, R.mipmap.om_ic_sc_down, viewHolder.downloadButton, options);
                    } else {
                        // Both strings are parsed as longs, so a non-numeric value throws
                        // NumberFormatException. Example: local version 100 and create_time 200
                        // give 100 < 200, so the update icon is shown; an equal or newer local
                        // value shows the done icon.
                        if (Long.valueOf(propScModel.getmVersion()) < Long.valueOf(item.create_time)) {
                            // 如果本地版本低于服务器版本，则显示更新
                            ImageLoader.loadImage(context, R.mipmap.om_ic_sc_updata, viewHolder.downloadButton, options);
                        } else {
                            // 显示已下载
                            ImageLoader.loadImage(context, R.mipmap.om_ic_sc_down_ok, viewHolder.downloadButton, options);
                            // A downloaded row's button is disabled, and the use button appears
                            // only when showUseTag is set.
                            viewHolder.downloadButton.setEnabled(false);
                            if (showUseTag)
                            viewHolder.useButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // 先绑定点击事件
            if (listener != null) {

                // Listeners are set again on every bind, replacing those from an earlier bind of
                // the same recycled holder.
                viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When NetworkUtils reports a network type of 0, only the toast is shown
                        // and onItemClick is not called.
                        if (NetworkUtils.getNetworkType(context) == 0) {
                            ToastUtils.showShortToast(context, "连接失败，请连接对应网络");
                            return;
                        }
                        // Reads the holder's current layout position instead of the bound
                        // position, so the index stays correct if rows moved after binding.
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(viewHolder.rootView, position);
                    }
                });

                viewHolder.downloadButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(viewHolder.rootView, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                viewHolder.useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onUseClick(viewHolder.rootView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, and a null list gives 0 rows with no footer. Example: 6
        // scenes give 7 rows, with positions 0 to 5 for scenes and 6 for the footer.
        return dataList != null ? dataList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, type 1; with 7 rows, position 6 returns 1 and positions
        // 0 to 5 return 0.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    class SceneViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;             // 缩略图
        public View rootView;
        public ImageView downloadButton;        // 下载按钮
        public TextView useButton;              // 使用按钮

        public SceneViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.thumbnail = (ImageView) rootView.findViewById(R.id.sdv_scene);
            this.downloadButton = (ImageView) rootView.findViewById(R.id.ibtn_down);
            this.useButton = (TextView) rootView.findViewById(R.id.tv_use);

            // The cast requires the thumbnail's parent in om_item_scene_down to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();

            // For SFL001 the thumbnail gets a fixed 16:9 size: width is a quarter of screenSize[0]
            // minus 65, and height is that width times 9/16, written as 9/64 of the same base.
            // Example: with 1080, width is 1015 / 4 = 253 and height is 9135 / 64 = 142 after
            // integer division.
            if (SceneAdapter.this.type.equalsIgnoreCase("SFL001")){
                // 指定预览图尺寸
                params.width = (screenSize[0] - 65) / 4;
                params.height = (screenSize[0] - 65) * 9 / 64;
                params.setMargins(0, 0, 0, 0);
                thumbnail.setLayoutParams(params);


            }else {
                // 指定封面尺寸
                params.width = (screenSize[0]-80)/5;
                params.setMargins(0, 0, 0, 0);

                // Other types set only the width, a fifth of screenSize[0] minus 80 (for example
                // (1080 - 80) / 5 = 200), and keep the layout's height. They also pad the image by
                // 10 dp, converted to pixels, on every side.
                int padding = ScreenUtils.dpToPx(context, 10.0F);
                thumbnail.setPadding(padding, padding, padding, padding);
                thumbnail.setLayoutParams(params);
            }

            thumbnail.setLayoutParams(params);


        }
    }


    /**
     * Its views are looked up once here; onBindViewHolder shows or hides them according to the
     * showFooter flag.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            loadText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Like setShowUseTag, this only changes rows bound after the call.
     */
    public void setShowFooter(boolean flag) {
        this.showFooter = flag;
    }
}
