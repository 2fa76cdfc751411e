/*
 * Plain sample rate and effect flags that EffectProcessor reads.
 */
package com.lorlato.audio.effect;

public class EffectConfig {
    public int sampleRate;
    public boolean echoCancelEnabled;
    public boolean noiseSuppressEnabled;
    public boolean gainControlEnabled;
}
