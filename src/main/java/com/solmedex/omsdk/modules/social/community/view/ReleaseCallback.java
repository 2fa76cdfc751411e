/*
 * Lets a caller show a toast message and dismiss it again.
 */
package com.solmedex.omsdk.modules.social.community.view;

public interface ReleaseCallback {
    void showToast(String message);
    void dismissToast();
}
