/*
 * Butter Knife binder for AppGuideActivity: bind passes the target, finder and source to a new
 * AppGuideActivity_ViewBinding and returns it as the Unbinder.
 */
package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppGuideActivity_ViewBinder implements ViewBinder<AppGuideActivity> {
  @Override
  public Unbinder bind(Finder finder, AppGuideActivity target, Object source) {
    return new AppGuideActivity_ViewBinding<>(target, finder, source);
  }
}
