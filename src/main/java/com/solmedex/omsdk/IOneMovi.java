/*
 * Declares the movie-level API keyed by string movie ID: create, list, look up, play, edit,
 * rename, zip and delete movies; check for damage and export state; export video or audiobook
 * files and copy them or a poster to the album.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.content.Context;

import com.solmedex.omsdk.db.model.MovieModel;

import java.util.List;

public interface IOneMovi {
    /**
     * Format strings meant for the type argument of audiobooks2Album.
     */
    String AUDIOBOOKS_2ALBUM_TYPE_MP3 = "mp3";
    String AUDIOBOOKS_2ALBUM_TYPE_MP4 = "mp4";

    void newMovie(Context ctx);

    List<MovieModel> queryAllMovie();

    MovieModel queryMovieByID(String movieID);

    void delMovieByID(String movieID);

    void playMovie(String movieID);

    void delAllMovie();

    boolean editMovie(String movieID);

    void zipMovie(String movieID, String newMovieName);

    boolean changeMovieName(String movieID, String newName);

    String poster2Album(Activity mActivity, String movieID);

    boolean isMovieDamaged(String movieID);

    boolean isVideoMovieExported(String movieID);

    /**
     * Reports the outcome through the listener's onDone flag rather than a return value.
     */
    void exportVideoMovie(Activity mActivity, String movieID,
                          OnVideoExportListener onVideoExportListener);

    void videoMovie2Album(Activity mActivity, String movieID);

    boolean isAudiobookMp3Exported(String movieID);

    /**
     * Uses the same listener type as the video export to report success or failure.
     */
    void exportAudiobooksMp3(Activity mActivity, String movieID,
                             OnVideoExportListener onVideoExportListener);

    void audiobooks2Album(Activity mActivity, String movieID, String type);
}
