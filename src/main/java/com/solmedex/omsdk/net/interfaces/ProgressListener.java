/*
 * Reports how far a transfer has gone, with bytes so far first and the total second.
 */
package com.solmedex.omsdk.net.interfaces;

public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes);
}
