/*
 * Shows an ordered grid of chosen photos whose last cell is an add tile. Every other cell shows
 * its 1-based number, the photo and a delete icon. Taps reach the host through BaseQuickAdapter
 * child-click registration: the photo view on the add tile, the delete icon elsewhere.
 */
package com.solmedex.omsdk.modules.audiocourse.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.PhotoOrderBean;

import java.util.List;

public class PhotoOrderAdapter extends BaseQuickAdapter {
    private List<PhotoOrderBean> photos;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindPhoto(holder, (PhotoOrderBean) item);
    }

    public PhotoOrderAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        // Keeps the list passed in; bindPhoto measures its size to find the add tile.
        photos = data;
    }

    protected void bindPhoto(BaseViewHolder holder, PhotoOrderBean bean) {
        // With three entries, position 2 is the add tile, and its bean is never read.
        if (holder.getAdapterPosition()==photos.size()-1){
            // In BaseQuickAdapter, setGone with false hides the view, so the add tile shows no
            // number and no delete icon.
            holder.setGone(R.id.tv_count,false);
            holder.setGone(R.id.iv_del,false);
            // An empty URL is passed, with the add-photo icon as both placeholder and error image.
            ImageLoader.loadImage(mContext, "", (ImageView) holder.getView(R.id.iv_photo),R.mipmap.om_ic_add_photo, R.mipmap.om_ic_add_photo );
            holder.addOnClickListener(R.id.iv_photo);
        }else {
            // Number shown is the 1-based position, so the first photo reads "1".
            holder.setText(R.id.tv_count,""+(holder.getAdapterPosition()+1));
            holder.setGone(R.id.iv_del,true);
            holder.setGone(R.id.tv_count,true);
            String url = bean.getPhoto().getPath();
            ImageLoader.loadImage(mContext, url, (ImageView) holder.getView(R.id.iv_photo), R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
            holder.addOnClickListener(R.id.iv_del);
        }
    }

}
