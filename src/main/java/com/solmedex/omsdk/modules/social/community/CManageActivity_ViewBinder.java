/*
 * Butter Knife binder that answers a bind request for CManageActivity with a
 * CManageActivity_ViewBinding built from target, finder and source.
 */
package com.solmedex.omsdk.modules.social.community;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CManageActivity_ViewBinder implements ViewBinder<CManageActivity> {
  @Override
  public Unbinder bind(Finder finder, CManageActivity target, Object source) {
    return new CManageActivity_ViewBinding<>(target, finder, source);
  }
}
