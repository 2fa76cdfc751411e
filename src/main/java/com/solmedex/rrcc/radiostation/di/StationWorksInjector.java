/*
 * Contract for supplying dependencies to a StationWorksActivity instance.
 */
package com.solmedex.rrcc.radiostation.di;

import com.solmedex.rrcc.radiostation.StationWorksActivity;

public interface StationWorksInjector {

    void inject(StationWorksActivity stationWorksActivity);

}
