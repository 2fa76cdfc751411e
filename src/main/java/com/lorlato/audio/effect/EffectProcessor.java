/*
 * Runs arrays of short samples through native audio effects chosen by an EffectConfig. Both
 * process methods copy the first offset samples and check that some enabled effect is supported.
 * They then hand the copy to applyEffects, which chains noise suppression, echo cancellation and
 * gain control on one AudioEffects engine. The settings methods pass through to that engine, and
 * release frees it only once it is initialized.
 */
package com.lorlato.audio.effect;

import android.util.Log;

import com.lorlato.wrapper.WebRTC.AudioEffects;

public class EffectProcessor {

    private AudioEffects engine;
    private AudioBuffer buffer;
    private EffectConfig config;

    /**
     * Only noise suppression triggers init here. With gain control alone, the engine stays
     * uninitialized until init() is called, so every effect returns its input unchanged.
     */
    public EffectProcessor(AudioBuffer buffer, EffectConfig config) {
        this.buffer = buffer;
        this.config = config;
        this.engine = new AudioEffects();

        if (config.noiseSuppressEnabled) {
            init();
        }
    }

    public void init() {
        if (!this.engine.isInitialized()) {
            // The sample rate comes from the AudioBuffer, not from config.sampleRate.
            engine.init(buffer.sampleRate);
        }
    }

    /**
     * offset is a sample count: the first offset samples of buffer.input are processed and replace
     * buffer.output. Returns false and leaves output untouched when no enabled effect is
     * supported.
     */
    public boolean processFrame(AudioBuffer buffer, int offset) {
        if (isEffectAvailable()) {
            short[] recordedData = new short[offset];
            System.arraycopy(buffer.input, 0, recordedData, 0, offset);
            buffer.output = applyEffects(recordedData, offset);
            return true;
        }
        return false;
    }

    public short[] processBuffer(short[] data, int offset) {
        if (isEffectAvailable()) {
            short[] recordedData = new short[offset];
            System.arraycopy(data, 0, recordedData, 0, offset);
            return applyEffects(recordedData, offset);
        }
        return data;
    }

    /**
     * && binds tighter than ||, so each flag is paired with its own support check. Because echo
     * cancel reports unsupported, echoCancelEnabled alone yields false.
     */
    private boolean isEffectAvailable() {
        return config.noiseSuppressEnabled && FeatureSupport.isNoiseSuppressSupported()
                || config.gainControlEnabled && FeatureSupport.isGainControlSupported()
                || config.echoCancelEnabled && FeatureSupport.isEchoCancelSupported();
    }

    // Logs the first ten samples and the total length
    private void logData(String tag, short[] data) {

        StringBuffer sb = new StringBuffer();
        sb.append(tag);

        for(int i = 0; i < 10; i++) {
            sb.append("[" + data[i] + "]");
        }

        sb.append("{" + data.length + "}");

        Log.e("ProcessData", sb.toString());
    }

    /**
     * The result is non-null whenever any flag is set, because each apply call falls back to a
     * non-null input. Echo cancel gets the raw data plus the noise-suppressed result, or null.
     */
    private short[] applyEffects(short[] data, int offset) {
        short[] processData = null;

        logData("recordedData", data);

        if (config.noiseSuppressEnabled) {
            Log.i("Effect11", "ns-----");
            processData = this.engine.applyNoiseSuppress(data, offset);
        }

        if (config.echoCancelEnabled) {
            Log.i("Effect11", "echoCancel-----");
            processData = this.engine.applyEchoCancel(data, processData, offset);
        }

        if (config.gainControlEnabled) {
            if (processData == null) {
                processData = data;
            }
            Log.i("Effect11", "gainControl-----");
            processData = this.engine.applyGainControl(processData, offset);
        }

        logData("processData", processData);

        return processData;
    }

    public void setNoiseSuppressMode(int mode) {
        this.engine.setNoiseSuppressMode(mode);
    }

    public void setGainConfig(int targetLevel, int compressionGain) {
        this.engine.setGainConfig(targetLevel, compressionGain);
    }

    public EffectSettings getSettings() {
        return this.engine.getSettings();
    }

    public void release() {
        if (this.engine.isInitialized()) {
            this.engine.release();
        }
    }
}
