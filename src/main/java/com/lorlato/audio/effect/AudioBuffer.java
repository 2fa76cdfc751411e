package com.lorlato.audio.effect;

/**
 * One frame of 16-bit PCM samples handed to EffectProcessor: its input and the processed output.
 */
public class AudioBuffer {
    public int sampleRate;
    public short[] input;
    public short[] output;

    public AudioBuffer(int sampleRate, short[] input) {
        this.sampleRate = sampleRate;
        this.input = input;
    }
}
