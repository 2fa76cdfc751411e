package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyMovieActivityDeprecated_ViewBinder implements ViewBinder<MyMovieActivityDeprecated> {
  @Override
  public Unbinder bind(Finder finder, final MyMovieActivityDeprecated target, Object source) {
    // bind only forwards to createUnbinder, which returns a new MyMovieActivityDeprecated_ViewBinding
    // built from target, finder and source.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
    Finder finder, final MyMovieActivityDeprecated target, Object source) {
    return new MyMovieActivityDeprecated_ViewBinding<>(target, finder, source);
  }
}
