/*
 * Butter Knife ViewBinder that builds a StationWorksDocFragment_ViewBinding, which fills the
 * fragment's @BindView fields and click bindings.
 */
package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StationWorksDocFragment_ViewBinder implements ViewBinder<StationWorksDocFragment> {
  @Override
  public Unbinder bind(Finder finder, StationWorksDocFragment target, Object source) {
    return new StationWorksDocFragment_ViewBinding<>(target, finder, source);
  }
}
