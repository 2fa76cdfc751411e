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
     * Shows a short message to the user.
     */
    void showToast(String msg);

    void showLoading();

    void hideLoading();

    void openMovie(MovieModel onemovie);

    void playMovie(MovieModel onemovie,String email, String account, String password);

    void reload();

    void editLabel(String label);

    void removeLabel(String label);

    void filterByLabel(String movieLabel);

    void renameMovie(String rename, MovieModel onemovie);

    /**
     * The movie row passes 2 as sharePlatform for audiobooks and audioreading movies.
     */
    void uploadMovie(MovieModel onemovie,int sharePlatform);

    void sendMovie(MovieModel onemovie,String email, String userid, String userPsw);


    /**
     * Stores a note and its colour against a movie id.
     */
    void saveNote(String movieid, String text, String color);

    /**
     * Replaces the shown list; sortrule selects the ordering.
     */
    void updateMovies(List<MovieModel> movielist, int sortrule);

    void setRadioStations(List<RadioStationModel> radioList);

    void setUploadCallback(NetworkUtils.canUpLoadListener uploadListener);

    void exportMovie(MovieModel oneMovio, String cloudEmail, String cloudId, String cloudEmailPsw);

    void downloadMovie(MovieModel oneMovio, String cloudEmail, String cloudId, String cloudEmailPsw);

    void showConfirmDialog(String content, TipsDialog.TipsDialogListener listener);

    /**
     * Narrows the given list to movies matching keyword.
     */
    void searchMovies(List<MovieModel> movielist, String keyword);

    Activity getActivity2();

    /**
     * Looks up stored details of one movie by its id.
     */
    Map<String, ? > getMovieInfo(String movieid);

    void showMessage(String title, String content, String btnName);
}
