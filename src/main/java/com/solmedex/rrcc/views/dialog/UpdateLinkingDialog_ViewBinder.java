/*
 * Hands ButterKnife an UpdateLinkingDialog_ViewBinding built from the finder and source, returned
 * as the Unbinder for that dialog.
 */
package com.solmedex.rrcc.views.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UpdateLinkingDialog_ViewBinder implements ViewBinder<UpdateLinkingDialog> {
  @Override
  public Unbinder bind(Finder finder, UpdateLinkingDialog target, Object source) {
    return new UpdateLinkingDialog_ViewBinding<>(target, finder, source);
  }
}
