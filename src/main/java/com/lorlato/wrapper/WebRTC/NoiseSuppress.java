/*
 * Package-private wrapper over a native noise suppressor held by an opaque handle. init succeeds
 * when the native call yields a non-zero handle, and release zeroes it.
 */
package com.lorlato.wrapper.WebRTC;

import android.util.Log;

class NoiseSuppress {

    private long handle;

    public boolean init(int sampleRate) {
        Log.i("NSLog", "init sampleRate:" + sampleRate);
        this.handle = initNoiseSuppress(sampleRate);
        return this.handle != 0;
    }

    public void setMode(int mode) {
        // Called by AudioEffects after a successful init and on each mode change; the mode goes
        // straight to native code.
        setNoiseSuppressMode(handle, mode);
    }

    public short[] process(short[] buffer, int size)  {
        return processNoiseSuppress(handle, buffer, size);
    }

    public void release() {
        releaseNoiseSuppress(handle);
        handle = 0;
    }

    private native long initNoiseSuppress(int sampleRate);
    private native int setNoiseSuppressMode(long handler, int mode);
    private native short[] processNoiseSuppress(long handler, short[] buffer, int size);
    private native void releaseNoiseSuppress(long handle);
}
