package com.solmedex.rrcc.radiostation.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder for SearchHotStationFragment. It delegates to SearchHotStationFragment_ViewBinding
 * with the same target, finder and source.
 */
public final class SearchHotStationFragment_ViewBinder implements ViewBinder<SearchHotStationFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchHotStationFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, SearchHotStationFragment target, Object source) {
    return new SearchHotStationFragment_ViewBinding<>(target, finder, source);
  }
}
