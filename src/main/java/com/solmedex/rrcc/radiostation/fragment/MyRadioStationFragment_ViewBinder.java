package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder for MyRadioStationFragment. It delegates to MyRadioStationFragment_ViewBinding
 * with the same target, finder and source.
 */
public final class MyRadioStationFragment_ViewBinder implements ViewBinder<MyRadioStationFragment> {
  @Override
  public Unbinder bind(Finder finder, MyRadioStationFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, MyRadioStationFragment target, Object source) {
    return new MyRadioStationFragment_ViewBinding<>(target, finder, source);
  }
}
