/*
 * bind builds a RadioStationDetailActivity_ViewBinding, which fills the activity's fields and is
 * returned as the Unbinder that later clears them.
 */
package com.solmedex.rrcc.radiostation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RadioStationDetailActivity_ViewBinder implements ViewBinder<RadioStationDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, RadioStationDetailActivity target, Object source) {
    return new RadioStationDetailActivity_ViewBinding<>(target, finder, source);
  }
}
