/*
 * Callback set for progress values, errors, warnings, success results and completion.
 */
package com.solmedex.rrcc.radiostation.mvp;

public interface MessageSink {

    void onUpdate(Object value);

    void onError(String message);

    void onWarning(String message);

    void onSuccess(Object object);

    void onComplete();
}
