/*
 * Callback that reports progress as current and total counts, and completion with a success flag.
 */
package com.solmedex.omsdk.interfaces;

public interface OnProgressListener {


    void onDone(boolean ok);

    void onProgress(long current, long total);
}
