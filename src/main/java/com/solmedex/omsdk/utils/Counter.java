/*
 * Keeps one shared clock whose reading is elapsed plus, while running, the time since
 * runningSince. pause folds that gap into elapsed, and resume starts a new gap. start cancels any
 * earlier timer but keeps elapsed, so a new start continues from the stopped total unless reset
 * runs first. Every method locks the instance, so ticks and controls see the same fields.
 */
package com.solmedex.omsdk.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The recording clock: ticks the elapsed milliseconds, less the paused time, every 10 ms on a
 * timer thread.
 */
public class Counter {
    public interface CallBack {
        void tick(long millis);
    }

    private static Counter instance;
    private Timer timer;
    private long elapsed;
    private long runningSince;
    private boolean paused;

    public static synchronized Counter getInstance() {
        if (instance == null) {
            instance = new Counter();
        }
        return instance;
    }

    public synchronized void start(final CallBack callBack) {
        stop();
        paused = false;
        runningSince = System.currentTimeMillis();
        // The timer thread is a daemon, and tick runs on it rather than on the UI thread.
        timer = new Timer("Counter", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callBack.tick(getMillis());
            }
        }, 0, 10);
    }

    private synchronized long getMillis() {
        // For example, with elapsed 3000 and a resume 500 ms ago, the reading is 3500.
        return paused ? elapsed : elapsed + System.currentTimeMillis() - runningSince;
    }

    public synchronized void pause() {
        if (!paused) {
            elapsed = getMillis();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (paused) {
            runningSince = System.currentTimeMillis();
            paused = false;
        }
    }

    /**
     * Stops the clock and returns the milliseconds it counted.
     */
    public synchronized long stop() {
        if (timer != null) {
            elapsed = getMillis();
            paused = true;
            timer.cancel();
            timer = null;
        }
        return elapsed;
    }

    public synchronized void reset() {
        // stop is called first so the timer is cancelled before the total is cleared.
        stop();
        elapsed = 0;
    }
}
