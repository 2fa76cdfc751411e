package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists voice-over clips as tiles that show each clip's duration. Taps, edits and confirmed
 * deletions go to a VoiceOverListener. Only the selected tile shows the edit and delete buttons,
 * and a tap on the tile's text either reports a click or, on the selected tile, an edit. The
 * adapter does not change the selection on a tap; callers set it through setSelectedPosition.
 * Deleting a tile removes the model from the shared list, deletes its audio file on a background
 * thread, and clears the selection.
 */
public class VideoVoiceOverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoVoiceOverDraftModel> items = new ArrayList<>();
    /**
     * The selection starts at index 1. getSelectedItem returns null until that index exists.
     */
    private int selectedPosition = 1;
    private Context context;
    VoiceOverListener listener;

    public VideoVoiceOverAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, and getItems hands back that
     * same list. A null argument becomes an empty list.
     */
    public void setItems(List<VideoVoiceOverDraftModel> items) {
        this.items = items == null ? new ArrayList<VideoVoiceOverDraftModel>() : items;
        notifyDataSetChanged();
    }
    public List<VideoVoiceOverDraftModel> getItems(){
        return this.items;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_voiceover, parent, false);
        VoiceOverViewHolder holder = new VoiceOverViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final VideoVoiceOverDraftModel model = items.get(position);
        VoiceOverViewHolder holder = (VoiceOverViewHolder) holder1;

        // The selected tile gets a green border, dark text and visible edit and delete buttons.
        // Other tiles hide both buttons, use a white rounded background at alpha 0.2 and light
        // text.
        if (position == selectedPosition) {
            holder.background.setAlpha(0f);
            holder.background.setBackgroundColor(Color.parseColor("#000000"));
            holder.subtitleText.setTextColor(Color.parseColor("#000000"));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.border.setBackgroundResource(R.drawable.om_border_corner_green);
        } else {
            holder.editButton.setVisibility(View.INVISIBLE);
            holder.background.setAlpha(0.2f);
            holder.background.setBackgroundResource(R.drawable.om_sticker_corner_white);
            holder.subtitleText.setTextColor(Color.parseColor("#ffffff"));
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.border.setBackground(null);
        }
        // start and end are strings parsed with Integer.valueOf, which throws
        // NumberFormatException for text that is not a number. For example, start "1500" and end
        // "4000" pass 2500 to the formatter.
        int start = Integer.valueOf(model.start);
        int end = Integer.valueOf(model.end);
        holder.subtitleText.setText(TimeFormatter.formatMinSecCentis(end - start));
        holder.subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on the selected tile asks for an edit; a tap on any other tile only
                    // reports the click, and the listener decides whether to select it.
                    if (position == selectedPosition){
                        listener.onItemEdit(position,items.get(position));
                    }else {
                        listener.onItemClick(position);
                    }
                    
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deletion happens only after the user confirms the dialog; cancelling does
                // nothing.
                new TipsDialog(context, "温馨提示", "确定删除该旁白吗？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // deleteItem runs first, so onItemDeleted receives the list with the item
                        // already removed.
                        deleteItem(position);
                        if (listener != null) {
                            listener.onItemDeleted(position, items);

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();


            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    public VideoVoiceOverDraftModel getSelectedItem() {
        // Returns null for any index outside the list, including -1 after a deletion.
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    public void deleteItem(int position){
      // The url is read before the item is removed, because the background thread needs it after
      // the model has left the list.
      final String url = items.get(position).url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(url);
            }
        }).start();
        // Removing the item shifts the later tiles down by one. Clearing the selection and
        // redrawing everything rebinds each click handler with its new position.
        items.remove(position);
        selectedPosition=-1;
        notifyDataSetChanged();
    }
    
    
    @Override
    public int getItemCount() {
        return items.size();
    }

    class VoiceOverViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton,editButton,background;
        FrameLayout border;
        TextView subtitleText;

        public VoiceOverViewHolder(View itemView) {
            super(itemView);
            border = (FrameLayout) itemView.findViewById(R.id.border_body);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_del);
            background=(ImageView)itemView.findViewById(R.id.iv_bg);
            editButton=(ImageView)itemView.findViewById(R.id.iv_edit);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_subtitle);
        }

    }

    public interface VoiceOverListener {
        void onItemDeleted(int position, List<VideoVoiceOverDraftModel> items);
        void onItemClick(int position);
        void onItemEdit(int position,VideoVoiceOverDraftModel model);
    }

    public void setListener(VoiceOverListener listener) {
        this.listener = listener;
    }
}
