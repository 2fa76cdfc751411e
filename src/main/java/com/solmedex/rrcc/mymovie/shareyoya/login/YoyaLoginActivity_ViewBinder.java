/*
 * Implements ButterKnife's ViewBinder for YoyaLoginActivity. bind delegates to createUnbinder,
 * which builds a YoyaLoginActivity_ViewBinding from the target, finder and source and returns it
 * as the Unbinder.
 */
package com.solmedex.rrcc.mymovie.shareyoya.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class YoyaLoginActivity_ViewBinder implements ViewBinder<YoyaLoginActivity> {
  @Override
  public Unbinder bind(Finder finder, YoyaLoginActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      YoyaLoginActivity target, Object source) {
    return new YoyaLoginActivity_ViewBinding<YoyaLoginActivity>(target, finder, source);
  }
}
