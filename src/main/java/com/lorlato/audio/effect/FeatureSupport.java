/*
 * Static pass-through to the AudioEffects checks, which report noise suppression and gain control
 * as supported and echo cancel as not.
 */
package com.lorlato.audio.effect;

import com.lorlato.wrapper.WebRTC.AudioEffects;

public class FeatureSupport {

    public static boolean isNoiseSuppressSupported() {
        return AudioEffects.isNoiseSuppressSupported();
    }

    public static boolean isGainControlSupported() {
        return AudioEffects.isGainControlSupported();
    }

    public static boolean isEchoCancelSupported() {
        return AudioEffects.isEchoCancelSupported();
    }
}
