/*
 * Butter Knife ViewBinder for StationWorksActivity, whose bind returns a new
 * StationWorksActivity_ViewBinding as the Unbinder for the given target, finder and source.
 */
package com.solmedex.rrcc.radiostation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StationWorksActivity_ViewBinder implements ViewBinder<StationWorksActivity> {
  @Override
  public Unbinder bind(final Finder finder, final StationWorksActivity target, Object source) {
    return new StationWorksActivity_ViewBinding<>(target, finder, source);
  }
}
