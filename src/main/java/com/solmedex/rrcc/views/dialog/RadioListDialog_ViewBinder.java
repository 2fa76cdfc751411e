package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder that wraps a RadioListDialog in a RadioListDialog_ViewBinding.
 */
public final class RadioListDialog_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindDialog(finder, (RadioListDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, RadioListDialog target, Object source) {
    return new RadioListDialog_ViewBinding<>(target, finder, source);
  }
}
