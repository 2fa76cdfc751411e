/*
 * Uploads a poster image file to a radio station's server in fixed-size chunks and then submits it
 * as a contribution; each constructor starts the whole process at once. prepareFile derives the
 * size, chunk count and a hash key from the file, and checkUploaded asks the server whether that
 * key is already stored. For a new file, each chunk runs on a small thread pool through
 * uploadChunk (is this part present?), putChunk (HTTP PUT to the upload host) and
 * notifyPartUploaded. A synchronized counter of finished chunks triggers completeUpload once,
 * which merges the parts and then calls contribute. Every failure reports progress (0, 0) to the
 * listener, and setEnabled(false) stops later steps that check the flag.
 */
package com.solmedex.rrcc.utils;

import android.content.Context;
import android.content.Intent;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.net.beans.ByteArrayRequestEntity;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.UserInfoBean;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Instances hold per-upload state such as uploadId, uploadHost, token and the chunk counter, so
 * each object serves a single file and a single upload run.
 */
public class PosterUploader {

    private Context context;
    private MovieModel movie;
    private String stationId;
    private String baseUrl;
    private String columnKey;
    private String movieName;
    private java.io.File file;
    private long fileSize;
    private String fileHash;
    private int chunkCount;
    /**
     * Each chunk is 2 MiB (2,097,152 bytes); only the last chunk may be shorter.
     */
    private int chunkSize = 1024 * 1024 * 2;

    /**
     * Starts as the local work path for the station and is replaced by the filePath the server
     * returns in checkUploaded; every later server call sends the replaced value.
     */
    private String remoteFilePath;
    private String localPath;
    private RadioStationModel station;
    private String uploadHost;
    private String uploadId;
    private String token;
    /**
     * Counts chunks confirmed either as already on the server or as freshly stored; it is changed
     * only through countUploadedChunk.
     */
    private int uploadedChunks;

    /**
     * With two threads, at most two chunks are read and started at once; the rest wait in the
     * executor's queue.
     */
    final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(2);

    private OnProgressListener progressListener;
    private ProgressDialog.DialogShowListener dialogListener;
    private boolean enabled = true;

    /**
     * The first network request is made inside the constructor, so this flag can only stop the
     * steps that run after that request returns.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Passing a null movie means the delegated constructor prepares nothing, so the file is
     * prepared only here, after movieName and localPath are set.
     */
    public PosterUploader(String movieName, String localPath, Context context, String stationId, String columnKey,
                          String baseUrl, OnProgressListener progressListener, ProgressDialog.DialogShowListener dialogListener) {
        this(context, null, stationId, columnKey, baseUrl, progressListener, dialogListener);
        this.movieName = movieName;
        this.localPath = localPath;
        prepareFile(localPath);
    }


    public PosterUploader(Context context, MovieModel movie, String stationId, String columnKey, String baseUrl,
                          OnProgressListener progressListener, ProgressDialog.DialogShowListener dialogListener) {
        this.context = context;
        this.movie = movie;
        this.stationId = stationId;
        this.columnKey = columnKey;
        this.baseUrl = baseUrl;
        this.progressListener = progressListener;
        this.dialogListener = dialogListener;
        // For the "quickphoto" type the share URL is used as the file path; every other type uses
        // the poster path derived from the movie id.
        if (movie != null) {
            String movieJPG_path = "";
            if ("quickphoto".equalsIgnoreCase(movie.getType())){
                movieJPG_path= movie.getShareUrl();
            }else{
                movieJPG_path = FilePathManager.getPosterPath(movie.getMovieId());
            }
            LogUtil.d("==========movieJPG_path  " +movieJPG_path);
            prepareFile(movieJPG_path);
        }
    }

