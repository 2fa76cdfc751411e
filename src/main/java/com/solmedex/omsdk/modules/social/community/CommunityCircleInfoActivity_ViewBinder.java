/*
 * Butter Knife binder that answers a bind request for CommunityCircleInfoActivity with a
 * CommunityCircleInfoActivity_ViewBinding built from target, finder and source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommunityCircleInfoActivity_ViewBinder implements ViewBinder<CommunityCircleInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, CommunityCircleInfoActivity target, Object source) {
    return new CommunityCircleInfoActivity_ViewBinding<>(target, finder, source);
  }
}
