/*
 * Casts the untyped target to RadioNullDialog, so any other object throws ClassCastException; the
 * returned Unbinder is how the caller later clears the bindings.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder that wraps a RadioNullDialog in a RadioNullDialog_ViewBinding.
 */
public final class RadioNullDialog_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindDialog(finder, (RadioNullDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, RadioNullDialog target, Object source) {
    return new RadioNullDialog_ViewBinding<>(target, finder, source);
  }
}
