package com.solmedex.omsdk.modules.courseware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Delegates view and click binding to CoursewareListActivity_ViewBinding; its Unbinder releases them.
 */
public final class CoursewareListActivity_ViewBinder implements ViewBinder<CoursewareListActivity> {
  @Override
  public Unbinder bind(Finder finder, CoursewareListActivity target, Object source) {
    return new CoursewareListActivity_ViewBinding<>(target, finder, source);
  }
}
