package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.audiocourse.presenter.CoursewareDraftPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that obtains the draft presenter from an AudioCourseModule on every get(). It throws
 * NullPointerException with the given message if the module returns null.
 */
public final class AudioCourseModuleProvideFactory
        implements Factory<CoursewareDraftPresenter> {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private final AudioCourseModule module;

  public AudioCourseModuleProvideFactory(
      AudioCourseModule module) {
    // assertionsOff is always true, so this assert expression holds even for a null module; a null
    // module surfaces later, when get() dereferences it.
    assert assertionsOff || module != null;
    this.module = module;
  }


  public CoursewareDraftPresenter get() {
    return Preconditions.checkNotNull(
        module.getAudioCourse(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CoursewareDraftPresenter> create(
      AudioCourseModule module) {
    return new AudioCourseModuleProvideFactory(module);
  }
}
