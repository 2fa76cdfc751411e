package com.solmedex.rrcc.mymovie.shareyoya.register;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * All lookups and listeners live in UserAgreementActivity_ViewBinding. Keep the returned Unbinder so
 * they can be cleared later.
 */
public final class UserAgreementActivity_ViewBinder implements ViewBinder<UserAgreementActivity> {
  @Override
  public Unbinder bind(Finder finder, UserAgreementActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, UserAgreementActivity target, Object source) {
    return new UserAgreementActivity_ViewBinding(target, finder, source);
  }
}
