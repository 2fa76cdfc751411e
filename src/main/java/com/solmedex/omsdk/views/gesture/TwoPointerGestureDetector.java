/*
 * Adds finger-vector tracking to the base detector for gestures made with two pointers. On each
 * state update it stores, for both the previous and the current event, the vector from pointer 0
 * to pointer 1, which RotateGestureDetector turns into angles.
 */
package com.solmedex.omsdk.views.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerGestureDetector extends BaseGestureDetector {
    protected float prevFingerDiffX, prevFingerDiffY, currFingerDiffX, currFingerDiffY;
    private float prevAngle, currAngle;
    private final float edgeSlop;

    public TwoPointerGestureDetector(Context context) {
        super(context);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        // Runs the base update first, so prevEvent and currEvent are current before the vectors
        // are read.
        super.updateStateByEvent(event);

        final MotionEvent prev = prevEvent;

        // Reset the mPrevious state
        prevAngle =  currAngle = -1f;

        // Store new state
        float px0 = prev.getX(0);
        float py0 = prev.getY(0);
        // Both events need at least two pointers, or index 1 is out of range.
        float px1 = prev.getX(1);
        float py1 = prev.getY(1);
        prevFingerDiffX = px1 - px0;
        prevFingerDiffY = py1 - py0;

        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);
        // e.g. pointers at (10, 20) and (110, 20) give (100, 0).
        currFingerDiffX = cx1 - cx0;
        currFingerDiffY = cy1 - cy0;
    }

    // Gestures are never treated as sloppy
    protected boolean isSloppyGesture(MotionEvent event) {
        return false;
    }
}
