/*
 * bind returns a new StationDetailActivity_ViewBinding, which fills the container, menu and title
 * fields and serves as the Unbinder.
 */
package com.solmedex.rrcc.radiostation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StationDetailActivity_ViewBinder implements ViewBinder<StationDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, StationDetailActivity target, Object source) {
    return new StationDetailActivity_ViewBinding<>(target, finder, source);
  }
}
