package com.solmedex.omsdk.di;

import com.solmedex.omsdk.base.Dagger2Application;

import dagger.internal.MembersInjectors;

/**
 * Implements the application component with nothing to inject. The builder needs no modules, and
 * inject runs Dagger's no-op members injector, leaving the application unchanged.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private DaggerApplicationComponent(Builder builder) {
    assert assertionsOff || builder != null;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(Dagger2Application application) {
    MembersInjectors.<Dagger2Application>noOp().injectMembers(application);
  }

  public static final class Builder {
    private Builder() {}

    public ApplicationComponent build() {
      return new DaggerApplicationComponent(this);
    }
  }
}
