package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder for StationDetailFragment. It delegates to StationDetailFragment_ViewBinding with
 * the same target, finder and source.
 */
public final class StationDetailFragment_ViewBinder implements ViewBinder<StationDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, StationDetailFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, StationDetailFragment target, Object source) {
    return new StationDetailFragment_ViewBinding<>(target, finder, source);
  }
}
