package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.courseware.CoursewareListPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that reads the list presenter from a CoursewareModule on each get(). It rejects a null
 * result with NullPointerException. Because assertionsOff is always true, the constructor's assert
 * never checks the module.
 */
public final class CoursewareModuleProvidePresenterFactory
        implements Factory<CoursewareListPresenter> {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private final CoursewareModule module;

  public CoursewareModuleProvidePresenterFactory(
      CoursewareModule module) {
    assert assertionsOff || module != null;
    this.module = module;
  }


  public CoursewareListPresenter get() {
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CoursewareListPresenter> create(
      CoursewareModule module) {
    return new CoursewareModuleProvidePresenterFactory(module);
  }
}
