/*
 * Shows stations as a tappable list of logo and name, and reports a tap by its row index to an
 * IntValueListener given in the constructor. The generic create and bind calls delegate to typed
 * helpers that work on RationViewHolder.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.listener.IntValueListener;

import java.util.List;

public class RationAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference rather than copied, so it must be non-null and changes the caller makes to
     * it appear on the next refresh.
     */
    private List<RadioStationModel> stations;
    private Context context;
    private IntValueListener rationClickListener;

    public RationAdapter(Context context, List<RadioStationModel> stations, IntValueListener rationClickListener) {
        this.context = context;
        this.stations = stations;
        this.rationClickListener = rationClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateRationViewHolder(parent, viewType);
    }

    public RationViewHolder onCreateRationViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ration_dialog, parent, false);
        return new RationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RationViewHolder instances.
        onBindRationViewHolder((RationViewHolder) holder, position);
    }

    public void onBindRationViewHolder(RationViewHolder ration, final int position) {
        RadioStationModel station = stations.get(position);
        ration.nameView.setText(station.getName());
        ImageLoader.loadImage(context, station.getWebUrl(), ration.logoView);
        ration.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time rather than getAdapterPosition; the
                // listener is called without a null check, so the constructor argument must be
                // non-null.
                rationClickListener.onSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Inner rather than static, so each holder keeps a reference to its enclosing adapter.
     */
    class RationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView logoView;
        public TextView nameView;

        public RationViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_ration);
            logoView = (ImageView) itemView.findViewById(R.id.sdv_ration_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_ration_name);
        }

    }

}
