/*
 * Lists either local tracks or stored sys tracks, chosen by the source type "local" or "sys", and
 * keeps one selected row. The setters put a "无" entry at index 0 and select it, and getItemCount
 * adds one trailing footer row that getItemViewType marks as type 2001. Row clicks toggle the
 * selection and report the position to the OnItemClickListener2, or -1 when the selected row is
 * tapped again. selectDraft and clearSelection change the selection from outside.
 */
package com.solmedex.omsdk.modules.music;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.AssetCloudMusicModel;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.util.ArrayList;
import java.util.List;

public class MusicSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int selectedPosition = -1;
    private int playingPosition = -1;
    private List<LoaderLocalMusic.MusicInfo> localMusicList;
    private List<AssetCloudMusicModel> cloudMusicList;
    /**
     * Decides which list backs the rows; a value other than "local" or "sys" leaves titles unset
     * and makes getItemCount return its last cached count.
     */
    private String sourceType;
    private OnItemClickListener2 itemClickListener;
    /**
     * Holds the count from the latest getItemCount call, which getItemViewType reads back to find
     * the footer row.
     */
    private int itemCount = 0;

    public MusicSourceAdapter(String sourceType, FragmentActivity activity) {
        this.sourceType = sourceType;
    }

    /**
     * The placeholder is inserted into the caller's own list, so the caller sees the extra entry
     * too, and the list must support add.
     */
    public void setLocalMusicList(List<LoaderLocalMusic.MusicInfo> list) {
        localMusicList = list;
        localMusicList.add(0, new LoaderLocalMusic.MusicInfo(9999999L, "无"));
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Unlike the local setter, this copies the tracks into an adapter-owned list before prepending
     * the placeholder, so the caller's list keeps its own indexing: caller index i shows at row i
     * + 1.
     */
    public void setCloudMusicList(List<AssetCloudMusicModel> musicList) {
        if (cloudMusicList == null) {
            cloudMusicList = new ArrayList<>();
        }
        cloudMusicList.clear();
        cloudMusicList.addAll(musicList);
        selectedPosition = 0;

        AssetCloudMusicModel model = new AssetCloudMusicModel();
        model.name = "无";
        cloudMusicList.add(0, model);

        notifyDataSetChanged();
    }

    /**
     * Selects the first row whose path matches the draft's original path, ignoring case: local
     * rows are matched by url and sys rows by FilePathManager.sMaterialPath plus file_path. With
     * no match the old selection stays.
     */
    public void selectDraft(MusicDraftModel draftModel) {
        if (draftModel == null) return;
        if (sourceType.equalsIgnoreCase("local")) {
            for (int i = 0; i < localMusicList.size(); i++) {
                if (draftModel.originalPath.equalsIgnoreCase(localMusicList.get(i).getUrl())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else if (sourceType.equalsIgnoreCase("sys")) {
            for (int i = 0; i < cloudMusicList.size(); i++) {
                if (draftModel.originalPath.equalsIgnoreCase(FilePathManager.sMaterialPath + cloudMusicList.get(i).file_path)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        playingPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 2001 is the footer returned by getItemViewType; every other position gets a music
        // row.
        if (viewType == 2001) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_empty, parent, false);
            holder = new EmptyViewHolder(emptyView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_music, parent, false);
            holder = new ItemViewHolder(rootView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            if (sourceType.equalsIgnoreCase("local")) {
                itemHolder.titleView.setText(localMusicList.get(position).getTitle());
            } else if (sourceType.equalsIgnoreCase("sys")) {
                itemHolder.titleView.setText(cloudMusicList.get(position).name);
            }

            if (position == selectedPosition) {
                itemHolder.checkBox.setSelected(true);
            } else {
                itemHolder.checkBox.setSelected(false);
            }

            if (position == playingPosition) {
                itemHolder.playIcon.setSelected(true);
            } else {
                itemHolder.playIcon.setSelected(false);
            }

            // The listener is read at bind time, so it must be set before rows bind; rows bound
            // earlier get no click handler.
            if (itemClickListener != null) {
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped rather than captured at bind
                        // time, so the click uses where the row sits now.
                        int pos = itemHolder.getLayoutPosition();
                        LogUtil.d("============pos " + pos);
                        // Tapping the selected row again deselects it and reports -1. Tapping
                        // another row reports its position and refreshes both the old and the new
                        // row; for example, with row 2 selected, tapping row 5 reports 5,
                        // refreshes rows 2 and 5 and sets the selection to 5.
                        if (selectedPosition == pos) {
                            itemClickListener.onItemClick(itemHolder.itemView, -1);
                            notifyItemChanged(pos);
                            selectedPosition = -1;
                        } else {
                            itemClickListener.onItemClick(itemHolder.itemView, pos);
                            notifyItemChanged(selectedPosition);
                            notifyItemChanged(pos);

                            selectedPosition = pos;
                        }
                        itemHolder.checkBox.setSelected(true);
                    }
                });
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView checkBox;
        public ImageView playIcon;
        public TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view;
            checkBox = (ImageView) view.findViewById(R.id.cb_music);
            playIcon = (ImageView) view.findViewById(R.id.cb_music_play);
            titleView = (TextView) view.findViewById(R.id.tv_music);
        }
    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener2 {
        public void onItemClick(View view, int position);
    }


    @Override
    public int getItemCount() {
        // The count is one more than the list size, for the footer: a sys list of 3 tracks plus
        // the placeholder holds 4 entries and yields 5 rows.
        if (sourceType.equalsIgnoreCase("local")) {
            itemCount = localMusicList != null ? (localMusicList.size() + 1) : 0;
        } else if (sourceType.equalsIgnoreCase("sys")) {
            itemCount = cloudMusicList != null ? (cloudMusicList.size() + 1) : 0;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the trailing empty footer
        if (itemCount != 0 && (position + 1) == itemCount) {
            return 2001;
        }
        return super.getItemViewType(position);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
