/*
 * A Butter Knife binder that casts the target to StationWorksFragment and returns a new
 * StationWorksFragment_ViewBinding, built from the target, finder and source, as the Unbinder.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StationWorksFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindFragment(finder, (StationWorksFragment) target, source);
  }

  public Unbinder bindFragment(Finder finder, StationWorksFragment target, Object source) {
    return new StationWorksFragment_ViewBinding<>(target, finder, source);
  }
}
