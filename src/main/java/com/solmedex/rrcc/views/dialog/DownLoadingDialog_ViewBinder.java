/*
 * Lets ButterKnife bind a DownLoadingDialog given as an untyped target.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder that wraps a DownLoadingDialog in a DownLoadingDialog_ViewBinding.
 */
public final class DownLoadingDialog_ViewBinder implements ViewBinder {
  /**
   * The cast throws ClassCastException for any other target type; the returned Unbinder is how the
   * caller later clears the bindings.
   */
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindDialog(finder, (DownLoadingDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, DownLoadingDialog target, Object source) {
    return new DownLoadingDialog_ViewBinding<>(target, finder, source);
  }
}
