/*
 * Declares a single no-argument callback, onComplete, for reporting that some work has finished.
 */
package com.solmedex.omsdk.modules.videomovie.callbacks;

public interface VideoMovieCallback {
    void onComplete();
}
