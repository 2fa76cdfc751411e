/*
 * Lists station search suggestions by name only, making each name tappable through the adapter's
 * child click listener.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;

import java.util.List;

public class StationSearchAdapter extends BaseQuickAdapter {

    private List items;

    public StationSearchAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        this.items = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be RadioStationsSearchRecommendBean.RecommendStation; any other type fails
        // the cast.
        convertStation(helper, (RadioStationsSearchRecommendBean.RecommendStation) item);
    }

    protected void convertStation(BaseViewHolder helper, RadioStationsSearchRecommendBean.RecommendStation item) {
        helper.setText(R.id.tv_name, item.name);
        helper.addOnClickListener(R.id.tv_name);
    }

}
