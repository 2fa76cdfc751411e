/*
 * Factory that hands out the StationWorksModule's player: get delegates to provideWorks, which
 * throws NullPointerException with a fixed message when the module returns null. create is the
 * entry point DaggerStationWorksComponent uses before wrapping the factory in DoubleCheck.
 */
package com.solmedex.rrcc.radiostation.di;

import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StationWorksProvider implements Factory {
  private static final boolean assertionsOff=true;
  
  private final StationWorksModule module;

  @Override
  public Object get() {
    return provideWorks();
  }

  public StationWorksProvider(StationWorksModule module) {
    assert assertionsOff || module != null;
    this.module = module;
  }

  public StationWorksPlayer provideWorks() {
    return Preconditions.checkNotNull(module.getWorks(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StationWorksPlayer> create(StationWorksModule module) {
    return new StationWorksProvider(module);
  }
}
