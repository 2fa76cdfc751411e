package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Hands view binding for GuidePagesActivity to GuidePagesActivity_ViewBinding and returns its Unbinder.
 */
public final class GuidePagesActivity_ViewBinder implements ViewBinder<GuidePagesActivity> {
  @Override
  public Unbinder bind(Finder finder, GuidePagesActivity target, Object source) {
    return new GuidePagesActivity_ViewBinding<>(target, finder, source);
  }
}
