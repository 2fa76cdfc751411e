/*
 * Lets ButterKnife bind a ShareDialog. bind forwards finder, target and source to createUnbinder,
 * which wraps them in a new ShareDialog_ViewBinding that is returned as the Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareDialog_ViewBinder implements ViewBinder<ShareDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareDialog target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ShareDialog target, Object source) {
    return new ShareDialog_ViewBinding<>(target, finder, source);
  }
}
