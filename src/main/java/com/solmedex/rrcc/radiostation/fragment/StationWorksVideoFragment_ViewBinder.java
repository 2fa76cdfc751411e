package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder: bind returns a StationWorksVideoFragment_ViewBinding built from the target,
 * finder and source.
 */
public final class StationWorksVideoFragment_ViewBinder implements ViewBinder<StationWorksVideoFragment> {
  @Override public Unbinder bind(Finder finder, StationWorksVideoFragment target, Object source) {
    return new StationWorksVideoFragment_ViewBinding<>(target, finder, source);
  }
}
