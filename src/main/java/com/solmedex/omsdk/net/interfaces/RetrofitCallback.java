/*
 * Sends 2xx responses to onSuccess and every other response to onFailure, carrying only the HTTP
 * reason phrase. Subclasses also implement onLoading to receive the total size and progress.
 */
package com.solmedex.omsdk.net.interfaces;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that also hears the download progress (see DownLoadFileResponseBody).
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            // Only the reason phrase is kept, for example "Not Found" for a 404; the error body is
            // not read.
            onFailure(call, new Throwable(response.message()));
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onLoading(long total, long progress);
}
