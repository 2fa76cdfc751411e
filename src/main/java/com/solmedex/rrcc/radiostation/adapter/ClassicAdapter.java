/*
 * Lists the classic categories as selectable chips, highlighting the row whose layout position
 * equals selectedPosition and drawing all others grey.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.rrcc.R;

import java.util.List;

public class ClassicAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    public ClassicAdapter(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row, because both the previously selected row and the new one must swap
        // their colors and backgrounds.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object i) {
        // Data items must be StationWorkCommInitBean.Classic; any other type fails this cast.
        StationWorkCommInitBean.Classic item = (StationWorkCommInitBean.Classic) i;
        helper.setText(R.id.tv_content, item.classic_name);
        int position = helper.getLayoutPosition();
        // 选中状态
        if (selectedPosition == position) {
            helper.setTextColor(R.id.tv_content, Color.parseColor("#ffffff"));
            helper.setBackgroundRes(R.id.tv_content, R.drawable.shape_sw_qc_type_p);
        } else {
            // 灰色
            helper.setTextColor(R.id.tv_content, Color.parseColor("#333333"));
            helper.setBackgroundRes(R.id.tv_content, R.drawable.shape_sw_qc_type_n);
        }

        // 把item点击事件下沉到内部tv
        helper.addOnClickListener(R.id.tv_content);
    }

}
