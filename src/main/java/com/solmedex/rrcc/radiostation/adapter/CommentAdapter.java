/*
 * Binds comment rows with author, text, formatted time and avatar, and shows the delete control
 * only on comments written by the signed-in user. Login state and the current user id come from
 * the StationWorksPlayer given to setUserProvider, which must be set before the first row binds
 * because convert calls it without a null check. Clicks on the delete control and the row body are
 * routed to the adapter's child click listener.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private StationWorksPlayer userProvider;

    public void setUserProvider(StationWorksPlayer userProvider) {
        this.userProvider = userProvider;
    }

    public CommentAdapter(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object i) {
        StationWorkCommBean.Comment item = (StationWorkCommBean.Comment) i;
        helper.setText(R.id.tv_author, item.comment_user_id_user_name);
        helper.setText(R.id.tv_content, item.comment_content);
        helper.setText(R.id.tv_time, DateTimeUtils.formatTime(item.comment_date));

        // 只有评论者本人才显示删除按钮
        if (userProvider.isLoggedIn()) {
            String curUser = item.comment_user_id;
            // tv_del is shown only when isLoggedIn() is true, comment_user_id is non-empty, and it
            // equals getUserId() ignoring case. A null from getUserId() compares as not equal.
            if (TextUtils.isEmpty(curUser)) {
                helper.setVisible(R.id.tv_del, false);
            } else {
                String u = userProvider.getUserId();
                if (curUser.equalsIgnoreCase(u)) {
                    helper.setVisible(R.id.tv_del, true);
                } else {
                    helper.setVisible(R.id.tv_del, false);
                }
            }
        } else {
            // Visibility is set in every branch because a recycled row may still show the button
            // from the comment it displayed before.
            helper.setVisible(R.id.tv_del, false);
        }

        ImageLoader.loadImage(helper.itemView.getContext(), item.comment_user_id_full_head_url, (ImageView) helper.getView(R.id.iv_user_logo),
                R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);

        helper.addOnClickListener(R.id.tv_del);
        // The row body is registered as a clickable child too, so taps anywhere on the comment
        // reach the same child click listener as the delete control.
        helper.addOnClickListener(R.id.ll_body);
    }

}
