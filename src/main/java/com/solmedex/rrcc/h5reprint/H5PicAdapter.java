/*
 * Binds a list of image URL strings to a list of pictures. Each item loads its URL into riv_pic,
 * with the default rectangle as both placeholder and error image, and registers riv_pic for child
 * clicks so the host screen can react to taps.
 */
package com.solmedex.rrcc.h5reprint;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.rrcc.R;

import java.util.List;

public class H5PicAdapter extends BaseQuickAdapter {
    public H5PicAdapter(int layoutResId, @Nullable List list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items are cast to String, so the backing list must hold only URL strings.
        bindImage(helper, (String) item);
    }

    protected void bindImage(BaseViewHolder helper, String imageUrl) {
        ImageLoader.loadImage(mContext, imageUrl, (ImageView) helper.getView(R.id.riv_pic), R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
        helper.addOnClickListener(R.id.riv_pic);
    }
}
