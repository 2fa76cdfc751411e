/*
 * Implements ButterKnife's ViewBinder for ShareCCHWorksDialog by returning a new
 * ShareCCHWorksDialog_ViewBinding, built from target, finder and source, as the Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareCCHWorksDialog_ViewBinder implements ViewBinder<ShareCCHWorksDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareCCHWorksDialog target, Object source) {
    return new ShareCCHWorksDialog_ViewBinding<>(target, finder, source);
  }
}
