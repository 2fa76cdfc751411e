/*
 * Fills the presenter field of a CreateCoursewareTypeFragment from a Provider of
 * CoursewareListPresenter. The constructor or create stores the provider, and injectMembers
 * assigns provider.get() to the fragment on every call.
 */
package com.solmedex.omsdk.modules.courseware;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateCoursewareTypeFragmentInjector implements MembersInjector<CreateCoursewareTypeFragment> {
  private static final boolean $assertionsDisabled;

  private final Provider<CoursewareListPresenter> provider;

  static {
    $assertionsDisabled = true;
  }

  public CreateCoursewareTypeFragmentInjector(Provider<CoursewareListPresenter> provider) {
    // This check only fires when the flag is false, and the static block makes it true, so the
    // provider is kept as passed.
    if (!$assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public static MembersInjector<CreateCoursewareTypeFragment> create(Provider<CoursewareListPresenter> provider) {
    return new CreateCoursewareTypeFragmentInjector(provider);
  }

  @Override
  public void injectMembers(CreateCoursewareTypeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is consulted once for each call, so injecting the same fragment twice reassigns
    // the field.
    instance.presenter = provider.get();
  }
}
