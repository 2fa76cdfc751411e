/*
 * Binds a FeedBackFragment by passing the target, finder and source to a new
 * FeedBackFragment_ViewBinding, which is returned as the Unbinder.
 */
package com.solmedex.rrcc.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FeedBackFragment_ViewBinder implements ViewBinder<FeedBackFragment> {
  @Override
  public Unbinder bind(Finder finder, FeedBackFragment target, Object source) {
    return new FeedBackFragment_ViewBinding<>(target, finder, source);
  }
}
