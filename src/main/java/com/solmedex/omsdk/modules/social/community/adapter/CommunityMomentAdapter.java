/*
 * Binds each circle moment to a card: author header, time, like and view counts, foldable text,
 * and either a photo grid or a video thumbnail chosen by post_type. convert passes every item to
 * convertMoment, which resets parts of the recycled row before filling them. Taps leave the
 * adapter either as child clicks or as EventBus posts of ItemWrapper objects that carry the
 * moment. setListType stores a value that is read at bind time and again inside the click
 * handlers, so a change affects rows bound later and clicks made later.
 */
package com.solmedex.omsdk.modules.social.community.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.MediaUrlsBean;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区动态适配器
 * <p>
 * 用"post_type"判断动态是图片还是视频
 * 1：图片  2：视频
 */
public class CommunityMomentAdapter extends BaseQuickAdapter<CircleMoment, BaseViewHolder> {
    private List<CircleMoment> moments;
    /**
     * A value of 2 replaces the time text with month and year and fills tv_day. Any other value
     * instead decides whether the more button shows. The value is also the tag on every 123
     * wrapper.
     */
    private int listType;

    @Override
    protected void convert(BaseViewHolder helper, CircleMoment item) {
        convertMoment(helper, item);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public CommunityMomentAdapter(int layoutResId, @Nullable List<CircleMoment> data) {
        super(layoutResId, data);
        this.moments = data;
    }

    protected void convertMoment(BaseViewHolder helper, final CircleMoment moment) {

        // Common
        ImageLoader.loadImage(mContext, moment.getHead_url(), ((ImageView) helper.getView(R.id.iv_photo)), R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        helper.setText(R.id.tv_name, moment.getUser_name());
        helper.setText(R.id.tv_time, DateTimeUtils.formatTime(moment.getCreate_date()));

        helper.setText(R.id.tv_love, moment.getUp_num() + "");
        helper.setText(R.id.tv_scan, moment.getView_num() + "");

        helper.addOnClickListener(R.id.ll_love);
        helper.addOnClickListener(R.id.ll_scan);
        helper.addOnClickListener(R.id.iv_more);
        TextView tvInfo = (TextView) helper.getView(R.id.tv_info);
        TextView tvExpand = (TextView) helper.getView(R.id.tv_expand);
        // Starts hidden because a recycled row may still show the button from an earlier long
        // text.
        tvExpand.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(moment.getPost_text())) {
            tvInfo.setVisibility(View.VISIBLE);
            // The cap is raised before measuring so that getLineCount counts the full text, not a
            // 5-line cap left over from a folded item.
            tvInfo.setMaxLines(500);
            tvInfo.setText(moment.getPost_text());
            // 测量文本行数，超过 5 行时折叠并显示展开按钮
            tvInfo.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(20), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The text is measured at most at the screen width less 20dp. For example, text that
            // wraps to 8 lines is cut to 5 and gets the expand button, while text of 5 lines or
            // fewer stays whole.
            if (tvInfo.getLineCount() > 5) {
                tvInfo.setMaxLines(5);
                tvExpand.setVisibility(View.VISIBLE);
            } else {
                tvExpand.setVisibility(View.GONE);
            }
        } else {
            tvInfo.setVisibility(View.GONE);

        }

        // Event
        helper.addOnClickListener(R.id.tv_expand);
        // Share posts two events in order: a 122 wrapper holding the moment, then a 123 wrapper
        // tagged with listType as it stands at click time.
        helper.getView(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkingDataConstants.onEvent(mContext, "圈子动态", "分享按钮");
                EventBus.getDefault().post(new ItemWrapper(122, moment));
                ItemWrapper wrapper = new ItemWrapper(123, moment);
                wrapper.setTag(listType);
                EventBus.getDefault().post(wrapper);
            }
        });

        // View Video
        View viewVideo = helper.getView(R.id.view_video);
        ImageView ivVideo = (ImageView) helper.getView(R.id.iv_video);

        Drawable drawable;
        // An empty up_log_id picks the plain heart, and any non-empty value picks the red one.
        if (StringUtils.isEmpty(moment.getUp_log_id())) {
            drawable = helper.itemView.getContext().getResources().getDrawable(R.mipmap.om_ic_love);
        } else {
            drawable = helper.itemView.getContext().getResources().getDrawable(R.mipmap.om_ic_love_red);
        }
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
        // minimum size or it would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) helper.getView(R.id.tv_love)).setCompoundDrawables(drawable, null, null, null);

