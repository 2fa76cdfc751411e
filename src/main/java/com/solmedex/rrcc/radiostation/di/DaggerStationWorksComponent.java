/*
 * Dagger-style component that builds a cached StationWorksPlayer provider from a
 * StationWorksModule and implements StationWorksInjector. The Builder must receive both a module
 * and an ApplicationComponent before build, which passes itself to the private constructor, where
 * initialize wires the provider.
 */
package com.solmedex.rrcc.radiostation.di;

import com.solmedex.omsdk.di.ApplicationComponent;
import com.solmedex.rrcc.radiostation.StationWorksActivity;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerStationWorksComponent implements StationWorksInjector {
  private Provider<StationWorksPlayer> stationProvider;

  private DaggerStationWorksComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck memoizes the factory, so the module's player is read and null-checked once and
    // then reused for this component's lifetime.
    this.stationProvider =
        DoubleCheck.provider(StationWorksProvider.create(builder.stationModule));
  }

  @Override
  public void inject(StationWorksActivity stationWorksActivity) {
    MembersInjectors.<StationWorksActivity>noOp().injectMembers(stationWorksActivity);
  }

  public static final class Builder {
    private StationWorksModule stationModule;

    private ApplicationComponent appComponent;

    private Builder() {}

    /**
     * Fails with IllegalStateException naming the missing type; the module is checked first, so
     * with neither set the message names StationWorksModule.
     */
    public StationWorksInjector build() {
      if (stationModule == null) {
        throw new IllegalStateException(StationWorksModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerStationWorksComponent(this);
    }

    public Builder stationModule(StationWorksModule stationModule) {
      // Null is rejected at once by checkNotNull rather than at build time.
      this.stationModule = Preconditions.checkNotNull(stationModule);
      return this;
    }

    public Builder appComponent(ApplicationComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
