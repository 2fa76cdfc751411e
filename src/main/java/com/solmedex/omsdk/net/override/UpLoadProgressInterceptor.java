/*
 * OkHttp interceptor that swaps a request's body for an UploadFileRequestBody, so that bytes
 * written during the upload are reported to the given ProgressListener.
 */
package com.solmedex.omsdk.net.override;

import com.solmedex.omsdk.net.interfaces.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UpLoadProgressInterceptor implements Interceptor {
    private ProgressListener progressListener;

    public UpLoadProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without a body, such as GET, pass through untouched.
        if (request.body() == null) {
            return chain.proceed(request);
        }
        // newBuilder keeps the URL and headers, and the original method is reused so that only the
        // body changes.
        Request progressRequest = request.newBuilder().method(request.method(), new UploadFileRequestBody(request.body(), progressListener)).build();
        return chain.proceed(progressRequest);
    }

}
