/*
 * Base for touch gesture detectors that split a gesture into a start phase and an in-progress
 * phase, chosen by the inProgress flag. Subclasses set inProgress from their start handler and
 * call resetState to return to the start phase. updateStateByEvent keeps a private copy of the
 * current event and derives timeDelta and both pressures from the stored previous event.
 */
package com.solmedex.omsdk.views.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {
    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context){
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so a second finger going down arrives as plain
        // ACTION_POINTER_DOWN.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (!inProgress) {
            // Handles first part of sequence of events
            handleStartProgressEvent(action, event);
        } else {
            // Handles last part of sequence of events
            handleInProgressEvent(action, event);
        }
        // Always reports the event as consumed, in either phase.
        return true;
    }

    protected abstract void handleStartProgressEvent(int action, MotionEvent event);

    protected abstract void handleInProgressEvent(int action, MotionEvent event);

    // Store the current event and update time delta and pressures against the previous event
    protected void updateStateByEvent(MotionEvent event) {
        // prevEvent must already be set, as the subclasses do with MotionEvent.obtain before their
        // first call.
        final MotionEvent prev = prevEvent;
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        // Copies the event, because the instance passed in is recycled by the framework after
        // dispatch.
        currEvent = MotionEvent.obtain(event);
        timeDelta = event.getEventTime() - prev.getEventTime();
        currPressure = event.getPressure(event.getActionIndex());
        prevPressure =  prev.getPressure(prev.getActionIndex());
    }

    // Reset prevEvent, currEvent
    protected  void resetState() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }

}
