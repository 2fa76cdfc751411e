/*
 * Links LoginActivity to ButterKnife binding: bind delegates to createUnbinder, which returns a
 * LoginActivity_ViewBinding for the target and source.
 */
package com.solmedex.rrcc.mymovie.submission.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginActivity_ViewBinder implements ViewBinder<LoginActivity> {
  @Override public Unbinder bind(Finder finder, LoginActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final LoginActivity target,
      Object source) {
    return new LoginActivity_ViewBinding<>(target, finder, source);
  }
}