    /**
     * Must run after context, stationId and columnKey are set, because it reads them and ends by
     * starting the server check.
     */
    private void prepareFile(String file_path) {
        file = new java.io.File(file_path);
        String time = DateTimeUtils.dateToStrLong(new java.util.Date(file.lastModified()));
        String fileName = file.getName();

        fileSize = file.length();
        remoteFilePath = WorkPaths.imagePath(context, stationId);
        // Rounds up: a 5 MiB file (5,242,880 bytes) gives 2 full chunks plus a 1 MiB remainder, so
        // 3 chunks; an empty file gives 0 chunks and queues no work.
        chunkCount = (int) (fileSize % chunkSize == 0 ? fileSize / chunkSize : fileSize / chunkSize + 1);

        // Hashes the name, size and last-modified time together, so an unchanged file always
        // produces the same key for the server check. The int result becomes a decimal string that
        // may be negative.
        fileHash = computeHash(fileName + fileSize + time) + "";

        // The station record supplies the endpoint URLs (interface map) used by every later
        // request, as well as the station type.
        station = LocalDataManager.getInstance().getRadioStationDao().query(stationId);

        checkUploaded();
    }

    /**
     * The token stored for this station is read once here and reused by every later request.
     */
    private void checkUploaded() {
        SpUtils spUtils = new SpUtils();
        token = spUtils.readData(context, stationId, "token");

        RadioApiClient.getInstance().isFileUploaded(station.getInterfaceMap().get("isFileUploaded"), "jpg", token,
                remoteFilePath, fileHash, columnKey, new NetTaskCallBack() {
                    @Override
                    public void onDone(Object result, Throwable error) {
                        if (error == null) {
                            final IsFileUploadedBean s = (IsFileUploadedBean) result;
                            // The uploadId and host returned here identify the multipart session
                            // for putChunk, notifyPartUploaded and completeUpload.
                            uploadId = s.uploadId;
                            uploadHost = s.host;
                            remoteFilePath = s.filePath;
                            // If the server already has the file, progress jumps to complete and
                            // the chunk steps are skipped entirely.
                            if (s.isUploaded) {
                                progressListener.onProgress(chunkCount, chunkCount);
                                contribute();
                            } else {
                                LogUtil.w("==countChunk " + chunkCount);
                                for (int i = 0; i < chunkCount; i++) {
                                    int len = chunkSize;
                                    // Trims only the last chunk: with 3 chunks of a 5 MiB file, i
                                    // = 2 gives 5,242,880 − 4,194,304 = 1,048,576 bytes.
                                    if (fileSize - chunkSize * i < len) {
                                        len = (int) (fileSize - chunkSize * i);
                                    }

                                    // The loop values are copied into final locals so that each
                                    // queued task keeps its own part number and length.
                                    final int partNumber = i;
                                    final int partLength = len;

                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            byte[] chunk = readChunk(partNumber * chunkSize, partLength);
                                            // Part numbers sent to the server are one-based, so
                                            // chunk index 0 is part 1.
                                            uploadChunk(partNumber + 1, chunk);
                                        }
                                    });
                                }
                                // Shutdown lets the tasks already queued finish but accepts no new
                                // ones, so the executor cannot be reused for another file.
                                executor.shutdown();
                            }
                        } else {
                            LogUtil.e("===isFileUploaded error: " + error);
                            progressListener.onProgress(0, 0);
                        }
                    }

