/*
 * Downloads a URL to a given file path through RadioApiClient and passes progress, completion and
 * errors to an optional DownloadCallback. All state is static: a downloading flag set at start and
 * cleared when the success or failure handler ends, plus the Call returned by the request, which
 * cancel() cancels. Only one Call reference is kept, so starting a second download replaces it and
 * cancel() reaches only the latest. A null callback is allowed; the file is still written.
 */
package com.solmedex.rrcc.utils;

import com.solmedex.omsdk.net.interfaces.RetrofitCallback;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.net.RadioApiClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FileDownloader {

    private static boolean downloading = false;
    public static List<Integer> pendingIds = new ArrayList<>();
    private static Call call;

    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * Clears the flag unconditionally, then cancels the stored Call only if it has been executed,
     * and drops the reference so a second cancel does nothing.
     */
    public static void cancel() {
        if (downloading) {
            downloading = false;
        }
        if (call != null && call.isExecuted()) {
            call.cancel();
            call = null;
        }
    }

    /**
     * The flag is set before the request is issued, so isDownloading is already true while the
     * request is starting.
     */
    public static void download(String downloadUrl, final String filePath, final DownloadCallback callback) {
        downloading = true;
        call = RadioApiClient.getInstance().downloadFile(downloadUrl, new RetrofitCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d("download_util onSuccess===");
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;

                FileOutputStream fos = null;
                IOException error = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(filePath);
                    // filePath must contain a directory part, since getParentFile() returns null
                    // for a bare file name.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    BufferedInputStream in = new BufferedInputStream(is);

                    // Copies in 1024-byte chunks until read returns -1.
                    while ((len = in.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    fos.close();
                    in.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                } finally {
                    // Closes the streams if the copy threw before the explicit closes; closing
                    // them again after success has no effect.
                    try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                    try { if (is != null) is.close(); } catch (IOException ignored) { }
                    // Runs even when writing threw IOException; onError is reported then instead of
                    // onFinish.
                    if (callback != null) {
                        if (error == null) callback.onFinish(); else callback.onError(error);
                    }
                    // Cleared after the callback returns, so code inside onFinish or onError still
                    // sees isDownloading() as true.
                    downloading = false;
                }
            }

            @Override
            public void onLoading(long total, long progress) {
                LogUtil.d("download_util"+"onLoading:::"+"总大小--》" + total + "下载进度-->" + progress);
                // Byte counts are passed on raw; unlike AppUpdater, no percentage is computed.
                if(callback!=null) callback.onProgress(total, progress);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 错误
                LogUtil.e("download_util onFailure:" + t.getMessage());
                // The failure Throwable goes to onError before the flag is cleared, matching the
                // order in onSuccess.
                if (callback != null) {
                    callback.onError(t);
                }
                downloading = false;
            }
        });
    }

    /**
     * onProgress may fire many times. Then onFinish fires once the file is fully written, or
     * onError fires with either the IOException from writing or the request's failure Throwable.
     */
    public interface DownloadCallback {
        void onProgress(long total, long progress);
        void onFinish();
        void onError(Throwable t);
    }
}
