/*
 * Shows photo URLs as square image cells, each a third of the screen width less a margin, and
 * convert passes each URL to convertPhoto.
 */
package com.solmedex.omsdk.modules.social.community.adapter;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;

import java.util.List;

public class PhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private List<String> photoUrls;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertPhoto(helper, item);
    }

    public PhotoAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        this.photoUrls = data;
    }

    protected void convertPhoto(BaseViewHolder helper, String item) {
        // Width is the screen width minus 26dp. For example, on a 1080px screen where 26dp is
        // 78px, 1002px remains and each cell is 334px square.
        int width = mContext.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(26);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_photo);
        imageView.setLayoutParams(new ConstraintLayout.LayoutParams(width / 3, width / 3));
        // A fixed size suffix is added to every URL before loading, and the same square drawable
        // fills both fallback slots.
        ImageLoader.loadImage(mContext, item + "@300w_300h.jpg", imageView, R.mipmap.om_ic_default_square, R.mipmap.om_ic_default_square);
    }

}
