/*
 * Butter Knife binder that answers a bind request for CommunityActivity with a
 * CommunityActivity_ViewBinding built from target, finder and source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommunityActivity_ViewBinder implements ViewBinder<CommunityActivity> {
  @Override
  public Unbinder bind(Finder finder, CommunityActivity target, Object source) {
    return new CommunityActivity_ViewBinding<>(target, finder, source);
  }
}
