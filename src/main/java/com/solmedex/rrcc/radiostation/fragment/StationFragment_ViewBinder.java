/*
 * Gives Butter Knife its binder for StationFragment. bind returns a new
 * StationFragment_ViewBinding built from the target, finder and source.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public final class StationFragment_ViewBinder implements ViewBinder<StationFragment> {
  @Override
  public Unbinder bind(Finder finder, StationFragment target, Object source) {
    return new StationFragment_ViewBinding<>(target, finder, source);
  }
}
