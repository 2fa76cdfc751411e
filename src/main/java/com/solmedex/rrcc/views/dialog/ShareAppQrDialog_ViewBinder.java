/*
 * Implements ButterKnife's ViewBinder for ShareAppQrDialog by returning a new
 * ShareAppQrDialog_ViewBinding, built from target, finder and source, as the Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareAppQrDialog_ViewBinder implements ViewBinder<ShareAppQrDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareAppQrDialog target, Object source) {
    return new ShareAppQrDialog_ViewBinding<>(target, finder, source);
  }
}
