/*
 * Callback with a single start() hook that takes no arguments.
 */
package com.solmedex.omsdk.modules.albummovie;

public interface ActionCallback {
    void start();
}
