package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyMovieActivity_ViewBinder implements ViewBinder<MyMovieActivity> {
  @Override
  public Unbinder bind(Finder finder, final MyMovieActivity target, Object source) {
    // bind only forwards to createUnbinder, which returns a new MyMovieActivity_ViewBinding built from
    // target, finder and source.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
    Finder finder, final MyMovieActivity target, Object source) {
    return new MyMovieActivity_ViewBinding<>(target, finder, source);
  }
}
