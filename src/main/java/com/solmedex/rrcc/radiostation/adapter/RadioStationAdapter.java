/*
 * Shows the user's radio stations in a RecyclerView, each row with name, a type label, a logo and
 * a cancel-follow control. The adapter keeps its own list, which setStations replaces wholesale,
 * and hands the row-level click and long-click listeners to each StationViewHolder on every bind,
 * while the cancel control reports to OnStationClickListener. Each listener is optional; when one
 * is null its gesture reports nothing.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.rrcc.R;

import java.util.ArrayList;
import java.util.List;

public class RadioStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and never reassigned; callers' lists are copied into it, so later
     * changes to those lists are not seen until setStations runs again.
     */
    private List<RadioStationModel> stations = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private View.OnLongClickListener longClickListener;
    private OnStationClickListener stationClickListener;

    private Context context;

    public RadioStationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Indexes the internal list directly, so position must lie in 0..getItemCount()-1.
     */
    public RadioStationModel getStation(int position) {
        return stations.get(position);
    }

    public void setStations(List<RadioStationModel> list) {
        // Clearing before adding makes the passed list replace, not extend, the current rows; the
        // argument must be non-null.
        stations.clear();
        stations.addAll(list);
        notifyDataSetChanged();
    }

    public List<RadioStationModel> getStations() {
        // Returns the live internal list, so edits made through it change the adapter's data
        // without notifying the RecyclerView.
        return stations;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setStationClickListener(OnStationClickListener stationClickListener) {
        this.stationClickListener = stationClickListener;
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_my_radio_station, parent, false);
        return new StationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StationViewHolder stationViewHolder = (StationViewHolder) holder;
        final RadioStationModel stationModel = stations.get(position);
        stationViewHolder.nameView.setText(stationModel.getName());

        String type = stationModel.getType();
        // Type codes 0 to 4 map to fixed labels; any other value, including null, falls to the
        // other label because equalsIgnoreCase on the literal returns false for null.
        if ("0".equalsIgnoreCase(type)) {
            stationViewHolder.typeView.setText(R.string.app_name);
        } else if ("1".equalsIgnoreCase(type)) {
            stationViewHolder.typeView.setText(R.string.micro_class);
        } else if ("2".equalsIgnoreCase(type)) {
            stationViewHolder.typeView.setText(R.string.race);
        } else if ("3".equalsIgnoreCase(type)) {
            stationViewHolder.typeView.setText(R.string.activity_platform);
        } else if ("4".equalsIgnoreCase(type)) {
            stationViewHolder.typeView.setText(R.string.second_course);
        } else {
            stationViewHolder.typeView.setText(R.string.other);
        }

        loadStationImage(stationViewHolder.iconView, stationModel);
        // Listeners are pushed into the holder on each bind, so a listener set later reaches a row
        // only when that row is bound again.
        stationViewHolder.setItemClickListener(itemClickListener);
        stationViewHolder.setLongClickListener(longClickListener);

        stationViewHolder.cancelFocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stationClickListener != null) {
                    // getAdapterPosition is read at click time, so the index follows moves since
                    // binding, while the model is the one captured at bind.
                    stationClickListener.onStationClick(holder.getAdapterPosition(), stationModel);
                }
            }
        });
    }

    private void loadStationImage(ImageView imageView, RadioStationModel station) {
        ImageLoader.loadImage(context, station.getWebUrl(), imageView);
    }

    /**
     * Static, so it holds no reference to the adapter; it receives its click listeners through
     * setters on each bind.
     */
    static class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView nameView;
        private ImageView iconView;
        private TextView typeView;
        public TextView cancelFocusView;

        private OnItemClickListener itemClickListener;
        private View.OnLongClickListener longClickListener;

        public StationViewHolder(View view) {
            super(view);
            // The holder itself handles tap and long press on the whole row and forwards them to
            // whichever listeners were last set.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            nameView = (TextView) view.findViewById(R.id.tv_title);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            typeView = (TextView) view.findViewById(R.id.tv_type);
            cancelFocusView = (TextView) view.findViewById(R.id.tv_cancel_focus);
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                // The row position is stored in the view's tag because View.OnLongClickListener
                // receives only the view, so the listener can recover the position from the tag.
                v.setTag(getAdapterPosition());
                longClickListener.onLongClick(v);
            }
            // Always true, so the long press is consumed and no click follows it, whether or not a
            // listener is set.
            return true;
        }

    }

    public interface OnStationClickListener {
        void onStationClick(int position, RadioStationModel station);
    }

}
