/*
 * Defaults that AudioEffects applies to the native effects on init.
 */
package com.lorlato.audio.effect;

public class EffectSettings {
    public int noiseSuppressMode = 2;
    public int gainTargetLevel = 14;
    public int gainCompressionGain = 5;
}
