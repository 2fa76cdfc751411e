/*
 * Butter Knife binder for ComplaintsReportActivity: bind passes the target, finder and source to a
 * new ComplaintsReportActivity_ViewBinding and returns it as the Unbinder.
 */
package com.solmedex.rrcc.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ComplaintsReportActivity_ViewBinder implements ViewBinder<ComplaintsReportActivity> {
  @Override
  public Unbinder bind(Finder finder, ComplaintsReportActivity target, Object source) {
    return new ComplaintsReportActivity_ViewBinding<>(target, finder, source);
  }
}
