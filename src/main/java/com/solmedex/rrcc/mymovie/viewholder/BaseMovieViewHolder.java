/*
 * Abstract row holder for the movie list. It holds every view reference a row layout may use, and
 * each subclass fills only the views its own layout has, leaving the rest null. Callers give it a
 * list through updateData, then call bindView with an index into that list.
 */
package com.solmedex.rrcc.mymovie.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.rrcc.mymovie.MovieContentAdapter;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;

import java.util.List;

public  abstract class BaseMovieViewHolder extends RecyclerView.ViewHolder {


    public TextView saveText; //保存
    public TextView uploadText;
    public TextView shareText;
    public TextView editText;
    public TextView labelText;
    public ImageView labelIcon;

    public TextView nameText;
    public TextView timeText;
    public ImageView deleteIcon;
    public ImageView moreIcon;

    public ImageView thumbnailView;
    public TextView typeText;
    //MovieGroupViewHolder
    public TextView groupNameText;
    public TextView moreText;
    public RecyclerView childRecycler;

    public ImageView movieIcon1;
    public ImageView movieIcon2;
    public ImageView movieIcon3;

    public BaseMovieViewHolder(Context context, View itemView, MyMoviePresenter presenter, MovieActionListener listener, List<MovieModel> movies,MovieContentAdapter.OnMovieClickListener onMovieClickListener) {
        super(itemView);
    }

    /**
     * Replaces the holder's data. The subclasses copy the list, so changes to the caller's list
     * are not seen until the next call.
     */
    public abstract void updateData(List<MovieModel> movies);

    public abstract void bindView(int position);
}
