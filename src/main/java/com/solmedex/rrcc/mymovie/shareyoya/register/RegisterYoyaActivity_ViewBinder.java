/*
 * Same ButterKnife ViewBinder pattern for RegisterYoyaActivity. bind forwards to createUnbinder,
 * which returns a new RegisterYoyaActivity_ViewBinding built from target, finder and source,
 * reordered from bind's parameters.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegisterYoyaActivity_ViewBinder implements ViewBinder<RegisterYoyaActivity> {
  @Override
  public Unbinder bind(Finder finder, RegisterYoyaActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      RegisterYoyaActivity target, Object source) {
    return new RegisterYoyaActivity_ViewBinding<RegisterYoyaActivity>(target, finder, source);
  }
}
