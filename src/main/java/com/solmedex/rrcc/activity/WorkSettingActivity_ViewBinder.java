package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife's entry point for WorkSettingActivity. It hands the same target, finder and source
 * to WorkSettingActivity_ViewBinding.
 */
public final class WorkSettingActivity_ViewBinder implements ViewBinder<WorkSettingActivity> {
  @Override
  public Unbinder bind(Finder finder, WorkSettingActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, WorkSettingActivity target,
                                 Object source) {
    return new WorkSettingActivity_ViewBinding<>(target, finder, source);
  }
}
