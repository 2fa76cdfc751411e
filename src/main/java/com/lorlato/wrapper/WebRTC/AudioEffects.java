/*
 * Owns one native noise suppressor, one echo canceller and one gain controller. init loads the
 * native library and then initializes each effect separately, recording success in a ready flag.
 * Each apply method returns its input unchanged when its flag is false or the native call returns
 * null. EffectSettings keeps the last mode and gain values so that each init reapplies them.
 */
package com.lorlato.wrapper.WebRTC;

import android.util.Log;

import com.lorlato.audio.effect.EffectSettings;

public class AudioEffects {

    /**
     * Per-effect success flags set by init; they are package-private and cleared by release.
     */
    boolean nsReady = false;
    boolean echoReady = false;
    boolean gainReady = false;

    private boolean initialized = false;
    private EffectSettings settings = new EffectSettings();

    private NoiseSuppress noiseSuppress;
    private EchoCancel echoCancel;
    private GainControl gainControl;

    public AudioEffects() {
        this.noiseSuppress = new NoiseSuppress();
        this.echoCancel = new EchoCancel();
        this.gainControl = new GainControl();
    }

    public boolean init(int sampleRate) {

        // If the library cannot load, initialized stays false, so the next EffectProcessor.init
        // call tries loading again.
        if (!loadNativeLibrary()) {
            return false;
        }

        // A failed effect does not stop the others, and initialized becomes true even if all three
        // fail.
        this.nsReady = noiseSuppress.init(sampleRate);
        if (this.nsReady) {
            noiseSuppress.setMode(settings.noiseSuppressMode);
        }

        this.echoReady = echoCancel.init(sampleRate);
        this.gainReady = gainControl.init(sampleRate);

        if (this.gainReady) {
            gainControl.setConfig(settings.gainTargetLevel, settings.gainCompressionGain);
        }

        this.initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    private boolean loadNativeLibrary() {
        boolean result = true;
        try {
            System.loadLibrary("rtcAudioEffect");
        } catch (UnsatisfiedLinkError e) {
            Log.e("TAG", "Couldn't load lib:   - " + e.getMessage());
            result = false;
        }

        return result;
    }

    public void setNoiseSuppressMode(int mode) {
        // Stored first so the mode survives release and is reapplied by the next init.
        this.settings.noiseSuppressMode = mode;
        noiseSuppress.setMode(mode);
    }

    public void setGainConfig(int targetLevel, int compressionGain) {
        this.settings.gainTargetLevel = targetLevel;
        this.settings.gainCompressionGain = compressionGain;
        gainControl.setConfig(targetLevel, compressionGain);
    }

    public EffectSettings getSettings() {
        return this.settings;
    }

    public short[] applyNoiseSuppress(short[] recordData, int offset) {
        if (!this.nsReady) {
            return recordData;
        }

        Log.i("ProcessData", "--->processNoiseSuppress");
        short[] processData = noiseSuppress.process(recordData, offset);
        return processData != null ? processData : recordData;
    }

    public short[] applyEchoCancel(short[] recordData, short[] playData, int offset) {
        if (!this.echoReady) {
            return recordData;
        }

        short[] processData = echoCancel.process(recordData, playData, offset);
        // On a null native result, falls back to playData (the upstream output) when present,
        // otherwise to the raw recording.
        return processData != null ? processData : (playData == null ? recordData : playData);
    }

    public short[] applyGainControl(short[] playData, int offset) {
        if (!this.gainReady) {
            return playData;
        }

        short[] processData = gainControl.process(playData, offset);
        return processData != null ? processData : playData;
    }

    // Release native resources
    public void release() {
        noiseSuppress.release();
        echoCancel.release();
        gainControl.release();
        // Clearing the flags makes later apply calls pass their input through. It also makes
        // isInitialized report false, so init can run again.
        this.nsReady = false;
        this.echoReady = false;
        this.gainReady = false;
        this.initialized = false;
    }

    /**
     * These are fixed answers, not runtime probes, and FeatureSupport relies on them to gate
     * EffectProcessor.
     */
    public static boolean isNoiseSuppressSupported() {
        return true;
    }

    public static boolean isGainControlSupported() {
        return true;
    }

    public static boolean isEchoCancelSupported() {
        return false;
    }
}
