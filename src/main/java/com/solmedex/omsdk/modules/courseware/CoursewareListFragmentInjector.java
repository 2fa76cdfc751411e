/*
 * Fills the presenter field of a CoursewareListFragment from a Provider of
 * CoursewareListPresenter. The provider is kept by the constructor or by create, and each
 * injectMembers call asks it for a presenter and assigns it.
 */
package com.solmedex.omsdk.modules.courseware;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoursewareListFragmentInjector implements MembersInjector<CoursewareListFragment> {
  private static final boolean $assertionsDisabled;

  private final Provider<CoursewareListPresenter> provider;

  static {
    $assertionsDisabled = true;
  }

  public CoursewareListFragmentInjector(Provider<CoursewareListPresenter> provider) {
    // The guard only throws while the flag is false, and the static block sets it true, so the
    // provider is stored without a null check.
    if (!$assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public static MembersInjector<CoursewareListFragment> create(Provider<CoursewareListPresenter> provider) {
    return new CoursewareListFragmentInjector(provider);
  }

  @Override
  public void injectMembers(CoursewareListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A null target is rejected above, so this assignment runs only on a real fragment.
    instance.presenter = provider.get();
  }
}
