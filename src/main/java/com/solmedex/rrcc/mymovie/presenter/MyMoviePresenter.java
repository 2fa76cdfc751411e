/*
 * Declares what the movie-list screen asks of its presenter. That covers loading movies by
 * category or label, per-movie actions such as play, edit, delete, share and save to album, and
 * the upload chain from prepareUpload through submitRadioStation to uploadToRadioStation.
 */
package com.solmedex.rrcc.mymovie.presenter;

import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.rrcc.bean.FileType;

public interface MyMoviePresenter {
    void loadMovies(int filmType);


    void deleteMovie(MovieModel movie, int filmType);

    void prepareUpload(MovieModel movie, FileType fileType);

    void editMovie(String movieId);

    void setSyncLoad(boolean syncLoad);

    void loadMoviesByLabel(String label);

    void playMovie(MovieModel movie);

    void openMovieList(int filmType);

    boolean hasUnsupportedType();

    void submitRadioStation(int position);

    void saveMp4ToAlbum(String movieId, String type);

    void shareMovie(MovieModel movie);
    void saveToAlbum(MovieModel movie);
    boolean isAudiobookExported(String movieId);
    boolean isVideoExported(String movieId);
    void uploadToRadioStation(String radioId, String columnId, String url);
}
