/*
 * Binds one full movie row with its own action buttons. Besides the thumbnail, name, label, date
 * and type badge, it wires edit, upload, save, share, label, delete and play clicks. Each click
 * hands the bound movie to MyMoviePresenter, except audio uploads, which go to MovieActionListener
 * as an export dialog. updateData copies the list that bindView later indexes, so it has to run
 * first.
 */
package com.solmedex.rrcc.mymovie.viewholder;

import android.content.Context;
import android.view.View;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.mymovie.MovieContentAdapter;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MovieViewHolder extends BaseMovieViewHolder {

    /**
     * Copy of the list from updateData. Positions given to bindView index into it.
     */
    List<MovieModel> movies;
    MyMoviePresenter presenter;
    /**
     * Used only by the upload click, for audio movies.
     */
    MovieActionListener listener;
    Context context;
    public MovieViewHolder(Context context, View itemView, MyMoviePresenter presenter, MovieActionListener listener, List<MovieModel> movies, MovieContentAdapter.OnMovieClickListener onMovieClickListener) {
        super(context, itemView, presenter, listener, movies, onMovieClickListener);
        this.presenter = presenter;
        this.listener = listener;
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

        // The thumbnail path comes from the movie id via FilePathManager.
        String pathMoviePic = FilePathManager.getMoviIconPath(movie.getMovieId());
        ImageLoader.loadImage(context, pathMoviePic, thumbnailView);
        nameText.setText(movie.getMovieName());
        // Text and icon for the label are hidden together when the label is empty.
        if (StringUtils.isEmpty(movie.getLabel())) {
            labelText.setVisibility(View.GONE);
            labelIcon.setVisibility(View.GONE);
        } else {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(movie.getLabel());
            labelIcon.setVisibility(View.VISIBLE);
        }
        timeText.setText(DateTimeUtils.changeDateShow(movie.getCreateTime()));
        // Every switch branch reassigns type. A null type is swapped for the empty string before
        // the switch, since a switch on a null String throws NullPointerException.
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
        // Clicking the label asks the presenter to load movies by this movie's label.
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadMoviesByLabel(movie.getLabel());
            }
        });

        /**
         * 编辑电影
         */
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the movie id is passed here, while the other actions pass the whole movie.
                presenter.editMovie(movie.getMovieId());
            }
        });

        /**
         * 上传作品
         */
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This test ignores case, while the badge switch above does not. For example, a
                // type of Audiobooks gets the video badge but still opens the audio export dialog.
                // A null type falls through to the video upload.
                if(movie.getType() != null && (movie.getType().equalsIgnoreCase("audiobooks")
                        || movie.getType().equalsIgnoreCase("audioreading"))){
                    // Audio goes through the export dialog first instead of prepareUpload.
                    listener.showAudioExportDialog(movie, 2);
                }else{
                    // All other movies, posters and courseware included, are prepared as
                    // FileType.VIDEO.
                    presenter.prepareUpload(movie, FileType.VIDEO);
                }
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving passes the whole movie, and no type check happens here.
                presenter.saveToAlbum(movie);
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button hands the movie to the presenter's shareMovie.
                presenter.shareMovie(movie);
            }
        });

        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadMoviesByLabel(movie.getLabel());
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TipsDialog tipsDialog = new TipsDialog(context, "温馨提示", "确认删除", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Runs only on confirm, with the position captured when this row was
                        // bound. Cancel leaves the list as it is.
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
                // The thumbnail click plays the movie through the presenter straight away.
                presenter.playMovie(movie);
            }
        });

    }
}
