/*
 * Butter Knife binder for AboutActivity: bind passes the target, finder and source to a new
 * AboutActivity_ViewBinding and returns it as the Unbinder.
 */
package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder implements ViewBinder<AboutActivity> {
  @Override
  public Unbinder bind(Finder finder, AboutActivity target, Object source) {
    return new AboutActivity_ViewBinding<>(target, finder, source);
  }
}
