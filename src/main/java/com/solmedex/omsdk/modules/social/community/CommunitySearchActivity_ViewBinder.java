/*
 * Supplies ButterKnife with a binder that creates CommunitySearchActivity_ViewBinding for a given
 * target and view source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding creates a CommunitySearchActivity_ViewBinding for this target and source.
 */
public final class CommunitySearchActivity_ViewBinder implements ViewBinder<CommunitySearchActivity> {
  @Override
  public Unbinder bind(Finder finder, CommunitySearchActivity target, Object source) {
    return new CommunitySearchActivity_ViewBinding<>(target, finder, source);
  }
}
