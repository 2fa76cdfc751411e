/*
 * Binds each circle to a row that shows its name, circle number, member count and rounded icon,
 * and adds an exit button. The adapter calls convert for every bound item, and convert hands the
 * row to convertCircle.
 */
package com.solmedex.omsdk.modules.social.community.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;

import java.util.List;

public class CircleManageAdapter extends BaseQuickAdapter<CircleBasicInfoBean, BaseViewHolder> {
    private List<CircleBasicInfoBean> circles;

    @Override
    protected void convert(BaseViewHolder helper, CircleBasicInfoBean item) {
        convertCircle(helper, item);
    }

    public CircleManageAdapter(int layoutResId, @Nullable List<CircleBasicInfoBean> data) {
        super(layoutResId, data);
        this.circles = data;
    }

    protected void convertCircle(BaseViewHolder helper, CircleBasicInfoBean item) {
        helper.setText(R.id.tv_name, item.circle_name);
        // Both values share one text view. The circle-number label and value come first, then a
        // fixed run of spaces, then the member label and count.
        helper.setText(R.id.tv_num, "圈号：" + item.circle_no + "             成员：" + item.members);

        ImageLoader.loadImage(mContext, item.circle_icon, ((ImageView) helper.getView(R.id.iv_photo)), R.mipmap.om_ic_default_square, R.mipmap.om_ic_default_square, 5);

        // Exit taps reach the adapter's child-click listener on every row. The button is hidden
        // only when is_owner is 1, so any other value, such as 0, shows it.
        helper.addOnClickListener(R.id.bt_exit);
        helper.setVisible(R.id.bt_exit, item.is_owner != 1);
    }

}
