/*
 * Extends OnlineMusicAdapter's rows with a use button. Each bind lets the superclass fill the row,
 * then shows tv_use only when the music DAO returns a record for the row's id, and wires the
 * button to onUseClick. The list and listener are kept here as well as passed to the superclass,
 * because this bind step needs both.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.net.beans.SearchScBean;

import java.util.List;

/**
 * The online music rows of the landscape download screen: OnlineMusicAdapter's rows, plus a use
 * button on each downloaded item that hands the row to onUseClick.
 */
public class MusicDownAdapter extends OnlineMusicAdapter {

    private List<SearchScBean.DataListBean> dataList;
    private ItemActionListener actionListener;

    public interface ItemActionListener extends OnItemDownloadListener {
        void onUseClick(View v, int position);
    }

    public MusicDownAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<SearchScBean.DataListBean> dataList) {
        this.dataList = dataList;
        super.setData(dataList);
    }

    public void setItemListener(ItemActionListener listener) {
        this.actionListener = listener;
        super.setItemListener(listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View useView = holder.itemView.findViewById(R.id.tv_use);
        // Rows without tv_use, a missing list, or a position at or past the list's size keep the
        // superclass binding unchanged.
        if (useView == null || dataList == null || position >= dataList.size()) {
            return;
        }
        boolean downloaded = LocalDataManager.getInstance().getMusicDao().querById(dataList.get(position).id) != null;
        useView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the row if it moved after binding.
                    actionListener.onUseClick(v, holder.getLayoutPosition());
                }
            }
        });
    }
}
