/*
 * Gives Butter Knife its binder for StationDiscoveryFragment. bind passes target, finder and
 * source into a new StationDiscoveryFragment_ViewBinding and returns it as the Unbinder.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public final class StationDiscoveryFragment_ViewBinder implements ViewBinder<StationDiscoveryFragment> {
  @Override
  public Unbinder bind(Finder finder, StationDiscoveryFragment target, Object source) {
    return new StationDiscoveryFragment_ViewBinding<>(target, finder, source);
  }
}
