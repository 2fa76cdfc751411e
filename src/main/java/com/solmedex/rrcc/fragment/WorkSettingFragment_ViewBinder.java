/*
 * Binds WorkSettingFragment's views: bind delegates to bindFragment, which builds a
 * WorkSettingFragment_ViewBinding from the target fragment, finder and source and returns it as
 * the Unbinder.
 */
package com.solmedex.rrcc.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WorkSettingFragment_ViewBinder implements ViewBinder<WorkSettingFragment> {
  @Override public Unbinder bind(Finder finder, WorkSettingFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, WorkSettingFragment target, Object source) {
    return new WorkSettingFragment_ViewBinding<>(target, finder, source);
  }
}
