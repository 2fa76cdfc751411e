/*
 * Tracks how the centroid of all touching pointers moves and reports it to a listener as a move
 * gesture. A first finger going down stores the starting event, the next move asks onMoveBegin
 * whether to start, and later moves compute the focus delta and call onMove. Lifting the last
 * finger or a cancel calls onMoveEnd and resets. prevEvent advances only on accepted moves, so
 * getFocusDelta is measured from the last accepted event.
 */
package com.solmedex.omsdk.views.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class ScaleGestureDetector2 extends BaseGestureDetector {
    private static final PointF ZERO_POINT = new PointF();

    private final OnScaleGestureListener listener;
    private PointF accumulatedFocus = new PointF();
    private PointF focusDelta = new PointF();
    private PointF currFocus;
    private PointF prevFocus;

    public interface OnScaleGestureListener {
        boolean onMove(ScaleGestureDetector2 detector);
        boolean onMoveBegin(ScaleGestureDetector2 detector);
        void onMoveEnd(ScaleGestureDetector2 detector);
    }

    public ScaleGestureDetector2(Context context, OnScaleGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                resetState(); // In case something wrong case

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                // The previous and current events are the same here, so the first focus delta is
                // zero.
                updateStateByEvent(event);
            } break;
            case MotionEvent.ACTION_MOVE: {
                // The listener decides whether a move gesture begins; returning false keeps
                // asking on later moves.
                inProgress = listener.onMoveBegin(this);
            } break;
        }
    }

    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                listener.onMoveEnd(this);
                resetState(); // Reset PointF of event
            } break;
            // Start-phase moves do not update state, so the first delta here is measured from the
            // down event's position.
            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(event);

                // Same pressure filter as rotation: a move whose pressure drops to 67% or less of
                // the previous event's pressure is ignored.
                if (currPressure / prevPressure > 0.67f) {
                    if (listener.onMove(this)) {
                        // prevEvent advances only when onMove returns true, so deltas keep
                        // building from the last accepted event.
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }
            } break;
        }
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        final MotionEvent prev = prevEvent;

        // Calculate each Focus Point
        currFocus = getFocusPoint(event);
        prevFocus = getFocusPoint(prev);

        // Focus delta is zero when the pointer count changed, and is accumulated otherwise
        final boolean mPrevFingerIsDown = (prev.getPointerCount() != event.getPointerCount());
        final PointF mFocusDeltaExternal = mPrevFingerIsDown ? ZERO_POINT :
                new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        // accumulatedFocus sums every delta, and resetState does not clear it.
        accumulatedFocus.x += mFocusDeltaExternal.x;
        accumulatedFocus.y += mFocusDeltaExternal.y;
        focusDelta = mFocusDeltaExternal;
    }

    private PointF getFocusPoint(MotionEvent event) {
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // Every MotionEvent has at least one pointer, so count is never zero; pointers at (0, 0)
        // and (100, 0) give (50, 0).
        return new PointF(sumX / count, sumY / count);
    }

    /**
     * May return the shared ZERO_POINT, so callers must not modify the returned point.
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }
}
