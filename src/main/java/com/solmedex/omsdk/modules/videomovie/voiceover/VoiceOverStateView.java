/*
 * Receives from the timeline logic whether the draft holds any voice-over clips.
 */
package com.solmedex.omsdk.modules.videomovie.voiceover;

public interface VoiceOverStateView {

    void setEmptyState(boolean isEmpty);
}
