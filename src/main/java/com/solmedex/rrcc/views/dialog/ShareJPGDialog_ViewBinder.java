/*
 * Lets ButterKnife bind a ShareJPGDialog. bind forwards finder, target and source to
 * createUnbinder, which wraps them in a new ShareJPGDialog_ViewBinding that is returned as the
 * Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareJPGDialog_ViewBinder implements ViewBinder<ShareJPGDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareJPGDialog target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ShareJPGDialog target, Object source) {
    return new ShareJPGDialog_ViewBinding<>(target, finder, source);
  }
}
