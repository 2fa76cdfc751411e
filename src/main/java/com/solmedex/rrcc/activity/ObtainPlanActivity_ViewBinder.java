package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ObtainPlanActivity_ViewBinder implements ViewBinder<ObtainPlanActivity> {
  @Override
  public Unbinder bind(Finder finder, final ObtainPlanActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
    Finder finder, final ObtainPlanActivity target, Object source) {
    // bind only forwards to createUnbinder, which returns a new ObtainPlanActivity_ViewBinding built
    // from target, finder and source.
    return new ObtainPlanActivity_ViewBinding<>(target, finder, source);
  }
}
