/*
 * Declares the actions a host app supplies for a movie, such as share, save to album, delete,
 * edit, play and export, each given the current Activity and MovieModel.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.content.Intent;

import com.solmedex.omsdk.db.model.MovieModel;

public interface  IAppOperation {

    void shareMovie(Activity activity, MovieModel movieModel);

    void saveMovieToAlbum(Activity activity, MovieModel movieModel);

    void deleteMovie(Activity activity, MovieModel movieModel);

    void editMovie(Activity activity, MovieModel movieModel);

    void playMovie(Activity activity, MovieModel movieModel);

    void exportMovie(Activity activity, MovieModel movieModel);

    /**
     * Receives the request code, result code and data that an Activity gets back, together with
     * that Activity.
     */
    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);
}
