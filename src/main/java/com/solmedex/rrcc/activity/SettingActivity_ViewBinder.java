package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingActivity_ViewBinder implements ViewBinder<SettingActivity> {
  @Override
  public Unbinder bind(Finder finder, final SettingActivity target, Object source) {
    // bind only forwards to createUnbinder, which returns a new SettingActivity_ViewBinding built from
    // target, finder and source.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      final SettingActivity target, Object source) {
    return new SettingActivity_ViewBinding<>(target, finder, source);
  }
}
