/*
 * Collects what one network call reports through NetTaskCallBack so a test can wait for it. onDone
 * stores the result and error and marks the answer done, and awaitError drives the Robolectric
 * main looper in 5 ms naps until then, failing after 20 seconds.
 */
package com.solmedex.omsdk.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;

import org.robolectric.shadows.ShadowLooper;

/**
 * What a screen's callback hears from a client call, awaited on the main looper.
 */
public class Answer implements NetTaskCallBack {
    public Object result;
    public Throwable error;
    private boolean done;

    @Override
    public void onPre() {
    }

    @Override
    public void onDone(Object resultObj, Throwable error) {
        this.result = resultObj;
        this.error = error;
        done = true;
    }

    @SuppressWarnings("unchecked")
    public <T> T await() throws InterruptedException {
        // awaitError runs first, as the message argument, so the wait happens before error is
        // read; a failed call then shows its error text.
        assertNull(String.valueOf(awaitError()), error);
        return (T) result;
    }

    public Throwable awaitError() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no answer", done);
        return error;
    }
}
