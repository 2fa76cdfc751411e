/*
 * Binds StationRecommendFragment's rvStation RecyclerView by id when constructed and nulls it on
 * unbind; construction throws if rv_station is missing from source, and unbinding twice throws
 * IllegalStateException.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class StationRecommendFragment_ViewBinding<T extends StationRecommendFragment> implements Unbinder {
  protected T target;

  public StationRecommendFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rvStation = finder.findRequiredViewAsType(source, R.id.rv_station, "field 'rvStation'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvStation = null;

    this.target = null;
  }
}
