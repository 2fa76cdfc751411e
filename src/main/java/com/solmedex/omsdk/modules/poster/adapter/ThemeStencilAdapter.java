/*
 * Shows a caller-supplied list of poster themes, one card per theme with its name and three
 * layered asset images. A tap on a card's image reports its position through OnItemClickListener,
 * and the caller can turn that position back into a theme with getTheme. The adapter keeps the
 * list it was given and reads it on every count and bind, so changes to that list appear only
 * after the caller notifies the adapter.
 */
package com.solmedex.omsdk.modules.poster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.poster.model.PosterTheme;

import java.io.File;
import java.util.List;

public class ThemeStencilAdapter extends RecyclerView.Adapter {

    private List<PosterTheme> themes;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThemeStencilViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Keeps the given list reference; getItemCount and binding read it directly, so a null list
     * fails on the first size or get call.
     */
    public ThemeStencilAdapter(Context context, List<PosterTheme> themes) {
        this.context = context;
        this.themes = themes;
    }


    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a position passed to onItemClick back to its theme; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public PosterTheme getTheme(int position) {
        return themes.get(position);
    }

    public ThemeStencilViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the inflater apply the parent's layout
        // params without adding the view, because RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_stencil, parent, false);
        return new ThemeStencilViewHolder(v);
    }

    public void bindHolder(final ThemeStencilViewHolder holder, final int position) {
        PosterTheme theme = themes.get(position);
        holder.name.setText(theme.name);
        LogUtil.d("PosterStencilListAdapter theme.thumbnail:" + theme.thumbnail);
        // Background, thumbnail and front layer all load from the app assets, each built by
        // prefixing the theme's relative path with the asset URI root.
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme.getBgUrl(),holder.image);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme.thumbnail,holder.thumbnail);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme.getFrontImgUrl(),holder.front);
        // Returns true for every event so that ACTION_UP reaches this listener. DOWN shows the
        // cover, CANCEL hides it, and UP hides it after passing the listener the position captured
        // when this row was bound.
        holder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        holder.cover.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.cover.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(listener != null) {
                            listener.onItemClick(position);
                        }
                        holder.cover.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    class ThemeStencilViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView front;
        ImageView  thumbnail;
        TextView name;
        View cover;

        public ThemeStencilViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_img);
            thumbnail = itemView.findViewById(R.id.sdv_img_thumbnail);
            front = itemView.findViewById(R.id.sdv_img_front);
            name = itemView.findViewById(R.id.tv_name);
            cover = itemView.findViewById(R.id.cover);
        }
    }
}
