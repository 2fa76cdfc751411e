/*
 * Binds a row of station shortcuts in which the final entry of the data list acts as a manage slot
 * rather than a station.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;

import java.util.List;

public class StationManageAdapter extends BaseQuickAdapter {

    List<RadioStationModel> stations;

    public StationManageAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        this.stations = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertStation(helper, (RadioStationModel) item);
    }

    protected void convertStation(BaseViewHolder helper, RadioStationModel item) {

        //最后一个是管理位
        if (helper.getAdapterPosition() == stations.size() -1) {
            helper.setText(R.id.tv_name, "管理");
            ImageView imageView = (ImageView) helper.getView(R.id.iv_icon);
            // ic_more_station is given as both placeholder and error drawable for the slot's icon.
            ImageLoader.loadImage(mContext, "", imageView,
                    R.mipmap.ic_more_station, R.mipmap.ic_more_station);

        } else {
            helper.setText(R.id.tv_name, item.getName());
            ImageView imageView = (ImageView) helper.getView(R.id.iv_icon);
            ImageLoader.loadImage(mContext, item.getWebUrl(), imageView,
                    R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        }

        // The same view is registered for stations and the manage slot, so the click listener must
        // tell them apart by position.
        helper.addOnClickListener(R.id.ll_item_station_top);
    }

}
