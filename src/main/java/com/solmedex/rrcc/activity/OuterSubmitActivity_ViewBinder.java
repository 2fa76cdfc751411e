package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OuterSubmitActivity_ViewBinder implements ViewBinder<OuterSubmitActivity> {
  @Override
  public Unbinder bind(Finder finder, final OuterSubmitActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
    Finder finder, final OuterSubmitActivity target, Object source) {
    // bind only forwards to createUnbinder, which returns a new OuterSubmitActivity_ViewBinding built
    // from target, finder and source.
    return new OuterSubmitActivity_ViewBinding<>(target, finder, source);
  }
}
