/*
 * Reports two-finger rotation to a listener. When a second finger goes down, that event is copied
 * as the previous one and onRotateBegin decides whether to start; its return value becomes
 * inProgress. While the gesture is in progress, each move updates the finger vectors and calls
 * onRotate. prevEvent advances only when onRotate returns true, so getRotationDegreesDelta
 * measures from the last accepted event. A finger lifting or a cancel calls onRotateEnd and
 * resets.
 */
package com.solmedex.omsdk.views.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.solmedex.omsdk.utils.LogUtil;

public class RotateGestureDetector extends TwoPointerGestureDetector {

    private final OnRotateGestureListener listener;
    private boolean sloppyGesture;

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        LogUtil.e("RotateGestureDetector :handleStartProgressEvent");
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                resetState(); // In case something wrong case

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);

                // See if we have a sloppy gesture
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    // No, start gesture now
                    inProgress = listener.onRotateBegin(this);
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                if (!sloppyGesture) {
                    break;
                }

                // See if we still have a sloppy gesture
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    // No, start normal gesture now
                    inProgress = listener.onRotateBegin(this);
                }
            } break;

            case MotionEvent.ACTION_POINTER_UP: {
                if (!sloppyGesture) {
                    break;
                }
            } break;
        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            // The lifting pointer is still part of this event, so the two-finger state can be
            // updated before ending.
            case MotionEvent.ACTION_POINTER_UP: {
                updateStateByEvent(event);

                if (!sloppyGesture) {
                    listener.onRotateEnd(this);
                }

                resetState();
            } break;

            // No state update here; the listener still sees the values from the last move.
            case MotionEvent.ACTION_CANCEL: {
                if (!sloppyGesture) {
                    listener.onRotateEnd(this);
                }

                resetState();
            } break;

            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(event);

                boolean updatePrevious = false;

                // Skips events whose pressure fell to 67% or less of the previous one, e.g. 0.3 /
                // 0.5 = 0.6 is skipped; a zero previous pressure gives Infinity, which passes, or
                // NaN when both are zero, which is skipped.
                if (currPressure / prevPressure > 0.67f) {
                    updatePrevious = listener.onRotate(this);
                }

                if (updatePrevious) {
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
            } break;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        sloppyGesture = false;
    }

    public float getRotationDegreesDelta() {
        // Previous angle minus current angle of the finger vector: prev (100, 0) is 0 rad and curr
        // (0, 100) is pi/2, so the result is -90 degrees.
        double diffRadians = Math.atan2(prevFingerDiffY, prevFingerDiffX) -
                Math.atan2(currFingerDiffY, currFingerDiffX);
        return (float) (diffRadians * 180 / Math.PI);
    }
}
