package com.solmedex.omsdk.di;

import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListFragment;
import com.solmedex.omsdk.modules.courseware.CoursewareListFragmentInjector;
import com.solmedex.omsdk.modules.courseware.CoursewareListPresenter;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeDetailFragment;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeDetailFragmentInjector;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeFragment;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeFragmentInjector;

import dagger.internal.MembersInjectors;

/**
 * Builds the courseware component from a CoursewareModule and an ApplicationComponent. initialize
 * creates one memoized presenter provider and shares it among the three fragment injectors, so
 * every injected fragment of one component gets the same presenter. A memoized DAO provider is
 * also built from the same module. Injecting the list activity does nothing.
 */
public final class DaggerCoursewareComponent implements CoursewareComponent {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private dagger.MembersInjector<CoursewareListFragment>
      coursewareListInjector;

  private dagger.MembersInjector<CreateCoursewareTypeDetailFragment>
      detailInjector;

  private dagger.MembersInjector<CreateCoursewareTypeFragment> typeInjector;

  private javax.inject.Provider<MovieDao> movieDaoProvider;

  private javax.inject.Provider<CoursewareListPresenter> coursewarePresenterProvider;

  private DaggerCoursewareComponent(Builder builder) {
    assert assertionsOff || builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The presenter provider is created first because each fragment injector below is built from
    // it.
    this.coursewarePresenterProvider =
        dagger.internal.DoubleCheck.provider(CoursewareModuleProvidePresenterFactory.create(builder.coursewareModule));
    // Each injector receives the same cached provider. For example, injecting a list fragment and
    // then a type fragment gives both the presenter the module returned first.
    this.coursewareListInjector = CoursewareListFragmentInjector.create(coursewarePresenterProvider);
    this.detailInjector =
        CreateCoursewareTypeDetailFragmentInjector.create(coursewarePresenterProvider);
    this.typeInjector = CreateCoursewareTypeFragmentInjector.create(coursewarePresenterProvider);
    // Wrapped in DoubleCheck, like the presenter, so the DAO is read from the module at most once
    // per component.
    this.movieDaoProvider =
        dagger.internal.DoubleCheck.provider(CoursewareModuleProvideMovieDaoFactory.create(builder.coursewareModule));
  }

  @Override
  public void inject(CoursewareListActivity context) {
    // The activity has no members to fill here; it is handed to Dagger's no-op injector.
    MembersInjectors.<CoursewareListActivity>noOp().injectMembers(context);
  }

  @Override
  public void inject(CoursewareListFragment context) {
    coursewareListInjector.injectMembers(context);
  }

  @Override
  public void inject(CreateCoursewareTypeDetailFragment context) {
    detailInjector.injectMembers(context);
  }

  @Override
  public void inject(CreateCoursewareTypeFragment context) {
    typeInjector.injectMembers(context);
  }

  public static final class Builder {
    private CoursewareModule coursewareModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public CoursewareComponent build() {
      // build() fails with IllegalStateException naming whichever dependency is unset, checking
      // the module before the application component.
      if (coursewareModule == null) {
        throw new IllegalStateException(CoursewareModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCoursewareComponent(this);
    }

    public Builder setCoursewareModule(CoursewareModule coursewareModule) {
      this.coursewareModule = dagger.internal.Preconditions.checkNotNull(coursewareModule);
      return this;
    }

    public Builder setApplicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = dagger.internal.Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
