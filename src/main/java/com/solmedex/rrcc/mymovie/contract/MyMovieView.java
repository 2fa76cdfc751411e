package com.solmedex.rrcc.mymovie.contract;

import com.solmedex.rrcc.mymovie.viewholder.MovieActionListener;

/**
 * The my-movies screen as its presenter drives it.
 */
public interface MyMovieView extends MovieActionListener {
}
