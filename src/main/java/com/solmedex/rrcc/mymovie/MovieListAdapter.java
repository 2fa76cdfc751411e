/*
 * Quick-adapter that fills each row from a `MovieModel`. Each row gets a thumbnail from the
 * movie's local icon file, a date line with an optional label, the name, and a play button and
 * corner badge shown according to `mode`. Taps on the photo, share and more views are registered
 * as child clicks, so they reach the quick-adapter's child-click listener rather than a handler
 * here. `mode` starts at 0 and only changes through `setMode`.
 */
package com.solmedex.rrcc.mymovie;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.rrcc.mymovie.viewholder.MovieActionListener;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.List;

public class MovieListAdapter extends BaseQuickAdapter {

    private MovieActionListener presenter;
    private Context context;
    private List<MovieModel> movies;
    private MyMoviePresenter selectListener;
    private int mode;
    /**
     * Centre-crops the thumbnail, shows it without animation and bypasses both Glide's memory and
     * disk caches, so each load reads the icon file again.
     */
    private RequestOptions requestOptions;

    public MovieListAdapter(int layoutResId, List data, MovieActionListener presenter, Context context,
                            MyMoviePresenter selectListener) {
        super(layoutResId, data);
        this.presenter = presenter;
        this.context = context;
        this.selectListener = selectListener;
        // Keeps the same list reference given to the base adapter.
        this.movies = data;

        requestOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Does not notify; rows bound later pick up the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMovie(helper, (MovieModel) item);
    }

    protected void bindMovie(BaseViewHolder holder, MovieModel movie) {

        String localPath = FilePathManager.getMoviIconPath(movie.getMovieId());
        ImageLoader.loadImage(context, localPath, (ImageView) holder.getView(R.id.iv_photo), requestOptions);
        // 所属分组名字
        holder.setText(R.id.tv_time, DateTimeUtils.changeDateShow(movie.getCreateTime()) +
                (StringUtils.isEmpty(movie.getLabel())||mode == 4 ? "" : "/" + movie.getLabel()));
        // 电影名字
        holder.setText(R.id.tv_name, movie.getMovieName());

        // The play icon is hidden only in modes 2 and 4.
        if (mode == 2 || mode == 4) {
            holder.setVisible(R.id.iv_play_btn, false);
        } else {
            holder.setVisible(R.id.iv_play_btn, true);
        }

        // Only mode 3 shows the badge, choosing the audio-courseware icon or the record icon by
        // the movie id.
        if(mode == 3) {
            holder.setVisible(R.id.iv_subscript, true);
            if(FilmVideoBiz.isAudioCourse(movie.getMovieId())) {
                holder.setImageResource(R.id.iv_subscript, R.mipmap.ic_audiocourseware);
            } else {
                holder.setImageResource(R.id.iv_subscript, R.mipmap.ic_courseware_record);
            }
        } else {
            holder.setVisible(R.id.iv_subscript, false);
        }

        // These ids are delivered through `BaseQuickAdapter`'s item child click listener.
        holder.addOnClickListener(R.id.iv_photo);
        holder.addOnClickListener(R.id.iv_share);
        holder.addOnClickListener(R.id.view_more);

    }

}