                    @Override
                    public void onPre() {

                    }
                });
    }


    /**
     * Asks the server whether this part is stored. If it is, the part is counted; otherwise the
     * response's date and authorization are passed on to putChunk to send the bytes.
     */
    private void uploadChunk(int partNumber, byte[] b) {
        Observable<IsChunkUploadedBean> call = RadioApiClient.getInstance().isChunkUploaded(station.getInterfaceMap().get("isChunkUploaded"), "image/jpeg", token,
                remoteFilePath, fileHash, uploadId, partNumber, columnKey);
        if (enabled)
            call.subscribe(new Subscriber<IsChunkUploadedBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    progressListener.onProgress(0, 0);
                    LogUtil.e("======isChunkUploaded error   " + e);
                }

                @Override
                public void onNext(IsChunkUploadedBean chunkUploadedBean) {
                    if (chunkUploadedBean.isError) {
                        progressListener.onProgress(0, 0);
                        return;
                    }
                    if (chunkUploadedBean.isUploaded) {
                        // Whichever chunk brings the count up to chunkCount is the one that
                        // triggers the merge.
                        if (countUploadedChunk()) {
                            completeUpload();
                        }
                        progressListener.onProgress(fileSize, chunkSize);
                    } else putChunk(partNumber , b, chunkUploadedBean.date,
                            chunkUploadedBean.authorization);
                }
            });
    }

    /**
     * Synchronized because chunk callbacks can finish on different threads; the equality test is
     * true for exactly one caller, so completeUpload is started once.
     */
    private synchronized boolean countUploadedChunk() {
        uploadedChunks += 1;
        return uploadedChunks == chunkCount;
    }

    /**
     * Sends the chunk bytes straight to the upload host with a blocking HTTP PUT, signed with the
     * date and authorization values the server provided for this part.
     */
    private void putChunk(final int partNumber, final byte[] b, String date, String authorization) {

        LogUtil.w("======= b.length : " + b.length);
        final String apiUrl;
        if (enabled) {
            // Appends the part parameters with "&" when the host already carries a query string
            // and with "?" otherwise, so the URL keeps a valid query.
            if (uploadHost.contains("?")) {
                apiUrl = uploadHost + "&partNumber=" + partNumber + "&uploadId=" + uploadId;
            } else {
                apiUrl = uploadHost + "?partNumber=" + partNumber + "&uploadId=" + uploadId;
            }
            LogUtil.d("apiUrl== " + apiUrl);
            HttpClient client = new DefaultHttpClient();

            HttpPut httpPut = new HttpPut(apiUrl);
            try {
                ByteArrayRequestEntity byteArrayEntity = new ByteArrayRequestEntity(b, new com.solmedex.omsdk.net.interfaces.ProgressListener() {
                    @Override
                    public void onProgress(long hasWrittenLen, long totalLen) {
                        // Reports the bytes written for this chunk against the total file size.
                        progressListener.onProgress(fileSize, hasWrittenLen);
                        LogUtil.e("====" + partNumber + "hasWrittenLen: " + hasWrittenLen + " totalLen :" + totalLen);
                    }
                });
                httpPut.setEntity(byteArrayEntity);

                httpPut.addHeader("x-oss-date", date);
                httpPut.addHeader("Content-Type", "image/jpeg");
                httpPut.addHeader("Authorization", authorization);

                HttpResponse httpResponse = client.execute(httpPut);
                // Only status 200 counts as success; any other status or exception reports (0, 0)
                // and the part is not counted.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    LogUtil.d("response == " + response);
                    // Converts back to the zero-based index before reporting the part to the
                    // server.
                    notifyPartUploaded(partNumber - 1);
                } else {
                    progressListener.onProgress(0, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
                progressListener.onProgress(0, 0);
            } finally {
                // The connection manager is shut down in every case, since a new client is created
                // for each chunk.
                client.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Tells the server that the PUT for this part succeeded, and counts the part once the server
     * accepts the notification.
     */
    private void notifyPartUploaded(int partNumber) {
        if (enabled)
            RadioApiClient.getInstance().uploadChunk(station.getInterfaceMap().get("multipartUpload"), token,
                    remoteFilePath, fileHash, partNumber, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onDone(Object result, Throwable error) {
                            if (error == null) {
                                IsChunkUploadedBean chunkUploadedBean = (IsChunkUploadedBean) result;
                                if (!chunkUploadedBean.isError) {
                                    if (countUploadedChunk()) {
                                        completeUpload();
                                    }
                                } else {
                                    progressListener.onProgress(0, 0);
                                }
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===multipartUpload error: " + error);
                            }
                        }

                        @Override
                        public void onPre() {

                        }
                    });
    }

    /**
     * Asks the server to merge all chunkCount parts into the file at remoteFilePath, then submits
     * the contribution.
     */
    private void completeUpload() {
        if (enabled)
            RadioApiClient.getInstance().mergeChunks(station.getInterfaceMap().get("completeMultipartUpload"), token,
                    remoteFilePath, fileHash, chunkCount, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onDone(Object result, Throwable error) {
                            if (error == null) {
                                IsChunkUploadedBean chunkUploadedBean = (IsChunkUploadedBean) result;
                                if (chunkUploadedBean.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    contribute();
                                }
                                LogUtil.w("====== " + chunkUploadedBean.isError);
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.w("===completeMultipartUpload error: " + error);
                            }
                        }

                        @Override
                        public void onPre() {

                        }
                    });
    }


    /**
     * If encoding fails, the name stays empty and is still sent.
     */
    private void contribute() {
        String name = "";
        try {
            if (movie == null) {
                name = URLEncoder.encode(movieName, "utf-8");
            } else {
                name = URLEncoder.encode(movie.getMovieName(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stations of type "2" submit through a web page: the parameters are joined with "&" onto
        // baseUrl and the detail activity is opened with that URL. Other types submit through the
        // contribute endpoint.
        if (station.getType().equalsIgnoreCase("2")) {
            String tempUrl = baseUrl + "&file_path=" + remoteFilePath +
                    "&column_key=" + columnKey
                    + "&movie_name=" + name
                    + "&token=" + token
                    + "&type=poster"
                    + "&biz_id=" + station.getRef_id();
            LogUtil.d("== " + tempUrl);
            Intent intent = new Intent(context, RadioStationDetailActivity.class);
            intent.putExtra("data_url", tempUrl);
            intent.putExtra("radioName", station.getName());
            context.startActivity(intent);
            // The dialog is dismissed right after the activity is launched, because this branch
            // waits for no server reply.
            dialogListener.onDismiss();
        } else {
            if (enabled) {
                final String finalName = name;
                RadioApiClient.getInstance().uploadMovie(station.getInterfaceMap().get("contribute"), token, remoteFilePath, null, columnKey, "poster", finalName, new NetTaskCallBack() {
                    @Override
                    public void onDone(Object result, Throwable error) {
                        if (error == null) {
                            UserInfoBean infoBean = (UserInfoBean) result;
                            // Only code 200 marks the upload as done. Otherwise the server's
                            // message is shown, and in every case the dialog is dismissed.
                            if (infoBean.code == 200) {
                                com.solmedex.common.utils.ToastUtils.showShortToast(context, "投稿成功");
                                progressListener.onDone(true);
                            } else {
                                com.solmedex.common.utils.ToastUtils.showShortToast(context, infoBean.msg);
                            }
                        } else {
                            com.solmedex.common.utils.ToastUtils.showShortToast(context, "投稿失败");
                            LogUtil.e("===contribute error: " + error);
                        }
                        dialogListener.onDismiss();
                    }

                    @Override
                    public void onPre() {

                    }
                });
            }
        }
    }


    /**
     * Maps the requested byte range of the file read-only and copies it into a new array of the
     * requested length. Returns null if the file cannot be opened or mapped.
     */
    private byte[] readChunk(int offset, int length) {
        java.nio.channels.FileChannel inChannel = null;
        try {
            inChannel = new RandomAccessFile(file, "r").getChannel();
            MappedByteBuffer buf = inChannel.map(FileChannel.MapMode.READ_ONLY, offset, length);
            buf = buf.load();

            byte[] b = new byte[length];
            // Copies only what the mapping holds; any array bytes beyond it stay zero.
            if (buf.remaining() > 0) {
                buf.get(b, 0, buf.remaining());

            }
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Jenkins one-at-a-time hash
    private int computeHash(String name) {
        // Arithmetic is 32-bit int and wraps on overflow; the final shifts mix the bits once more
        // after the per-character loop.
        int hash = 0;
        int i = 0;
        for (i = 0; i < name.length(); i += 1) {
            hash += name.charAt(i);
            hash += (hash << 10);
            hash ^= (hash >> 6);
        }
        hash += (hash << 3);
        hash ^= (hash >> 11);
        return (hash + (hash << 15));
    }

}
