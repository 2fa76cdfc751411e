/*
 * Uploads a local audio file to a radio station's server in 2 MiB parts, then uploads a cover
 * image and submits the result as a contribution. The constructor reads the file and asks the
 * server for upload status. Parts not yet stored are read on a two-thread pool, checked with the
 * server and PUT to the returned host. Each stored part increments a shared synchronized counter,
 * and the part that brings it to `chunkCount` triggers the merge request. The chain then continues
 * to `uploadCover` and `contribute`, and failures are reported as `onProgress(0, 0)`.
 */
package com.solmedex.rrcc.utils;

import android.content.Context;
import android.content.Intent;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.net.beans.ByteArrayRequestEntity;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.interfaces.ProgressListener;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.CompleteMultipartVideoUpload;
import com.solmedex.rrcc.net.bean.UserInfoBean;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import rx.Observable;
import rx.Subscriber;

public class AudioChunkUploader {

    /**
     * Source of the audio path, cover icon and name when non-null; when null, the fields set by
     * the first constructor are used.
     */
    private MovieModel movie;
    private String columnKey;
    private File file;
    private int chunkCount;
    /**
     * Part size in bytes (2 × 1024 × 1024 = 2,097,152), used both to split the file and to compute
     * each part's byte offset.
     */
    private int chunkSize = 2 * 1024 * 1024;
    /**
     * All part reads and uploads are queued here; `fetchUploadStatus` shuts it down right after
     * queuing, so it accepts no further tasks but finishes the queued ones.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(2); // Limit to 2 concurrent threads
    /**
     * Number of parts confirmed as stored; changed only inside `countUploaded` so concurrent
     * callbacks don't lose increments.
     */
    private int uploadedCount;
    private long fileSize;
    /**
     * Starts as the local work path and is replaced by the server's `filePath` once the
     * upload-status reply arrives; every later request uses the replaced value.
     */
    private String remotePath;
    /**
     * Hash of name, size and modification time, so the same unchanged file yields the same key on
     * each run; every status, part and merge request carries it.
     */
    private String fileKey;
    private OnProgressListener progressListener;
    /**
     * Endpoint for the raw part PUTs, returned by the status query.
     */
    private String host;
    private String uploadId;
    private String detailBaseUrl;
    private String stationId;
    private Context context;
    private ProgressDialog.DialogShowListener dialogListener;
    private RadioStationModel station;
    private String coverPath;
    private String audioPath;
    private String movieName;
    /**
     * Checked before each network step; once false, later steps do nothing and the chain stops
     * where it is.
     */
    private boolean enabled = true;

    public void setEnabled(boolean b) {
        this.enabled = b;
    }
    /**
     * For audio with no movie model: delegates with a null movie so the other constructor skips
     * file preparation. It then stores name and cover, and prepares `audioOutputPath`. The
     * delegation must come first because `prepareFile` reads `context` and `stationId`, which it
     * sets.
     */
    public AudioChunkUploader(String movieName, String coverPath, String audioOutputPath, Context context, String stationId, String columnKey, String detailBaseUrl, OnProgressListener listener, ProgressDialog.DialogShowListener dialogShowListener) {

        this(context, null, stationId, columnKey, detailBaseUrl, listener, dialogShowListener);
        this.movieName = movieName;
        this.coverPath = coverPath;
        this.audioPath = audioOutputPath;
        prepareFile(audioPath);
    }

