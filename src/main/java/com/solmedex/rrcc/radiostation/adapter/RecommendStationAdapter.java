/*
 * Binds recommended stations with name, logo and a follow button whose text, background and text
 * colors follow the item's is_concern flag. Taps on the button and on the station card go to the
 * adapter's child click listener.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.content.res.ColorStateList;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;

import java.util.List;

public class RecommendStationAdapter extends BaseQuickAdapter {

    List<RadioStationModel> stations;

    public RecommendStationAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        this.stations = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be RadioStationsSearchRecommendBean.RecommendStation; any other type fails
        // the cast.
        convertStation(helper, (RadioStationsSearchRecommendBean.RecommendStation) item);
    }

    protected void convertStation(BaseViewHolder helper, RadioStationsSearchRecommendBean.RecommendStation item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_num, "12个作品");
        ImageLoader.loadImage(mContext, item.logo, (ImageView) helper.getView(R.id.iv_logo),
                R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);

        Button bt = (Button) helper.getView(R.id.bt_concern);
        // Both branches set text, background and text color so a recycled button never keeps
        // another station's state.
        if (item.is_concern) {
            bt.setText("已关注");
            bt.setBackground(mContext.getResources().getDrawable(R.drawable.bg_search_rad_unfollowed_selector));
            // A ColorStateList picks the text color by the button's state, such as pressed, rather
            // than fixing one color.
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.text_color_primary_white_selector);
            bt.setTextColor(csl);
        } else {
            bt.setText("关注");
            bt.setBackground(mContext.getResources().getDrawable(R.drawable.bg_search_rad_followed_selector));
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.text_color_white_primary_selector);
            bt.setTextColor(csl);
        }
        helper.addOnClickListener(R.id.bt_concern);
        helper.addOnClickListener(R.id.cv_station);
    }

}
