/*
 * Renders the report screen's photo grid from a list of path strings whose last entry is treated
 * as the add tile. Each cell registers clicks on its add and delete views for the activity's
 * child-click listener. bindPhoto chooses a cell's look by comparing its adapter position with the
 * size of the shared list.
 */
package com.solmedex.rrcc.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.rrcc.R;

import java.util.List;

/**
 * 图片网格，最后一项为添加图片按钮
 */
public class PhotoGridAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private List<String> photos;

    public PhotoGridAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        // Keeps the same list the adapter displays, so size checks in bindPhoto see additions and
        // removals made by the activity.
        this.photos = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindPhoto(helper, (String) item);
    }

    protected void bindPhoto(BaseViewHolder holder, String item) {

        holder.addOnClickListener(R.id.sdv_add);
        holder.addOnClickListener(R.id.iv_del);

        // With four or more entries the last cell hides both views. For example, three photos plus
        // the tile entry gives size 4, so no add tile appears and picks are capped at three.
        if (photos.size() >= 4 && holder.getAdapterPosition() == photos.size() - 1) {
            holder.setGone(R.id.iv_del, false);
            holder.setGone(R.id.sdv_add, false);
        } else if (holder.getAdapterPosition() == photos.size() - 1) {
            // The add tile shows the ic_add_pic icon and hides its delete button.
            ImageLoader.loadImage(mContext, "", (ImageView) holder.getView(R.id.sdv_add), R.mipmap.ic_add_pic, R.mipmap.ic_add_pic);
            holder.setGone(R.id.sdv_add, true);
            holder.setGone(R.id.iv_del, false);
        } else {
            holder.setGone(R.id.iv_del, true);
            holder.setGone(R.id.sdv_add, true);
            ImageLoader.loadImage(mContext, "file:///" + item, (ImageView) holder.getView(R.id.sdv_add), R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
        }
    }

}