    /**
     * When `movie` is non-null, the audio path comes from its draft model and preparation starts
     * immediately, so the network requests begin inside the constructor.
     */
    public AudioChunkUploader(Context context, MovieModel movie, String stationId, String columnKey, String detailBaseUrl, OnProgressListener listener, ProgressDialog.DialogShowListener dialogShowListener) {
        this.context = context;
        this.movie = movie;
        this.stationId = stationId;
        this.columnKey = columnKey;
        this.detailBaseUrl = detailBaseUrl;
        this.progressListener = listener;
        this.dialogListener = dialogShowListener;
        if (null != movie) {
            FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movie.getMovieId());
            prepareFile(filmVideoBiz.getABDidianDraftModel().outputAudioUrl);
        }
    }

    /**
     * Computes size, part count and key for the file, loads the station record and starts the
     * status query. The fields `file`, `fileSize`, `chunkCount` and `station` must be set here
     * before any callback uses them.
     */
    private void prepareFile(String path) {
        file = new File(path);
        String date = DateTimeUtils.dateToStrLong(new Date(file.lastModified()));
        String filename = file.getName();
        fileSize = file.length();
        remotePath = WorkPaths.mp3Path(context, stationId);
        // Ceiling division. For example, 5,242,880 bytes gives 2 full parts plus a remainder, so 3
        // parts; an empty file gives 0 parts.
        chunkCount = (int) (fileSize % chunkSize == 0 ? fileSize / chunkSize : fileSize / chunkSize + 1);

        fileKey = hashString(filename + fileSize + date) + "";

        station = LocalDataManager.getInstance().getRadioStationDao().query(stationId);

        fetchUploadStatus();
    }

    /**
     * Station token read from shared preferences by `fetchUploadStatus` and sent with every later
     * request.
     */
    private String token_hash_code_value;

    /**
     * Asks the `isFileUploaded` endpoint whether this key is already stored. The reply supplies
     * `uploadId`, `host` and the final `remotePath`, which later steps depend on.
     */
    private void fetchUploadStatus() {
        SpUtils spUtils = new SpUtils();
        token_hash_code_value = spUtils.readData(context, stationId, "token");


        RadioApiClient.getInstance().isFileUploaded(
                station.getInterfaceMap().get("isFileUploaded"), "mp3",
                token_hash_code_value,
                remotePath,
                fileKey, columnKey,
                new NetTaskCallBack() {
                    @Override
                    public void onDone(Object result, Throwable e) {
                        if (e == null) {
                            IsFileUploadedBean b = (IsFileUploadedBean) result;
                            uploadId = b.uploadId;
                            host = b.host;
                            remotePath = b.filePath;
                            // Already stored on the server: progress is reported as complete and
                            // the part upload and merge are skipped, going straight to the cover.
                            if (b.isUploaded) {
                                progressListener.onProgress(chunkCount, chunkCount);
                                uploadCover();
                            } else {
                                LogUtil.w("==countChunk " + chunkCount);
                                for (int i = 0; i < chunkCount; i++) {
                                    int partSize = chunkSize;
                                    // The last part is shorter. For 5,242,880 bytes, part i=2 has
                                    // 5,242,880 − 4,194,304 = 1,048,576 bytes.
                                    if (fileSize - i * chunkSize < partSize)
                                        partSize = (int) fileSize - i * chunkSize;
                                    // Copies into effectively final locals so the anonymous
                                    // Runnable can capture the per-iteration values.
                                    int finalPartSize = partSize;
                                    int finalI = i;
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            byte[] bytes = readChunk(finalI * chunkSize, finalPartSize);
                                            // Part numbers sent to the server are 1-based, so loop
                                            // index 0 becomes part 1.
                                            uploadChunk(finalI + 1, bytes);
                                        }
                                    });
                                }
                                executor.shutdown();
                            }
                        } else {
                            LogUtil.e("===isFileUploaded error: " + e);
                            progressListener.onProgress(0, 0);
                        }
                    }

                    @Override
                    public void onPre() {

                    }
                });
    }

    /**
     * Asks the `isChunkUploaded` endpoint about part `index`. If the part is already stored, it is
     * counted directly. Otherwise, the reply's date and authorization are used to PUT the bytes.
     */
    private void uploadChunk(final int index, byte[] bytes) {

        Observable<IsChunkUploadedBean> observable = RadioApiClient.getInstance().isChunkUploaded(
                station.getInterfaceMap().get("isChunkUploaded"), "audio/mp3",
                token_hash_code_value, remotePath, fileKey, uploadId, index, columnKey);
        if(enabled) {
            observable
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressListener.onProgress(0, 0);
                            LogUtil.e("======isChunkUploaded error   " + e);
                        }

                        @Override
                        public void onNext(Object o) {
                            IsChunkUploadedBean b = (IsChunkUploadedBean) o;
                            // A server-side error ends this part's path without counting it, so
                            // the merge is never reached.
                            if (b.isError) {
                                progressListener.onProgress(0, 0);
                                return;
                            }
                            if (b.isUploaded) {
                                // Only the call that makes the count equal `chunkCount` starts the
                                // merge, so the merge runs at most once per instance.
                                if (countUploaded()) {
                                    completeUpload();
                                }
                                progressListener.onProgress(fileSize, chunkSize);
                            } else {
                                putChunk(index, bytes, b.date, b.authorization);
                            }
                        }
                    });
        }
    }


    /**
     * Synchronized because parts finish on different threads and callbacks. It returns true for
     * exactly one caller: the one whose increment reaches `chunkCount`.
     */
    private synchronized boolean countUploaded() {
        uploadedCount++;
        return uploadedCount == chunkCount;
    }

    /**
     * Sends one part's bytes with an HTTP PUT to `host`, signed with the date and authorization
     * from the part-status reply. It is blocking, so it runs on whatever thread delivered that
     * reply.
     */
    private void putChunk(int index, byte[] b, String date, String token) {
        if (enabled) {
            String apiUrl;
            // Appends the part number and upload id as query parameters, choosing `&` when `host`
            // already has a query string and `?` otherwise.
            if (host.contains("?"))
                apiUrl = host + "&partNumber=" + (index) + "&uploadId=" + uploadId;
            else
                apiUrl = host + "?partNumber=" + (index) + "&uploadId=" + uploadId;
            LogUtil.d("apiUrl== " + apiUrl);
            HttpClient httpclient = new DefaultHttpClient();

            HttpPut httpput = new HttpPut(apiUrl);

            try {
                ByteArrayRequestEntity byteArrayRequestEntity = new ByteArrayRequestEntity(b, new ProgressListener() {
                    @Override
                    public void onProgress(long hasWrittenLen, long totalLen) {
                        // Reports bytes written for this part against the whole file size, not a
                        // running total across parts.
                        progressListener.onProgress(fileSize, hasWrittenLen);
                        LogUtil.e("====" + index + "hasWrittenLen: " + hasWrittenLen + " totalLen :" + totalLen);
                    }
                });
                httpput.setEntity(byteArrayRequestEntity);
                httpput.addHeader("x-oss-date", date);
                httpput.addHeader("Content-Type", "audio/mp3");
                httpput.addHeader("Authorization", token);
                LogUtil.w("=======index : " + index + " start time : " + System.currentTimeMillis() + "  b.length : " + b.length);

                HttpResponse response = httpclient.execute(httpput);
                // Only status 200 counts as success; any other status or exception reports
                // failure, and the part is not counted.
                if (response.getStatusLine().getStatusCode() == 200) {
                    LogUtil.w("=======index : " + index + " end time : " + System.currentTimeMillis());
                    LogUtil.d("response == " + EntityUtils.toString(response.getEntity(), "utf-8"));

                    // Reported to the server with the 0-based index, one less than the
                    // `partNumber` used in the PUT.
                    reportChunk(index - 1);
                } else {
                    progressListener.onProgress(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressListener.onProgress(0, 0);
            } finally {
                // Each call creates its own client, so its connections are released here whether
                // the PUT succeeded or not.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }


    /**
     * Tells the `multipartUpload` endpoint that the 0-based part `index` was stored, then counts
     * it. The reply that completes the count triggers the merge.
     */
    private void reportChunk(int index) {
        if (enabled) {
            RadioApiClient.getInstance().uploadChunk(
                    station.getInterfaceMap().get("multipartUpload"),
                    token_hash_code_value,
                    remotePath,
                    fileKey,
                    index, columnKey,
                    new NetTaskCallBack() {
                        @Override
                        public void onDone(Object result, Throwable e) {
                            if (e == null) {
                                IsChunkUploadedBean b = (IsChunkUploadedBean) result;
                                if (b.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    if (countUploaded()) {
                                        completeUpload();
                                    }
                                }
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===multipartUpload error: " + e);
                            }
                        }

                        @Override
                        public void onPre() {

                        }
                    });
        }

    }


    /**
     * Asks the `completeMultipartUpload` endpoint to merge `chunkCount` parts under this key. Only
     * a reply without error moves on to the cover upload.
     */
    private void completeUpload() {
        if (enabled) {
            RadioApiClient.getInstance().mergeChunks(
                    station.getInterfaceMap().get("completeMultipartUpload"),
                    token_hash_code_value,
                    remotePath,
                    fileKey, chunkCount, columnKey,
                    new NetTaskCallBack() {
                        @Override
                        public void onPre() {
                            LogUtil.w("completeMultipartUpload start time : " + System.currentTimeMillis());
                        }

                        @Override
                        public void onDone(Object result, Throwable e) {

                            LogUtil.w("completeMultipartUpload end time : " + System.currentTimeMillis());
                            if (e == null) {
                                IsChunkUploadedBean b = (IsChunkUploadedBean) result;
                                if (b.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    uploadCover();
                                }
                                LogUtil.w("======completeMultipartUpload " + b.isError);
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===completeMultipartUpload error: " + e);
                            }
                        }
                    });
        }
    }

    /**
     * Submits the uploaded audio under the server path of the cover icon. The URL-encoded title
     * comes from `movie` when present, otherwise from `movieName`; if encoding throws, an empty
     * title is used.
     */
    private void contribute(String iconPath) {
        String movieName = "";
        try {
            if (null == movie) {
                movieName = URLEncoder.encode(this.movieName, "utf-8");
            } else {
                movieName = URLEncoder.encode(movie.getMovieName(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For stations whose type is "2", no contribution request is sent. A detail page opens
        // instead, with all parameters in its URL, and the token is masked in the log.
        if (this.station.getType().equalsIgnoreCase("2")) {
            String url = detailBaseUrl + "&file_path=" + remotePath + "&column_key=" +
                    columnKey + "&movie_name=" + movieName + "&token=" + token_hash_code_value +
                    "&biz_id=" + station.getRef_id() + "&type=mp3&icon_path=" + iconPath;
            LogUtil.d("== " + url.replace("&token=" + token_hash_code_value, "&token=***"));
            Intent intent = new Intent(context, RadioStationDetailActivity.class);
            intent.putExtra("data_url", url);
            intent.putExtra("radioName", station.getName());
            context.startActivity(intent);
            dialogListener.onDismiss();
            return;
        }

        if(enabled) {
            RadioApiClient.getInstance().uploadMovie(
                    station.getInterfaceMap().get("contribute"),
                    token_hash_code_value,
                    remotePath,
                    iconPath,
                    columnKey,
                    "mp3",
                    movieName,
                    new NetTaskCallBack() {
                        @Override
                        public void onDone(Object result, Throwable e) {
                            if (e == null) {
                                UserInfoBean bean = (UserInfoBean) result;
                                // Only code 200 calls `onDone(true)`; other codes show the
                                // server's message. The dialog is dismissed in every outcome
                                // below.
                                if (bean.code == 200) {
                                    ToastUtils.showShortToast(context, "投稿成功");
                                    progressListener.onDone(true);
                                } else {
                                    ToastUtils.showShortToast(context, bean.msg);
                                }
                            } else {
                                ToastUtils.showShortToast(context, "投稿失败");
                                LogUtil.e("===contribute error: " + e);
                            }
                            dialogListener.onDismiss();
                        }

                        @Override
                        public void onPre() {

                        }
                    });
        }
    }

    /**
     * Uploads the cover image from `coverPath`, or from the movie's icon path when a movie is set.
     * On success it passes the server's returned file path to `contribute`, and it dismisses the
     * dialog before looking at the result.
     */
    private void uploadCover() {
        if(!enabled)
         return;
        String url;
        if (null == movie) {
            url = coverPath;
        } else {
            url = FilePathManager.getMoviIconPath(movie.getMovieId());
        }
        RadioApiClient.getInstance().uploadImage(
                station.getInterfaceMap().get("videoIconUploadUrl"),
                token_hash_code_value,
                remotePath,
                columnKey,
                new File(url),
                new NetTaskCallBack() {
                    @Override
                    public void onPre() {
                        LogUtil.w("upVideoCover start time : " + System.currentTimeMillis());
                    }

                    @Override
                    public void onDone(Object result, Throwable e) {
                        LogUtil.w("upVideoCover end time : " + System.currentTimeMillis());
                        dialogListener.onDismiss();
                        if (e == null) {
                            CompleteMultipartVideoUpload b = (CompleteMultipartVideoUpload) result;
                            LogUtil.w("======upVideoCover " + b.code + " " + b.msg);
                            // No `data` in the reply means there is no icon path to submit, so the
                            // chain stops with a failure report.
                            if (b.data == null) {
                                progressListener.onProgress(0, 0);
                                return;
                            }
                            contribute(b.data.file_path);
                        } else {
                            progressListener.onProgress(0, 0);
                            LogUtil.w("===upVideoCover error: " + e);
                            ToastUtils.showShortToast(BaseApplication.instance, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Maps `size` bytes starting at `offset` read-only and copies them into a new array. It
     * returns null if opening or mapping fails, so the following upload would receive null.
     */
    private byte[] readChunk(int offset, int size) {
        FileChannel fc = null;
        byte[] partialFileBytes = new byte[size];
        try {
            fc = new RandomAccessFile(file, "r").getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, offset, size).load();
            if (byteBuffer.remaining() > 0) {
                byteBuffer.get(partialFileBytes, 0, byteBuffer.remaining());
            }
        } catch (IOException e) {
            partialFileBytes = null;
            e.printStackTrace();
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return partialFileBytes;
    }

    /**
     * Mixes each character into an int with add, shift and xor steps, then applies a final
     * three-step avalanche. The result may be negative and is used only in its decimal string form
     * as `fileKey`.
     */
    private int hashString(String str) {
        int hash = 0;
        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            hash += c;
            hash += (hash << 10);
            hash ^= (hash >> 6);
        }
        hash += (hash << 3);
        hash ^= (hash >> 11);
        hash += (hash << 15);
        return hash;
    }

}
