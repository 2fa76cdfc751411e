/*
 * Gives Butter Knife its binder for StationRecommendFragment. bind returns a new
 * StationRecommendFragment_ViewBinding built from the target, finder and source.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public final class StationRecommendFragment_ViewBinder implements ViewBinder<StationRecommendFragment> {
  @Override
  public Unbinder bind(Finder finder, StationRecommendFragment target, Object source) {
    return new StationRecommendFragment_ViewBinding<>(target, finder, source);
  }
}
