/*
 * Binds movies into a RecyclerView whose row layout and holder class depend on `mode`: 0 gives
 * list rows, 1 (the default) grid rows, and 2 grouped rows. `createItem` hands each holder the
 * context, presenters, current movie list and click listener, and `bindItem` pushes the latest
 * list into the holder before binding a position. `mode` is read both when holders are created and
 * when the row count is taken, so it should be set before the list is laid out.
 */
package com.solmedex.rrcc.mymovie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.rrcc.mymovie.viewholder.BaseMovieViewHolder;
import com.solmedex.rrcc.mymovie.viewholder.MovieActionListener;
import com.solmedex.rrcc.mymovie.viewholder.MovieGroupViewHolder;
import com.solmedex.rrcc.mymovie.viewholder.MovieItemViewHolder;
import com.solmedex.rrcc.mymovie.viewholder.MovieViewHolder;

import java.util.List;

public class MovieContentAdapter extends RecyclerView.Adapter {
    /**
     * Package-private. Its current value is handed to each holder inside `createItem`, so set it
     * through `setItemClickListener` before holders are created.
     */
    OnMovieClickListener itemClickListener;

    private List<MovieModel> movies;
    private Context context;
    private MyMoviePresenter selectListener;
    /**
     * Chooses both the holder type in `createItem` and the count rule in `getItemCount`.
     */
    private int mode = 1;
    private MovieActionListener presenter;

    private LayoutInflater inflater;

    public MovieContentAdapter(MovieActionListener presenter, Context context, MyMoviePresenter selectListener) {

        this.presenter = presenter;
        this.context = context;
        this.selectListener = selectListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference and requests a full rebind. Existing holders get the new list in
     * `bindItem` via `updateData`.
     */
    public void setMovies(List<MovieModel> movies) {
        this.movies = movies;
        notifyDataSetChanged();
    }

    /**
     * Does not notify. Holders that already exist keep their type, and only later creations and
     * count queries see the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for the three holder classes `createItem` builds, all used as
        // `BaseMovieViewHolder`.
        bindItem((BaseMovieViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `viewType` is ignored; the layout is picked by `mode` alone.
        return createItem(parent, viewType);
    }


    /**
     * Click callback passed to every holder, giving the clicked movie, its position and the view.
     */
    public interface OnMovieClickListener {

        void onItemClick(MovieModel movieModel, int position, View view);
    }

    public BaseMovieViewHolder createItem(ViewGroup parent, int viewType) {

        BaseMovieViewHolder holder = null;
        switch (mode) {
            case 0:
                holder = new MovieViewHolder(context, inflater.inflate(R.layout.item_my_movie, parent, false),
                        selectListener, presenter, movies, itemClickListener);
                break;
            case 1:
                holder = new MovieItemViewHolder(context, inflater.inflate(R.layout.item_my_movie_grid, parent, false),
                        selectListener, presenter, movies, itemClickListener);
                break;
            case 2:
                holder = new MovieGroupViewHolder(context, inflater.inflate(R.layout.item_my_movie_mutil, parent, false),
                        selectListener, presenter, movies, itemClickListener);
                break;
        }
        return holder;
    }

    public void bindItem(BaseMovieViewHolder holder, int position) {
        // Refreshes the holder's list first, so `bindView` reads the list from the last
        // `setMovies` call rather than the one given at construction.
        holder.updateData(movies);
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Grouped mode always reports exactly two rows, whatever the size of `movies`, or even
        // when it is null.
        if (mode == 2) {
            return 2;
        } else {
            if(movies == null) {
                return 0;
            }
            return movies.size();
        }
    }

    public void setItemClickListener(OnMovieClickListener listener) {
        itemClickListener = listener;
    }

}
