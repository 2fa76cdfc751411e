/*
 * Supplies the four fixed cells of the transition picker grid, each with a cover image and a
 * label, and reports taps by adapter position to the registered listener. Positions 0 to 2 are the
 * three title templates whose index callers pass on as videoId, and position 3 is the trailer
 * cell. There is one view type and one holder class, and the holder always hides its check mark.
 */
package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;

public class TransitionVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private OnItemClickListener2 listener;
    private int selectedPosition = -1;
    private Context context;

    public TransitionVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so a single view type of 0 is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_theme_new, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.itemView.setBackgroundResource(R.drawable.om_bg_select_transition_video_item);
            // The bound position is captured as final. The listener field is read at click time
            // and null-checked, so taps before setOnItemClickListener are ignored.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            // The cell order must match the template types in TitleTransitionVideoActivity (0, 1,
            // 2) and the position-3 trailer check in SelectTransitionVideoActivity.
            switch (position){
                case 0: //涂鸦
                    ImageLoader.loadImage(context,R.mipmap.om_ic_transition_video_4,itemHolder.coverImage);
                    itemHolder.nameText.setText("涂鸦");
                    break;
                case 1: //动感
                    ImageLoader.loadImage(context,R.mipmap.om_ic_transition_video_5,itemHolder.coverImage);
                    itemHolder.nameText.setText("动感");
                    break;
                case 2: //炫彩
                    ImageLoader.loadImage(context,R.mipmap.om_ic_transition_video_6,itemHolder.coverImage);
                    itemHolder.nameText.setText("炫彩");
                    break;
                case 3: //谢幕
                    ImageLoader.loadImage(context,R.mipmap.om_ic_trailer,itemHolder.coverImage);
                    itemHolder.nameText.setText("谢幕");
                    break;
            }


        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 4, matching the four cases in onBindViewHolder.
        return 4;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public ImageView checkImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imgv_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_check);
            // The check mark is hidden in every cell, since nothing in this adapter shows a
            // selection.
            checkImage.setVisibility(View.GONE);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }
}
