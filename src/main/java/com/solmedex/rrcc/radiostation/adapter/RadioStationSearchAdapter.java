/*
 * Binds station search results with name, logo, a follow button and a type label. Whether a
 * station counts as followed is asked of the StationListPresenter passed to setFollowChecker,
 * which must be set before binding because convertStation calls it unchecked. Taps on the follow
 * button and on the row body go to the adapter's child click listener.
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
import com.solmedex.rrcc.radiostation.mvp.StationListPresenter;

import java.util.List;

public class RadioStationSearchAdapter extends BaseQuickAdapter {

    private List<RadioStationModel> models;
    private StationListPresenter followChecker;

    public void setFollowChecker(StationListPresenter followChecker) {
        this.followChecker = followChecker;
    }

    public RadioStationSearchAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        this.models = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be RadioStationModel; any other type fails the cast.
        convertStation(helper, (RadioStationModel) item);
    }

    protected void convertStation(BaseViewHolder helper, RadioStationModel item) {
        helper.setText(R.id.tv_name, item.getName());
        ImageView imageView = (ImageView) helper.getView(R.id.iv_icon);
        ImageLoader.loadImage(mContext, item.getWebUrl(), imageView,
                R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);

        // Text, background and text colors are set in both branches so a recycled row never keeps
        // the previous station's follow state.
        if (followChecker.isFollowed(item)) {
            helper.setText(R.id.tv_follow_status, R.string.has_follow);
            helper.setBackgroundRes(R.id.tv_follow_status, R.drawable.bg_search_rad_unfollowed_selector);
            ((Button) helper.getView(R.id.tv_follow_status)).setTextColor(mContext.getResources().getColorStateList(R.color.text_color_primary_white_selector));
        } else {
            helper.setBackgroundRes(R.id.tv_follow_status, R.drawable.bg_search_rad_followed_selector);
            helper.setText(R.id.tv_follow_status, R.string.follow);
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.text_color_white_primary_selector);
            ((Button) helper.getView(R.id.tv_follow_status)).setTextColor(csl);
        }


        // Same code-to-label mapping as RadioStationAdapter: 0 to 4 get fixed labels, anything
        // else including null shows the other label.
        String type = item.getType();
        if ("0".equalsIgnoreCase(type)) {
            helper.setText(R.id.tv_type, R.string.app_name);
        } else if ("1".equalsIgnoreCase(type)) {
            helper.setText(R.id.tv_type, R.string.micro_class);
        } else if ("2".equalsIgnoreCase(type)) {
            helper.setText(R.id.tv_type, R.string.race);
        } else if ("3".equalsIgnoreCase(type)) {
            helper.setText(R.id.tv_type, R.string.activity_platform);
        } else if ("4".equalsIgnoreCase(type)) {
            helper.setText(R.id.tv_type, R.string.second_course);
        } else {
            helper.setText(R.id.tv_type, R.string.other);
        }

        helper.addOnClickListener(R.id.tv_follow_status);
        helper.addOnClickListener(R.id.ll_body);
    }

}
