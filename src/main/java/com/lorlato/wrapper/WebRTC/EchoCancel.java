/*
 * Wraps a native echo canceller held by an opaque handle, where zero means no instance. init
 * reports success through a non-zero handle, and release resets the handle to zero.
 */
package com.lorlato.wrapper.WebRTC;

public class EchoCancel {

    private long handle;

    public boolean init(int sampleRate) {
        handle = initEchoCancel(sampleRate);
        return handle != 0;
    }

    public short[] process(short[] recordData, short[] playData, int size)  {
        return processEchoCancel(handle, recordData, playData, size);
    }

    public void release() {
        releaseEchoCancel(handle);
        handle = 0;
    }

    private native long initEchoCancel(int sampleRate);
    private native short[] processEchoCancel(long handler, short[] recordData, short[] playData, int size);
    private native void releaseEchoCancel(long handle);
}
