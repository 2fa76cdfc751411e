/*
 * Butter Knife binder that casts the target to `MyMovieContentFragment` and returns a
 * `MyMovieContentFragment_ViewBinding` that binds its views from `source` through `finder`.
 */
package com.solmedex.rrcc.mymovie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyMovieContentFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (MyMovieContentFragment) target, source);
  }

  public Unbinder createUnbinder(Finder finder, MyMovieContentFragment target, Object source) {
    return new MyMovieContentFragment_ViewBinding<>(target, finder, source);
  }
}
