/*
 * Binds StationWorksFragment's rvMovie RecyclerView from the rv_movie id and nulls it on unbind; a
 * missing view fails construction, and unbind after unbind throws IllegalStateException because
 * target is already null.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class StationWorksFragment_ViewBinding<T extends StationWorksFragment> implements Unbinder {
  protected T target;

  public StationWorksFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rvMovie = finder.findRequiredViewAsType(source, R.id.rv_movie, "field 'rvMovie'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvMovie = null;

    this.target = null;
  }
}
