package com.solmedex.omsdk.modules.courseware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Delegates view and click binding to CreateCoursewareTypeDetailFragment_ViewBinding; its Unbinder releases
 * them.
 */
public final class CreateCoursewareTypeDetailFragment_ViewBinder implements ViewBinder<CreateCoursewareTypeDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, CreateCoursewareTypeDetailFragment target, Object source) {
    return new CreateCoursewareTypeDetailFragment_ViewBinding<>(target, finder, source);
  }
}
