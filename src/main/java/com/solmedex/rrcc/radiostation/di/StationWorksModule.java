/*
 * Holds one StationWorksPlayer handed in at construction and returns it unchanged; null is only
 * rejected later, by StationWorksProvider.
 */
package com.solmedex.rrcc.radiostation.di;

import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;

public class StationWorksModule {

    StationWorksPlayer worksRepo;

    public StationWorksModule(StationWorksPlayer works) {
        this.worksRepo = works;
    }

    StationWorksPlayer getWorks() {
        return this.worksRepo;
    }

}
