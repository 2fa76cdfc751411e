/*
 * Butter Knife binder for MyRadioStationActivity: bind just returns a new
 * MyRadioStationActivity_ViewBinding for the target activity.
 */
package com.solmedex.rrcc.radiostation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyRadioStationActivity_ViewBinder implements ViewBinder<MyRadioStationActivity> {
  @Override
  public Unbinder bind(Finder finder, MyRadioStationActivity target, Object source) {
    return new MyRadioStationActivity_ViewBinding<>(target, finder, source);
  }
}
