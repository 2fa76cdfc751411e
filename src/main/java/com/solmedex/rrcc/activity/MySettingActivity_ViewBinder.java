package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MySettingActivity_ViewBinder implements ViewBinder<MySettingActivity> {
  @Override
  public Unbinder bind(Finder finder, final MySettingActivity target, Object source) {
    // bind only forwards to createUnbinder, which returns a new MySettingActivity_ViewBinding built from
    // target, finder and source.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
    Finder finder, final MySettingActivity target, Object source) {
    return new MySettingActivity_ViewBinding<>(target, finder, source);
  }
}
