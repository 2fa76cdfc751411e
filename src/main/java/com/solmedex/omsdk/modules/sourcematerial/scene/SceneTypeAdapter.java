/*
 * Shows one text row per scene type from the list given to setTypes, and passes taps and long
 * presses on a row to the OnTypeItemListener set by setListener; a null list gives no rows.
 */
package com.solmedex.omsdk.modules.sourcematerial.scene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;

import java.util.List;

public class SceneTypeAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<SearchScTypeBean.DataBean> types;
    private OnTypeItemListener listener;

    public SceneTypeAdapter(Context context){
        this.context = context;
    }

    /**
     * The list is kept by reference, and the whole list is redrawn.
     */
    public void setTypes(List<SearchScTypeBean.DataBean> types){
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public SceneTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_scene_type, parent, false);
        return new SceneTypeViewHolder(view);
    }

    public interface OnTypeItemListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setListener(OnTypeItemListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final SceneTypeViewHolder viewHolder = (SceneTypeViewHolder)holder;

        // getItemCount is 0 for a null or empty list, so binding only reaches this with a valid
        // position.
        if (types !=null && types.size()!=0){

            // 赋值
            viewHolder.nameText.setText(types.get(position).type_name);
        }

        // Listeners are set again on each bind and read the holder's layout position at click time
        // rather than the bound position, so they follow rows that have moved.
        if (listener!=null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(viewHolder.itemView, position);
                }
            });


            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    listener.onItemLongClick(viewHolder.itemView, position);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return types!=null ? types.size():0;
    }

    class SceneTypeViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText;        // 名称

        public SceneTypeViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView)itemView.findViewById(R.id.tv_name);
        }
    }
}
