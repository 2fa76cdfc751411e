/*
 * Butter Knife binder for AddRadioStationActivity: bind only creates its _ViewBinding, which binds
 * the activity's annotated views and click handlers.
 */
package com.solmedex.rrcc.radiostation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddRadioStationActivity_ViewBinder implements ViewBinder<AddRadioStationActivity> {
  @Override
  public Unbinder bind(Finder finder, AddRadioStationActivity target, Object source) {
    return new AddRadioStationActivity_ViewBinding<>(target, finder, source);
  }
}
