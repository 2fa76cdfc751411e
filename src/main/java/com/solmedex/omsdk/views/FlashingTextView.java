/*
 * Makes the text blink. A background thread posts a step to the UI thread once a second, and each
 * step fades the view out to INVISIBLE or back in to VISIBLE over 500 ms. Detaching from the
 * window ends the thread and reattaching restarts it. stopFlashing ends blinking for good because
 * stopped is never cleared.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class FlashingTextView extends TextView implements Runnable {

    private boolean running = false;
    private boolean stopped = false;
    private boolean resumeOnAttach = false;
    private volatile Thread thread;

    private AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
    private AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);

    public FlashingTextView(Context context) {
        super(context);
    }

    public FlashingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startFlashing() {
        // running stops a second thread from starting while one is active.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach && !stopped) {
            resumeOnAttach = false;
            startFlashing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (running) {
            resumeOnAttach = true;
            running = false;
            Thread current = thread;
            // Clearing thread makes the loop condition fail, and interrupt cuts the current sleep
            // short; the resulting InterruptedException ends run through the catch.
            thread = null;
            if (current != null) {
                current.interrupt();
            }
        }
        super.onDetachedFromWindow();
    }

    public void stopFlashing() {
        this.stopped = true;
        running = false;
    }

    @Override
    public void run() {
        try {
            // The thread identity check lets a thread that was replaced after a detach and
            // reattach exit on its next pass, even while a new one runs.
            while (!stopped && thread == Thread.currentThread()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (FlashingTextView.this == null || stopped) { // 防空指针
                            return;
                        }
                        if (getVisibility() == VISIBLE) {
                            hideAnimation.setDuration(500);
                            startAnimation(hideAnimation);
                            // INVISIBLE keeps the view's layout space, so surrounding views do not
                            // shift while it blinks.
                            setVisibility(INVISIBLE);
                        } else {
                            showAnimation.setDuration(500);
                            startAnimation(showAnimation);
                            setVisibility(VISIBLE);

                        }
                    }
                });
                Thread.sleep(1000);
            }
        } catch (Exception e) {
        }
    }

}
