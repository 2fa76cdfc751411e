package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.audiocourse.activity.AudioCourseMakeActivity;
import com.solmedex.omsdk.modules.audiocourse.presenter.CoursewareDraftPresenter;

import dagger.internal.MembersInjectors;

/**
 * Builds the audio-course component from a builder that must carry both an AudioCourseModule and
 * an ApplicationComponent. initialize wraps the module's provide factory in a memoizing provider,
 * and getAudioCourse reads the presenter through it. Injecting the activity is a no-op, so the
 * activity receives nothing through inject and must call getAudioCourse.
 */
public final class DaggerAudioCourseMakeComponent implements AudioCourseMakeComponent {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private javax.inject.Provider<CoursewareDraftPresenter> audioCourseProvider;

  private DaggerAudioCourseMakeComponent(Builder builder) {
    assert assertionsOff || builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck caches the first value returned, so every getAudioCourse call on one component
    // returns the same presenter.
    this.audioCourseProvider =
        dagger.internal.DoubleCheck.provider(AudioCourseModuleProvideFactory.create(builder.audioCourseModule));
  }

  @Override
  public void inject(AudioCourseMakeActivity activity) {
    MembersInjectors.<AudioCourseMakeActivity>noOp().injectMembers(activity);
  }

  @Override
  public CoursewareDraftPresenter getAudioCourse() {
    return audioCourseProvider.get();
  }

  public static final class Builder {
    private AudioCourseModule audioCourseModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public AudioCourseMakeComponent build() {
      // Both dependencies are checked here rather than in the setters, so a missing one fails only
      // at build() with IllegalStateException. The setters reject null directly with
      // NullPointerException.
      if (audioCourseModule == null) {
        throw new IllegalStateException(AudioCourseModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAudioCourseMakeComponent(this);
    }

    public Builder setAudioCourseModule(AudioCourseModule audioCourseModule) {
      this.audioCourseModule = dagger.internal.Preconditions.checkNotNull(audioCourseModule);
      return this;
    }

    public Builder setApplicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = dagger.internal.Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
