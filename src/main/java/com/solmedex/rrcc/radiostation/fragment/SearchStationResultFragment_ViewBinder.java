package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder for SearchStationResultFragment. It delegates to
 * SearchStationResultFragment_ViewBinding with the same target, finder and source.
 */
public final class SearchStationResultFragment_ViewBinder implements ViewBinder<SearchStationResultFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchStationResultFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, SearchStationResultFragment target, Object source) {
    return new SearchStationResultFragment_ViewBinding<>(target, finder, source);
  }
}
