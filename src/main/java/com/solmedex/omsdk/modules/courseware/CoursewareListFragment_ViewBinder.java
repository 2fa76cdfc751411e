package com.solmedex.omsdk.modules.courseware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Delegates view and click binding to CoursewareListFragment_ViewBinding; its Unbinder releases them.
 */
public final class CoursewareListFragment_ViewBinder implements ViewBinder<CoursewareListFragment> {
  @Override
  public Unbinder bind(Finder finder, CoursewareListFragment target, Object source) {
    return new CoursewareListFragment_ViewBinding<>(target, finder, source);
  }
}
