/*
 * Factory that ButterKnife calls for UpdateAppDialog. bind builds an UpdateAppDialog_ViewBinding,
 * which finds the views in the given source and hooks up the clicks, and returns it as the
 * Unbinder.
 */
package com.solmedex.omsdk.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UpdateAppDialog_ViewBinder
  implements ViewBinder<UpdateAppDialog> {
  @Override
  public Unbinder bind(final Finder finder, final UpdateAppDialog target, Object source) {
    return new UpdateAppDialog_ViewBinding<>(target, finder, source);
  }
}