        // When listType is not 2, the more button is hidden for the owner (is_owner 1). When it is
        // 2, tv_time is overwritten: with month "05" in the current year it shows "05月", and in
        // another year it shows "05月" followed by the year and "年".
        if (listType != 2) {
            helper.setGone(R.id.iv_more, moment.getIs_owner() == 1);
        } else {
            helper.setText(R.id.tv_day, DateTimeUtils.getDD(moment.getCreate_date()));
            String mm = DateTimeUtils.getMM(moment.getCreate_date());
            String yy = DateTimeUtils.getYY(moment.getCreate_date());
            if (DateTimeUtils.isThisYear(moment.getCreate_date())) {
                helper.setText(R.id.tv_time, mm + "月");
            } else {
                helper.setText(R.id.tv_time, mm + "月" + yy + "年");
            }
        }

        {
            RecyclerView rvPhoto = (RecyclerView) helper.getView(R.id.rv_photo);
            // Both media containers are hidden first, so a recycled row never keeps the previous
            // moment's media. Only the branch for post_type 1 or 2 shows one again.
            rvPhoto.setVisibility(View.GONE);
            viewVideo.setVisibility(View.GONE);
            List<String> photoUrls = new ArrayList<>();
            if (moment.getPost_type() == 1) {
                rvPhoto.setVisibility(View.VISIBLE);
                int spanCount;
                // Exactly four attachments form a 2x2 grid. Any other count, such as 1 or 9, uses
                // three columns. The count comes from post_att, while the grid shows
                // post_att_thum.
                if (moment.getPost_att().size() == 4) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, spanCount);
                rvPhoto.setLayoutManager(layoutManager);
                // A new PhotoAdapter is built on every bind and fed the thumbnail list.
                PhotoAdapter ada = new PhotoAdapter(R.layout.item_community_photo, moment.getPost_att_thum());
                rvPhoto.setAdapter(ada);
                ada.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // A photo tap posts a 118 wrapper with type 1, the tapped position and the
                        // full post_att list. It then posts the same tagged 123 wrapper that share
                        // posts.
                        MediaUrlsBean mediaUrlsBean = new MediaUrlsBean(1, position, moment.getPost_att());
                        EventBus.getDefault().post(new ItemWrapper(118, mediaUrlsBean));
                        ItemWrapper wrapper = new ItemWrapper(123, moment);
                        wrapper.setTag(listType);
                        EventBus.getDefault().post(wrapper);
                    }
                });
                if (moment.getPost_att_thum() != null && moment.getPost_att_thum().size() > 0) {
                    photoUrls.addAll(moment.getPost_att_thum());
                    // A decoration is added only when the grid has none, because the same
                    // RecyclerView is reused across binds and each added decoration would stack
                    // another divider.
                    if (rvPhoto.getItemDecorationCount() <= 0) {
                        rvPhoto.setLayoutManager(layoutManager);
                        rvPhoto.addItemDecoration(new DividerGridItemDecoration(mContext, mContext.getResources().getDrawable(R.drawable.divider_bg_3_grid_no_color)));
                    }
                }
            } else if (moment.getPost_type() == 2) {
                viewVideo.setVisibility(View.VISIBLE);
                String imgUrl = "";
                // Load Video Icon
                if (!TextUtils.isEmpty(moment.getPost_icon())) {
                    imgUrl = moment.getPost_icon();
                } else if (moment.getPost_att() != null && moment.getPost_att().size() > 0) {
                    imgUrl = moment.getPost_att().get(0);
                }
                ImageLoader.loadImage(mContext, imgUrl, ivVideo, R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
                ivVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A video tap always posts type 2 with start index 0 and then the tagged
                        // 123 wrapper.
                        MediaUrlsBean mediaUrlsBean = new MediaUrlsBean(2, 0, moment.getPost_att());
                        EventBus.getDefault().post(new ItemWrapper(118, mediaUrlsBean));
                        ItemWrapper wrapper = new ItemWrapper(123, moment);
                        wrapper.setTag(listType);
                        EventBus.getDefault().post(wrapper);
                    }
                });
            }
        }
    }


}
