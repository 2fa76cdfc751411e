/*
 * Shows up to six movie thumbnails loaded from each movie's local icon path. Every thumbnail click
 * calls `openMovieList` with the single position given to the constructor, not with the tapped
 * item's index. The whole row therefore acts as one entry point for that position.
 */
package com.solmedex.rrcc.mymovie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;

import java.util.List;

public class MovieImageAdapter extends RecyclerView.Adapter {

    private List<MovieModel> movies;
    private Context context;
    private MyMoviePresenter selectListener;
    /**
     * Fixed index supplied by the creator and reported on every click. It is unrelated to the bind
     * position, which shadows this name inside `bindHolder`.
     */
    private int position;

    public MovieImageAdapter(Context context, List<MovieModel> movies,int position,
                        MyMoviePresenter selectListener) {
        this.context = context;
        this.movies = movies;
        this.selectListener = selectListener;
        this.position = position;
    }


    class MovieImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public MovieImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_normal_view);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast because `inflateHolder` only ever produces `MovieImageViewHolder`.
        bindHolder((MovieImageViewHolder) holder, position);
    }

    public MovieImageViewHolder inflateHolder(ViewGroup parent, int viewType) {

        MovieImageViewHolder holder = null;
        // Passing `false` leaves attaching the row view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_movie_image, parent, false);
        holder = new MovieImageViewHolder(view);


        return holder;
    }

    public void bindHolder(MovieImageViewHolder holder, int position) {
        // The icon file path is derived from the movie id.
        String localPath = FilePathManager.getMoviIconPath(movies.get(position).getMovieId());
        ImageLoader.loadImage(context, localPath, holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The `MovieImageAdapter.this` qualifier reaches the constructor field. For
                // example, an adapter built with position 2 reports 2 for whichever thumbnail is
                // tapped.
                selectListener.openMovieList(MovieImageAdapter.this.position);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Worked counts: 10 movies give 6 rows, 4 movies give 4, and a null list gives 0.
        if(movies == null){
            return 0;
        } else {
            // show at most six thumbnails
            if(movies.size() > 6){
                return 6;
            }
        }
        return movies.size();
    }

}
