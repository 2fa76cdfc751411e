/*
 * Lists photo folders in a RecyclerView, each shown as its name followed by its photo count in
 * parentheses, for example "Camera(12)". setFolders replaces the content by copying into the
 * adapter's own list. A tap on a folder name reports the bound position to the OnItemClickListener
 * given at construction.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.PhotoFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    /**
     * The list object is never reassigned, only cleared and refilled, so later changes to a
     * caller's list do not show here.
     */
    private List<PhotoFolder> folders = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private Context context;

    public FolderAdapter(Activity context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null argument makes addAll throw after the list has already been cleared.
     */
    public void setFolders(List<PhotoFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }
    public PhotoFolder getFolder(int pos){
        return folders.get(pos);
    }


    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_album_folder, parent, false);
        FolderViewHolder holder = new FolderViewHolder(view);
        return holder;
    }

    public void bindHolder(FolderViewHolder holder, final int position) {
        final PhotoFolder folder = folders.get(position);
        holder.nameView.setText(folder.getName() + "(" + folder.getPhotoList().size() + ")");
        // Only the name view responds to taps. The captured position stays in step because the
        // list only changes through setFolders, which rebinds every row.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_photo_folder);
        }
    }
}
