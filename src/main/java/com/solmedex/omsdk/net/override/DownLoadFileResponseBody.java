/*
 * Wraps a download ResponseBody so that each read from it reports progress to a RetrofitCallback.
 * The content type and length come straight from the wrapped body. source() builds a forwarding
 * source around the wrapped body's source and buffers it once. Every read through it adds to a
 * running byte total and calls onLoading.
 */
package com.solmedex.omsdk.net.override;

import com.solmedex.omsdk.net.interfaces.RetrofitCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class DownLoadFileResponseBody<T> extends ResponseBody {
    private ResponseBody responseBody;
    private RetrofitCallback<T> callback;
    private BufferedSource bufferedSource;

    /**
     * 下载的body，目的是为了得到下载进度
     *
     * @param responseBody ResponseBody
     * @param callback RetrofitCallback
     */
    public DownLoadFileResponseBody(ResponseBody responseBody, RetrofitCallback<T> callback) {
        this.responseBody = responseBody;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapper is built only on the first call and reused afterwards. Wrapping again would
        // start a new byte count and could lose data already held in the earlier buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));

        }
        return bufferedSource;
    }

    private Source source(Source source) {

        return new ForwardingSource(source) {
            // The running total belongs to this one forwarding source, so it counts from zero
            // exactly once per body.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // This also fires on the final read that returns -1, repeating the last total.
                // Note that contentLength is passed first here, and it is -1 when the length is
                // unknown.
                callback.onLoading(contentLength(), totalBytesRead);
                return bytesRead;
            }


        };
    }
}
