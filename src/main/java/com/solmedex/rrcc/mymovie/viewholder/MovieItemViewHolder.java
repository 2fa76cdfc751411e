/*
 * Binds one movie row: thumbnail, name, optional label, creation date and a coloured type badge,
 * and sets the row's click actions. Label clicks filter by label, and delete asks for confirmation
 * first. Both the thumbnail and the more icon check whether the movie file is damaged before
 * playing it or passing it on. Actions go to the presenter, except the more icon, which goes to
 * the OnMovieClickListener given at construction.
 */
package com.solmedex.rrcc.mymovie.viewholder;

import android.content.Context;
import android.view.View;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.MovieContentAdapter;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MovieItemViewHolder extends BaseMovieViewHolder {


    /**
     * Copy of the list from updateData. bindView indexes into it, so updateData must run before
     * bindView.
     */
    List<MovieModel> movies;
    MyMoviePresenter presenter;
    MovieActionListener listener;
    Context context;
    /**
     * Receives more-icon clicks. It is the only click target in this holder not handled by the
     * presenter.
     */
    MovieContentAdapter.OnMovieClickListener itemCallback;

    public MovieItemViewHolder(Context context, View itemView, MyMoviePresenter presenter, MovieActionListener listener, List<MovieModel> movies, MovieContentAdapter.OnMovieClickListener onMovieClickListener) {
        super(context, itemView, presenter, listener, movies, onMovieClickListener);
        this.presenter = presenter;
        this.listener = listener;
        this.itemCallback = onMovieClickListener;
        this.context = context;
        thumbnailView = itemView.findViewById(R.id.iv_normal_view);
        nameText = itemView.findViewById(R.id.tv_name);
        timeText = itemView.findViewById(R.id.tv_time);
        labelText = itemView.findViewById(R.id.tv_label);
        uploadText = itemView.findViewById(R.id.tv_upload);
        saveText = itemView.findViewById(R.id.tv_save);
        editText = itemView.findViewById(R.id.tv_edite);
        shareText = itemView.findViewById(R.id.tv_share);
        deleteIcon = itemView.findViewById(R.id.iv_del);
        moreIcon = itemView.findViewById(R.id.iv_more);
        labelIcon = itemView.findViewById(R.id.iv_label);
        typeText = itemView.findViewById(R.id.tv_type);
        this.movies = new ArrayList<>();
    }

    @Override
    public void updateData(List<MovieModel> movies) {
        this.movies.clear();
        this.movies.addAll(movies);
    }

    @Override
    public void bindView(int position) {
        final MovieModel movie = movies.get(position);

        // The thumbnail is loaded from a path derived from the movie id, not from a field of the
        // movie.
        String pathMoviePic = FilePathManager.getMoviIconPath(movie.getMovieId());
        ImageLoader.loadImage(context, pathMoviePic, thumbnailView);
        nameText.setText(movie.getMovieName());
        // Label text and icon are shown or hidden together, and GONE removes them from the layout.
        if (StringUtils.isEmpty(movie.getLabel())) {
            labelText.setVisibility(View.GONE);
            labelIcon.setVisibility(View.GONE);
        } else {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(movie.getLabel());
            labelIcon.setVisibility(View.VISIBLE);
        }
        // The raw creation time is turned into display text by DateTimeUtils.changeDateShow.
        timeText.setText(DateTimeUtils.changeDateShow(movie.getCreateTime()));
        // Every switch branch reassigns type. The switch first maps a null type to the empty
        // string, because switching on a null String throws NullPointerException.
        String type = "视频";
        // Matching is case-sensitive. Any other type, including courseware, is labelled as video.
        // A null type is labelled as video too.
        switch (movie.getType() == null ? "" : movie.getType()) {
            case "audiobooks":
            case "audioreading":
                type = "音频";
                typeText.setBackground(context.getResources().getDrawable(R.drawable.bg_type_blue_light));
                break;
            case "poster":
                type = "海报";
                typeText.setBackground(context.getResources().getDrawable(R.drawable.bg_type_purple));
                break;
            default:
                type = "视频";
                typeText.setBackground(context.getResources().getDrawable(R.drawable.bg_type));
                break;
        }
        typeText.setText(type);
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the label of the movie captured when bindView ran.
                presenter.loadMoviesByLabel(movie.getLabel());
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TipsDialog tipsDialog = new TipsDialog(context, "温馨提示", "确认删除", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Deletes only on confirm, passing the position captured at bind time.
                        // Cancel does nothing.
                        presenter.deleteMovie(movie, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();

            }
        });

        /**
         * 预览
         */
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String movieId = movie.getMovieId();
                // The damage check runs on each click rather than at bind time. A damaged movie
                // only shows a toast.
                if (OneMoviSDK.newInstance().movi.isMovieDamaged(movieId)) {
                    ToastUtils.showShortToast(context, "文件已经损坏");
                } else {
                    presenter.playMovie(movie);
                }
            }
        });

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String movieId = movie.getMovieId();
                if (OneMoviSDK.newInstance().movi.isMovieDamaged(movieId)) {
                    ToastUtils.showShortToast(context, "文件已经损坏");
                } else {
                    // Passes the moreIcon view along with the movie and its bound position.
                    itemCallback.onItemClick(movie, position, moreIcon);
                }

            }
        });

    }
}
