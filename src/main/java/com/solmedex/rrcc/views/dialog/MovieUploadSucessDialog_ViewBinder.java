/*
 * Casts the untyped target to MovieUploadSucessDialog, so any other object throws
 * ClassCastException; the returned Unbinder is how the caller later clears the bindings.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder that wraps a MovieUploadSucessDialog in a MovieUploadSucessDialog_ViewBinding.
 */
public final class MovieUploadSucessDialog_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindDialog(finder, (MovieUploadSucessDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, MovieUploadSucessDialog target, Object source) {
    return new MovieUploadSucessDialog_ViewBinding<>(target, finder, source);
  }
}
