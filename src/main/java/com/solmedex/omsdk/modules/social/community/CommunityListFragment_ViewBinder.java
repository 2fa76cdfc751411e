/*
 * Supplies ButterKnife with a binder that creates CommunityListFragment_ViewBinding for a given
 * target and view source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding creates a CommunityListFragment_ViewBinding for this target and source.
 */
public final class CommunityListFragment_ViewBinder implements ViewBinder<CommunityListFragment> {
  @Override
  public Unbinder bind(Finder finder, CommunityListFragment target, Object source) {
    return new CommunityListFragment_ViewBinding<>(target, finder, source);
  }
}
