/*
 * Single-method callback through which the presenter delivers loaded movies.
 */
package com.solmedex.omsdk.modules.courseware;

import com.solmedex.omsdk.db.model.MovieModel;

import java.util.List;

public interface MovieListCallback {
    void onMoviesLoaded(List<MovieModel> movies);
}
