/*
 * Implements ButterKnife's ViewBinder for ShareAppDialog by returning a new
 * ShareAppDialog_ViewBinding, built from target, finder and source, as the Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareAppDialog_ViewBinder implements ViewBinder<ShareAppDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareAppDialog target, Object source) {
    return new ShareAppDialog_ViewBinding<>(target, finder, source);
  }
}
