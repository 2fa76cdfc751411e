/*
 * Links CreateCoursewareTypeFragment to its view binding. bind returns a new binding for the
 * target, built with the given finder and source.
 */
package com.solmedex.omsdk.modules.courseware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateCoursewareTypeFragment_ViewBinder implements ViewBinder<CreateCoursewareTypeFragment> {
  @Override
  public Unbinder bind(Finder finder, final CreateCoursewareTypeFragment target, Object source) {
    // The returned Unbinder is that binding.
    return new CreateCoursewareTypeFragment_ViewBinding<>(target, finder, source);
  }
}
