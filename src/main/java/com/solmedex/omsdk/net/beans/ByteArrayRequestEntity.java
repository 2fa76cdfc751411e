/*
 * Byte-array HTTP request body that reports upload progress. writeTo wraps the destination in an
 * OutputStreamProgress, so writes through the wrapper notify the listener, and getProgress reads
 * the wrapper's running byte count.
 */
package com.solmedex.omsdk.net.beans;

import com.solmedex.omsdk.net.interfaces.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class ByteArrayRequestEntity extends ByteArrayEntity {

    private byte[] bytes = null;
    private long contentLength = 0;
    private OutputStreamProgress outstream;
    private ProgressListener callback;

    public ByteArrayRequestEntity(byte[] content) {
        super(content);
        this.bytes = content;
    }

    public ByteArrayRequestEntity(byte[] content, ProgressListener listener) {
        super(content);

        this.bytes = content;
        this.callback = listener;
    }

    /**
     * Returns 0 until writeTo has run; afterwards it gives the bytes written during the latest
     * writeTo call.
     */
    public long getProgress() {
        if(outstream == null) return 0;

        return outstream.getWrittenLength();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new wrapper is made on every call, so a repeated write starts counting from zero
        // again.
        this.outstream = new OutputStreamProgress(outstream, this.getContentLength(), this.callback);
        super.writeTo(this.outstream);
    }
}
