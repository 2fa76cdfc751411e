/*
 * Carries a player command code: pause is 0, start is 1 and start-one-frame is 2. @IntRange checks
 * the range only at lint time, and the value is stored unchanged.
 */
package com.solmedex.omsdk.modules.albummovie.event;

import android.support.annotation.IntRange;

public class PlayerOperationEvent {

    public final static int PAUSE_EVENT = 0;

    public final static int START_EVENT = 1;

    public final static int START_ONE_FRAME_EVENT = 2;

    public PlayerOperationEvent(@IntRange(from = PAUSE_EVENT, to = START_ONE_FRAME_EVENT) int event) {
        this.event = event;
    }

    int event;

    public int getEvent() {
        return this.event;
    }
}
