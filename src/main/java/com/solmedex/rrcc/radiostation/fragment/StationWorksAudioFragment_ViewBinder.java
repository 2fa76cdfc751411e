/*
 * Gives Butter Knife its binder for StationWorksAudioFragment. bind returns a new
 * StationWorksAudioFragment_ViewBinding built from the target, finder and source.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public final class StationWorksAudioFragment_ViewBinder implements ViewBinder<StationWorksAudioFragment> {
  @Override
  public Unbinder bind(Finder finder, StationWorksAudioFragment target, Object source) {
    return new StationWorksAudioFragment_ViewBinding<>(target, finder, source);
  }
}
