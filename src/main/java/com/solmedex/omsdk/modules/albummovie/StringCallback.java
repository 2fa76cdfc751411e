/*
 * Callback that delivers a String response; its single accept method takes a String whatever T is.
 */
package com.solmedex.omsdk.modules.albummovie;

public interface StringCallback<T> {
    void accept(String response);
}
