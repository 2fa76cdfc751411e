/*
 * Output stream wrapper that forwards writes to another stream while counting bytes and notifying
 * a ProgressListener. Whole-array writes are split into pieces of at most 1024 bytes, so the
 * listener fires once per piece. Single-byte writes are counted but do not notify. flush and close
 * pass straight through to the wrapped stream.
 */
package com.solmedex.omsdk.net.beans;

import com.solmedex.omsdk.net.interfaces.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgress extends OutputStream {
    private long bytesWritten = 0;
    private long contentLength = 0;
    /**
     * Piece size in bytes used only by write(byte[]).
     */
    private int speed = 1024;
    private final OutputStream outstream;
    private ProgressListener callback;

    public OutputStreamProgress(final OutputStream outstream, long conlength, ProgressListener listener) {
        this.outstream = outstream;
        this.contentLength = conlength;
        this.callback = listener;
    }

    @Override
    public void write(int arg0) throws IOException {
        this.outstream.write(arg0);
        this.bytesWritten++;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        int bytesLength = bytes.length;
        // 每次最多发送1024字节
        if (bytesLength <= this.speed) {
            this.write(bytes, 0, bytes.length);
        } else {
            int count = 0;

            // The piece count is the ceiling of length over speed: 2500 bytes gives 2 full pieces
            // plus 1, so 3, while 2048 gives exactly 2.
            if ((bytesLength % this.speed) == 0)
                count = bytesLength / this.speed;
            else
                count = (bytesLength / this.speed) + 1;

            for (int i = 0; i < count; i++) {
                // Only the final piece can be short. For 2500 bytes, i=2 fails the full-size check
                // (3072 > 2500) and writes from offset 2048 with length 452.
                if (this.speed * (i + 1) > bytesLength) {
                    write(bytes, this.speed * i, bytesLength - i * this.speed);
                } else {
                    write(bytes, this.speed * i, this.speed);
                }
            }
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.outstream.write(b, off, len);
        this.bytesWritten += len;
        if (this.callback != null) {
            // The first argument is this piece's length, not the running total kept in
            // bytesWritten; contentLength is passed unchanged on every call.
            this.callback.onProgress(len, this.contentLength);
        }
    }

    @Override
    public void flush() throws IOException {
        this.outstream.flush();
    }

    @Override
    public void close() throws IOException {
        this.outstream.close();
    }

    public long getWrittenLength() {
        return this.bytesWritten;
    }
}
