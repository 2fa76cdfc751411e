/*
 * Hooks for a host to start a draft video and learn it finished.
 */
package com.solmedex.omsdk.modules.localplayer;

public interface PlayerCallback {
    void onPlayDraftVideo(String didianDraftId);
    void onPlayedDraftVideo();
}
