/*
 * Connects H5ReprintActivity to its view binding. bind forwards to createBinding, which builds an
 * H5ReprintActivity_ViewBinding from the target, finder and source and returns it as the Unbinder.
 */
package com.solmedex.rrcc.h5reprint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class H5ReprintActivity_ViewBinder implements ViewBinder<H5ReprintActivity> {
  @Override
  public Unbinder bind(Finder finder, H5ReprintActivity target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, H5ReprintActivity target, Object source) {
    return new H5ReprintActivity_ViewBinding<>(target, finder, source);
  }
}
