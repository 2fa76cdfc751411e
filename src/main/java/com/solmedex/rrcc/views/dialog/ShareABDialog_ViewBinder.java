/*
 * Implements ButterKnife's ViewBinder for ShareABDialog by returning a new
 * ShareABDialog_ViewBinding, built from target, finder and source, as the Unbinder.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareABDialog_ViewBinder implements ViewBinder<ShareABDialog> {
  @Override
  public Unbinder bind(Finder finder, ShareABDialog target, Object source) {
    return new ShareABDialog_ViewBinding<>(target, finder, source);
  }
}
