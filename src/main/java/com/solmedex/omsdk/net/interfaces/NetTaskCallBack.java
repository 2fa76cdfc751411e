/*
 * Two-step callback for a network task: onPre first, then onDone.
 */
package com.solmedex.omsdk.net.interfaces;

public interface NetTaskCallBack {

    public void onPre();

    /**
     * Receives either a result or a Throwable, so implementations must check error before using
     * resultObj.
     */
    public void onDone(Object resultObj, Throwable error);
}
