/*
 * Wraps a native gain controller held by an opaque handle, where zero means no instance. init must
 * succeed before setConfig or process is called, and release resets the handle to zero.
 */
package com.lorlato.wrapper.WebRTC;

public class GainControl {

    private long handle;

    public boolean init(int sampleRate) {
        this.handle = initGainControl(sampleRate);
        return this.handle != 0;
    }

    public void setConfig(int targetLevel, int compressionGain) {
        setGainControlConfig(handle, targetLevel, compressionGain);
    }

    public short[] process(short[] buffer, int size)  {
        // size is the number of samples to process; AudioEffects treats a null return as keeping
        // the input.
        return processGainControl(handle, buffer, size);
    }

    public void release() {
        releaseGainControl(handle);
        handle = 0;
    }

    private native long initGainControl(int sampleRate);
    private native int setGainControlConfig(long handler, int targetLevel, int compressionGain);
    private native short[] processGainControl(long handler, short[] buffer, int size);
    private native void releaseGainControl(long handler);
}
