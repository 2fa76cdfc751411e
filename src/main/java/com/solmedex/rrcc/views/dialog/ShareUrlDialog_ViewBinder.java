/*
 * Hands ButterKnife a ShareUrlDialog_ViewBinding for the target dialog; the caller can use the
 * returned Unbinder to release the bindings.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareUrlDialog_ViewBinder implements ViewBinder<ShareUrlDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareUrlDialog target, Object source) {
    return new ShareUrlDialog_ViewBinding<>(target, finder, source);
  }
}
