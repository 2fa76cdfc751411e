/*
 * Binds work cards with author, title, cover and author avatar, in one of two modes chosen by the
 * package-visible fixedWidth flag. In fixed-width mode the cover is sized to half the screen width
 * less padding, computed once and cached in itemWidth, and its height follows the image's reported
 * width and height when those are usable, or is left to the image loader otherwise. Without
 * fixedWidth the cover keeps its layout size and both images load with default placeholders.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;

import java.util.List;

public class WorksAdapter extends BaseQuickAdapter {

    /**
     * Read on every bind, so it has to be set before rows are bound; being package-private, code
     * in this package sets it directly.
     */
    boolean fixedWidth = false;
    private int itemWidth = 0;
    private int itemHeight = Integer.MIN_VALUE;
    private ViewGroup.LayoutParams layoutParams;

    List<RadioStationWorksListBean.WorksInfo> works;

    public WorksAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        this.works = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertWorks(helper, (RadioStationWorksListBean.WorksInfo) item);
    }

    protected void convertWorks(BaseViewHolder helper, RadioStationWorksListBean.WorksInfo item) {
        helper.setText(R.id.tv_author, item.create_user_name);
        helper.setText(R.id.tv_name, item.res_name);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_photo);

        if (fixedWidth) {

            if (itemWidth == 0) {
                // 屏幕/2 -- padding
                int i = mContext.getResources().getDisplayMetrics().widthPixels;
                // Worked example: with widthPixels 1080 and dpToPx(34) returning 102, 978 remains
                // and itemWidth becomes 489.
                int px34 = ScreenUtils.dpToPx(17 * 2);
                int j = i - px34;
                itemWidth = j / 2;
                // 拿到容器图，然后设置容器宽，高为自适应
                itemHeight = Integer.MIN_VALUE;
            }
            // Each row sizes its own image view's params, so one row's height leaves the others.
            layoutParams = imageView.getLayoutParams();
            layoutParams.width = itemWidth;

            ImageLoader.loadImage(mContext, item.user_head, (ImageView) helper.getView(R.id.iv_photo_user),
                    R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);

            // Falls back when either dimension is missing, is the literal text "null", or both are
            // "4"; only in this case is the height left for the image loader to work out.
            if (null == item.res_img_width || null == item.res_img_height
                    || "null".equals(item.res_img_width) || "null".equals(item.res_img_height)
                    || ("4".equals(item.res_img_width) && "4".equals(item.res_img_height))) {
                // 宽高都为4 | null 需要自适应图高度，裁边，其它直接放置在图中
                layoutParams.height = itemHeight;
                imageView.setLayoutParams(layoutParams);

                // itemHeight is Integer.MIN_VALUE here, the value Glide uses for
                // Target.SIZE_ORIGINAL, so override constrains only the width.
                RequestOptions requestOptions = new RequestOptions().centerCrop().override(itemWidth, itemHeight)
                        .placeholder(R.mipmap.ic_default_rectangle)
                        .error(R.mipmap.ic_default_rectangle);

                ImageLoader.loadImage(mContext, item.res_img, imageView, requestOptions);
            } else {
                // Both strings must parse as integers here, or parseInt throws
                // NumberFormatException.
                int height = Integer.parseInt(item.res_img_height);
                int width = Integer.parseInt(item.res_img_width);
                // 根据比来设置高度
                float ratio = itemWidth / (float) width;
                // Height scales by the same factor as the width, e.g. itemWidth 489 for an 800x600
                // image gives ratio 0.61125 and h = 366 after truncation.
                int h = (int) (height * ratio);
                layoutParams.height = h;
                imageView.setLayoutParams(layoutParams);

                ImageLoader.loadImage(mContext, item.res_img, imageView,
                        R.mipmap.ic_default_rectangle, R.mipmap.ic_default_rectangle);
            }
        } else {
            ImageLoader.loadImage(mContext, item.res_img, (ImageView) helper.getView(R.id.iv_photo),
                    R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
            ImageLoader.loadImage(mContext, item.user_head, (ImageView) helper.getView(R.id.iv_photo_user),
                    R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
        }

        Log.e("StationWorksAdapter", item.res_name + "========itemWidth:" + itemWidth + ";itemHeight:" + itemHeight);

    }

}
