/*
 * Supplies the binder that binds StationWorksPicFragment's annotated views and clicks by creating
 * a StationWorksPicFragment_ViewBinding for it.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StationWorksPicFragment_ViewBinder implements ViewBinder<StationWorksPicFragment> {
  @Override
  public Unbinder bind(Finder finder, StationWorksPicFragment target, Object source) {
    return new StationWorksPicFragment_ViewBinding<>(target, finder, source);
  }
}
