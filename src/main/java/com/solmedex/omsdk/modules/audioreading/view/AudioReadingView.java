/*
 * Callbacks the audio-reading screen receives for loaded data, messages, the loading indicator and
 * an incoming call.
 */
package com.solmedex.omsdk.modules.audioreading.view;

/**
 * 有声阅读 View
 *
 */

public interface AudioReadingView {

    void onDataLoaded(Object data);

    void showTip(String message);

    void showErrorMessage(String message);

    void showLoading();

    void hideLoading();

    void onPhoneRinging();

}
