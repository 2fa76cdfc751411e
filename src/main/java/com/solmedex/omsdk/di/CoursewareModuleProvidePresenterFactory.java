package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.courseware.CoursewareListPresenter;

import dagger.internal.b;
import dagger.internal.c;

/**
 * Provider that reads the presenter already stored in CoursewareModule each time.
 */
public final class CoursewareModuleProvidePresenterFactory
        implements b<CoursewareListPresenter> {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private final CoursewareModule module;

  public CoursewareModuleProvidePresenterFactory(
      CoursewareModule module) {
    // assertionsOff is fixed to true, so this check never fires for a null module.
    assert assertionsOff || module != null;
    this.module = module;
  }

  @Override
  public CoursewareListPresenter b() {
    return get();
  }

  /**
   * Yields the presenter passed to the module's constructor, the same instance each call.
   */
  public CoursewareListPresenter get() {
    return c.a(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b<CoursewareListPresenter> create(
      CoursewareModule module) {
    return new CoursewareModuleProvidePresenterFactory(module);
  }
}
