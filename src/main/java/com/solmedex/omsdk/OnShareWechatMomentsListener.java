/*
 * Argument-free callback invoked for sharing to WeChat Moments.
 */
package com.solmedex.omsdk;

public interface OnShareWechatMomentsListener {
    void onShareWechatMoments();
}
