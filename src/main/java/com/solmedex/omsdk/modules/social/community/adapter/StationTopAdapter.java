/*
 * Fills a list of circle entries with name and icon, but the final position always becomes a "管理"
 * management entry. Taps on each item's container go to the adapter's child-click listener.
 */
package com.solmedex.omsdk.modules.social.community.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;

import java.util.List;

public class StationTopAdapter extends BaseQuickAdapter<CircleBasicInfoBean, BaseViewHolder> {
    /**
     * This is the same list passed to the base adapter, and it is kept here so the last index can
     * be found.
     */
    List<CircleBasicInfoBean> circles;

    public StationTopAdapter(int layoutRes, List<CircleBasicInfoBean> circles) {
        super(layoutRes, circles);
        this.circles = circles;
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleBasicInfoBean item) {

        convertCircleItem(helper, item);

    }

    protected void convertCircleItem(BaseViewHolder helper, CircleBasicInfoBean item) {

        // 最后一项为"管理"入口
        if (helper.getAdapterPosition() == circles.size() - 1) {
            helper.setText(R.id.tv_name, "管理");
            ImageLoader.loadImage(mContext, "", ((ImageView) helper.getView(R.id.iv_icon)), R.mipmap.ic_more_rectangle, R.mipmap.ic_more_rectangle, 5);
        } else {
            helper.setText(R.id.tv_name, item.circle_name);
            ImageLoader.loadImage(mContext, item.circle_icon, ((ImageView) helper.getView(R.id.iv_icon)), R.mipmap.om_ic_default_square, R.mipmap.om_ic_default_square, 5);

        }
        helper.addOnClickListener(R.id.ll_item_station_top);

    }
}
