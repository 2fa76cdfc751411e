/*
 * Lists green-screen backgrounds, with position 0 acting as a custom slot that shows either an add
 * icon or a custom image. Selection is held in two places: selectedPosition for rebinding, and
 * selectedHolder so a tap can clear the old highlight directly without a full refresh. A tap on
 * any row unhighlights the previous holder, highlights the tapped one unless it is position 0, and
 * reports the position to the OnItemClickListener. Built-in thumbnails are loaded from the app's
 * assets.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;

import java.io.File;
import java.util.List;

public class GreenScreenBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Stays null until setBgModels is called. getItemCount and getBgModel read it directly.
     */
    private List<VideoGSBgDraftModel> bgModels;

    private OnItemClickListener itemClickListener;
    /**
     * The holder currently drawn as selected. Binding the selected position also updates it, so
     * after recycling it points at the holder that now shows that row.
     */
    private BgViewHolder selectedHolder;
    /**
     * Starts at 1, so the first built-in background is highlighted before any tap.
     */
    private int selectedPosition = 1;

    public GreenScreenBgAdapter(Context context) {
        this.context = context;
    }

    public void setBgModels(List<VideoGSBgDraftModel> models) {
        bgModels = models;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_green_screen_bg, parent, false);
        return new BgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoGSBgDraftModel model = bgModels.get(position);
        final BgViewHolder viewHolder = ((BgViewHolder) holder);
        // The listener captures the position from bind time. A tap changes only the two affected
        // holders, not the whole list.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != selectedHolder){
                    selectedHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                    selectedHolder.selectedBorder.setVisibility(View.GONE);
                }
                // Position 0 never gets the green border or text, but it still becomes
                // selectedHolder and selectedPosition and is still reported to the listener.
                if (position != 0) {
                    viewHolder.selectedBorder.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setTextColor(Color.parseColor("#55be50"));
                }
                selectedHolder = viewHolder;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
                selectedPosition = position;
            }
        });
        if(position == 0){
            // The custom slot shows its frame only once isCustomize is set. The image loads only
            // when customizeUrl is non-empty; otherwise the frame keeps whatever the thumbnail
            // view already held.
            if(model.isCustomize){
                viewHolder.bodyFrame.setVisibility(View.VISIBLE);
                viewHolder.addIcon.setVisibility(View.GONE);
                if(StringUtils.isNotEmpty(model.customizeUrl)){
                    ImageLoader.loadImage(context,model.customizeUrl,viewHolder.thumbnail);
                }
            }else{
                viewHolder.bodyFrame.setVisibility(View.GONE);
                viewHolder.addIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.nameText.setText(model.name);
            viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.selectedBorder.setVisibility(View.GONE);
        }else{
            viewHolder.bodyFrame.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);
            // The position != 0 test is always true in this branch. Rows that are not selected get
            // colour and border reset explicitly, because the holder may be recycled.
            if(position == selectedPosition && position != 0){
                selectedHolder = viewHolder;
                viewHolder.selectedBorder.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(Color.parseColor("#55be50"));
            }else{
                viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.selectedBorder.setVisibility(View.GONE);
            }
            ImageLoader.loadImage(context, "file:///android_asset" + File.separator + model.thumbnailUrl, viewHolder.thumbnail, 2);
            viewHolder.nameText.setText(model.name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public VideoGSBgDraftModel getBgModel(int position) {
        return bgModels.get(position);
    }

    @Override
    public int getItemCount() {
        return bgModels.size();
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectedBorder;
        public TextView nameText;
        public View rootView;
        public View addIcon;
        public View bodyFrame;

        public BgViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.imgv_cover);
            selectedBorder = itemView.findViewById(R.id.border_body);
            nameText = itemView.findViewById(R.id.tv_name);
            addIcon = itemView.findViewById(R.id.ll_add);
            bodyFrame = itemView.findViewById(R.id.fl_body);
        }
    }
}
