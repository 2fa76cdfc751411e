/*
 * Keeps a ViewPager able to intercept multi-finger gestures even after a child has asked it not to
 * intercept. requestDisallowInterceptTouchEvent is overridden to record the last requested flag.
 * dispatchTouchEvent lifts that flag for events with more than one pointer and restores it after
 * dispatch.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultiTouchViewPager extends ViewPager {
    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean flag) {
        // ViewGroup does not expose this flag, so it is recorded here for dispatchTouchEvent to
        // read.
        disallowIntercept = flag;

        super.requestDisallowInterceptTouchEvent(flag);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            if (disallowIntercept) {
                // 多点触控时临时允许拦截，分发后再恢复
                requestDisallowInterceptTouchEvent(false);
                boolean handled = super.dispatchTouchEvent(ev);
                // Restoring through the override keeps disallowIntercept in step and passes the
                // request back up to the parents again.
                requestDisallowInterceptTouchEvent(true);
                return handled;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
