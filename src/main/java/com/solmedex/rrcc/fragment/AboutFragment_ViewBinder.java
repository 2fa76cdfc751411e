/*
 * Binds an AboutFragment by passing the target, finder and source to a new
 * AboutFragment_ViewBinding, which is returned as the Unbinder.
 */
package com.solmedex.rrcc.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutFragment_ViewBinder implements ViewBinder<AboutFragment> {
  @Override
  public Unbinder bind(Finder finder, AboutFragment target, Object source) {
    return new AboutFragment_ViewBinding<>(target, finder, source);
  }
}
