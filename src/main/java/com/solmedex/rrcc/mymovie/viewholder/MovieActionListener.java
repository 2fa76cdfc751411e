package com.solmedex.rrcc.mymovie.viewholder;

import android.app.Activity;

import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.List;
import java.util.Map;

/**
 * 电影的各种操作事件
 */
public interface MovieActionListener {

    /**
     * Shows the share dialog for an image file.
     */
    void showShareImage(String imagePath);

    void showEmpty();

    void hideLoading();

    void showShareDialog(MovieModel onemovie);

    void uploadAudio(MovieModel onemovie,String radioId, String columnId, String url);

    void showNoStationDialog();

    void showToast(String message);

    void onEditStarted(String movieId);

    void showLoading(String text);

    void showImage(String imagePath, MovieModel onemovie);

    /**
     * what 1 saves the export to the album and 2 prepares an upload; the movie row passes 2 for
     * audiobooks and audioreading movies.
     */
    void showAudioExportDialog(MovieModel onemovie,int what);

    void uploadH5(MovieModel onemovie,String radioId, String columnId, String url);


    /**
     * Opens the login screen of a station before an upload.
     */
    void openLogin(String radioId, String radioName, String localUrl);

    /**
     * Replaces the shown list; sortrule selects the ordering.
     */
    void updateMovies(List<MovieModel> movielist, int sortrule);

    void showRadioStations(List<RadioStationModel> radioList);

    void checkNetwork(NetworkUtils.canUpLoadListener uploadListener);

    void uploadVideo(MovieModel oneMovio, String radioId, String columnId, String url);

    void uploadPoster(MovieModel oneMovio, String radioId, String columnId, String url);

    void showConfirmDialog(String content, TipsDialog.TipsDialogListener listener);

    /**
     * Shows the given movies as the ones that carry label.
     */
    void showMoviesByLabel(List<MovieModel> movielist, String label);

    Activity getHostActivity();

    /**
     * Reads the values stored under a station id.
     */
    Map<String, ? > getStationStore(String radioId);

    void openColumnList(String radioId, String radioName, String localUrl);
}
