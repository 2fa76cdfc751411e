/*
 * Wraps a RequestBody so that writing it also reports upload progress. Content type and length are
 * taken from the wrapped body. writeTo puts a counting ForwardingSink between the wrapped body and
 * OkHttp's sink. Each chunk that passes through adds to bytesWritten and calls onProgress with the
 * bytes so far and the total. For example, a 10000-byte body written as chunks of 8192 and 1808
 * bytes reports (8192, 10000) and then (10000, 10000).
 */
package com.solmedex.omsdk.net.override;

import com.solmedex.omsdk.net.interfaces.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadFileRequestBody extends RequestBody {

    private ProgressListener callback;
    private RequestBody requestBody;
    private BufferedSink bufferedSink;

    public UploadFileRequestBody(RequestBody requestBody, ProgressListener callback) {
        this.requestBody = requestBody;
        this.callback = callback;
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     * @return contentLength
     * @throws IOException 异常
     */
    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 重写进行写入
     *
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh counting sink is made on every call. If the body is written again, the count
        // therefore restarts at zero.
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // The flush pushes bytes still held in the buffer out to OkHttp's sink before returning.
        // Without it, the tail of the body could be left unsent and unreported.
        bufferedSink.flush();
    }

    /**
     * 重写进行封装包装
     *
     * @param sink BufferedSink
     * @return Sink
     */
    private Sink sink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first write. If the wrapped body reports a length
                // of 0, it is fetched again on every write.
                if (contentLength == 0) {
                    //由于每次contentLength都会大于0，所以只获取一次即可
                    contentLength = contentLength();
                }

                // The count is updated after super.write succeeds, so a failed write is not
                // counted.
                bytesWritten += byteCount;
                callback.onProgress(bytesWritten, contentLength);
            }
        };
    }
}
