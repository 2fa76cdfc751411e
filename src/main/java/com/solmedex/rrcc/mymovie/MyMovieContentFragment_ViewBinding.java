/*
 * Looks up the fragment's RecyclerView and ImageView in the source view and stores them in the
 * fragment's fields, and unbind later clears both and rejects a second call.
 */
package com.solmedex.rrcc.mymovie;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class MyMovieContentFragment_ViewBinding<T extends MyMovieContentFragment> implements Unbinder {
  protected T target;

  public MyMovieContentFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rvMovie = finder.findRequiredViewAsType(source, R.id.rv_movie, "field 'rvMovie'", RecyclerView.class);
    target.ivOutAdd = finder.findRequiredViewAsType(source, R.id.iv_out_add, "field 'ivOutAdd'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvMovie = null;
    target.ivOutAdd = null;

    this.target = null;
  }
}
