/*
 * Produces the binding for ColumnListActivity: bind simply delegates to createBinding, which
 * builds a ColumnListActivity_ViewBinding from the target, Finder and source and returns it as the
 * Unbinder.
 */
package com.solmedex.rrcc.mymovie.submission.treeview;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the ColumnListActivity_ViewBinding that fills the activity's views and wires their clicks.
 */
public final class ColumnListActivity_ViewBinder implements ViewBinder<ColumnListActivity> {
  @Override
  public Unbinder bind(Finder finder, ColumnListActivity target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, ColumnListActivity target, Object source) {
    return new ColumnListActivity_ViewBinding<>(target, finder, source);
  }
}
