/*
 * Fills the presenter field of a CreateCoursewareTypeDetailFragment with a CoursewareListPresenter
 * from the Provider. The constructor or the static create method keeps the provider, and every
 * injectMembers call takes one value from it.
 */
package com.solmedex.omsdk.modules.courseware;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateCoursewareTypeDetailFragmentInjector implements MembersInjector<CreateCoursewareTypeDetailFragment> {
  private static final boolean $assertionsDisabled;

  private final Provider<CoursewareListPresenter> provider;

  static {
    $assertionsDisabled = true;
  }

  public CreateCoursewareTypeDetailFragmentInjector(Provider<CoursewareListPresenter> provider) {
    // The flag is set true in the static block, so this check never throws and a null provider
    // would be stored as given.
    if (!$assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public static MembersInjector<CreateCoursewareTypeDetailFragment> create(Provider<CoursewareListPresenter> provider) {
    return new CreateCoursewareTypeDetailFragmentInjector(provider);
  }

  @Override
  public void injectMembers(CreateCoursewareTypeDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A null fragment fails earlier with NullPointerException, before the provider is asked for
    // anything.
    instance.presenter = provider.get();
  }
}
