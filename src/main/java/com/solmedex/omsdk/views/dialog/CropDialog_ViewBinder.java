/*
 * bind returns a CropDialog_ViewBinding for the dialog; that object fills the dialog's view fields
 * and click handlers and is also the Unbinder that clears them.
 */
package com.solmedex.omsdk.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CropDialog_ViewBinder implements ViewBinder<CropDialog> {
  @Override
  public Unbinder bind(Finder finder, CropDialog target, Object source) {
    return new CropDialog_ViewBinding<>(target, finder, source);
  }
}
