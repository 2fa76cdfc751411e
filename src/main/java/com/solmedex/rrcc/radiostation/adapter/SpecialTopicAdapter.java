/*
 * Binds special-topic cards with name, a cover image and a caption built from the topic's activity
 * count.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;

import java.util.List;

public class SpecialTopicAdapter extends BaseQuickAdapter {

    public SpecialTopicAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be RadioStaionSpecialTopicListBean.SpecialTopic; any other type fails the
        // cast.
        convertTopic(helper, (RadioStaionSpecialTopicListBean.SpecialTopic) item);
    }

    protected void convertTopic(BaseViewHolder helper, RadioStaionSpecialTopicListBean.SpecialTopic item) {
        // The count is concatenated into the caption, e.g. activity_num 3 gives "共有3个活动".
        helper.setText(R.id.tv_author, "共有" + item.activity_num + "个活动");
        helper.setText(R.id.tv_name, item.subject_name);
        ImageLoader.loadImage(mContext, item.activity_cover, (ImageView) helper.getView(R.id.iv_photo),
                R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);
    }

}
