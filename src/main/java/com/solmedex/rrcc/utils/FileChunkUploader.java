/*
 * Uploads a local file, or a movie draft's generated video, to a radio station's storage in
 * fixed-size parts, then uploads a cover image and submits the result to the station. Work starts
 * in the constructor. prepareFile derives the size, the part count and a hash key, and
 * checkFileUploaded asks the server whether the whole file is already there. If it is not, each
 * part is read on a two-thread pool and checked with isChunkUploaded; a missing part is sent by
 * HTTP PUT and then reported back. A synchronized counter fires the merge call once every part is
 * counted, which leads on to uploadCover and then contribute. The running flag is checked before
 * most network steps, and failures along the chain are mostly signalled by onProgress(0, 0).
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
import com.solmedex.rrcc.bean.FileType;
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

/**
 * An instance begins its upload from its constructor, so creating one is enough to start the whole
 * network chain.
 */
public class FileChunkUploader {

    private Context context;
    private RadioStationModel radioStation;

    private File file;
    private String fileKey;
    /**
     * Part size is 2 MiB (2,097,152 bytes); it also sets each part's read offset as index *
     * chunkSize.
     */
    private int chunkSize = 2 * 1024 * 1024;
    private long fileSize;
    private int chunkCount;
    /**
     * Counts parts known to be on the server, whether isChunkUploaded found them or a PUT was
     * confirmed; only countUploadedChunk changes it.
     */
    private int uploadedChunks;
    /**
     * Set from the isFileUploaded reply and added to every part PUT URL and isChunkUploaded
     * request.
     */
    private String uploadId;
    /**
     * Base URL for part PUTs, also taken from the isFileUploaded reply.
     */
    private String uploadHost;
    private String remoteFilePath;
    private String stationId;
    private String token;
    private String columnKey;
    private String localFilePath;
    private String baseUrl;
    private ProgressDialog.DialogShowListener dialogListener;
    private FileType fileType;
    private String mimeType;
    private OnProgressListener progressListener;
    /**
     * Runs the per-part tasks two at a time; checkFileUploaded shuts it down after queueing them,
     * and already queued tasks still finish.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Cleared through setRunning to stop the chain; most steps check it before their network call,
     * but requests already in flight still complete.
     */
    private boolean running = true;
    private MovieModel movie;
    private String movieTitle, coverPath;

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Uploads a movie draft, taking the path from the generateVideoUrl of the first didianList
     * entry in the movie's metadata draft. With a null movie nothing starts here, so the other
     * constructor can set its own fields before calling prepareFile.
     */
    public FileChunkUploader(Context context, MovieModel movie, String stationId, String columnKey
            , String baseUrl, OnProgressListener listener, ProgressDialog.DialogShowListener dialogShowListener) {
        this.context = context;
        this.movie = movie;
        this.stationId = stationId;
        this.columnKey = columnKey;
        this.baseUrl = baseUrl;
        this.progressListener = listener;
        this.dialogListener = dialogShowListener;
        if (movie != null){
            prepareFile(new FilmVideoBiz(movie.getMovieId()).getMetadataDraftModel().didianList.get(0).generateVideoUrl);
        }
    }

    /**
     * Uploads the file at localFilePath; movieTitle and coverPath are used later by contribute and
     * uploadCover.
     */
    public FileChunkUploader(String movieTitle, String coverPath, String localFilePath, Context context, String stationId, String columnKey
            , String baseUrl, OnProgressListener listener, ProgressDialog.DialogShowListener dialogShowListener) {
        this(context, null, stationId, columnKey, baseUrl, listener, dialogShowListener);
        this.movieTitle = movieTitle;
        this.coverPath = coverPath;
        this.localFilePath = localFilePath;
        // Runs after movieTitle, coverPath and localFilePath are set, because the delegated
        // constructor skipped prepareFile when movie was null.
        prepareFile(localFilePath);
    }

    /**
     * Derives the metadata that every later request uses, then starts the chain with
     * checkFileUploaded. mimeType is set only for the five document types listed and stays null
     * for any other type.
     */
    private void prepareFile(String path) {
        // 获取文件元信息
        fileType = FileType.toFileType(path);
        if (fileType == FileType.WORD){
            mimeType = "application/msword";
        }else if (fileType == FileType.PPT){
            mimeType = "application/x-ppt";
        }else if (fileType == FileType.EXCEL){
            mimeType = "application/x-xls";
        }else if (fileType == FileType.PDF){
            mimeType = "application/pdf";
        }else if (fileType == FileType.TXT){
            mimeType = "text/plain";
        }
        file = new File(path);
        String lastModifiedTime = DateTimeUtils.dateToStrLong(new Date(file.lastModified()));
        String filename = file.getName();
        fileSize = file.length();
        // Starting remote path only; checkFileUploaded replaces it with the filePath the server
        // returns.
        remoteFilePath = WorkPaths.docPath(context, stationId);
        // 根据 block size 计算 block count
        chunkCount = (int) (fileSize % chunkSize == 0 ? fileSize / chunkSize : fileSize / chunkSize + 1);
        // Joins name, size and formatted modification time, so the same unchanged file always
        // yields the same key, while a new size or timestamp yields a new one. The hash turns this
        // into a decimal int string, which may be negative.
        fileKey = filename + fileSize + lastModifiedTime;
        fileKey = "" + computeHash(fileKey);
        // The station record supplies the endpoint map, type, name and ref id used by every later
        // step.
        radioStation = LocalDataManager.getInstance().getRadioStationDao().query(stationId);
        checkFileUploaded();
    }

    /**
     * Asks the server whether the whole file exists; the reply also fixes uploadId, uploadHost and
     * remoteFilePath for the part requests.
     */
    private void checkFileUploaded() {
        // This is the suffix of the file being uploaded and shadows the fileType field.
        String fileType = FileType.getFileSuffix(file.getPath());
        SpUtils spUtils = new SpUtils();
        token = spUtils.readData(context, stationId, "token");
        RadioApiClient.getInstance().isFileUploaded(radioStation.getInterfaceMap().get("isFileUploaded"), fileType, token,
                remoteFilePath, fileKey, columnKey, new NetTaskCallBack() {
                    @Override
                    public void onPre() {
                    }

                    @Override
                    public void onDone(Object o, Throwable e) {
                        if (e == null) {
                            IsFileUploadedBean bean = (IsFileUploadedBean) o;
                            uploadId = bean.uploadId;
                            uploadHost = bean.host;
                            remoteFilePath = bean.filePath;
                            if (bean.isUploaded) {
                                // Reports full progress in part units and skips all part work,
                                // going straight to the cover.
                                progressListener.onProgress(chunkCount, chunkCount);
                                uploadCover();
                            } else {
                                LogUtil.w("==countChunk " + chunkCount);
                                // Queues one task per part. With the 5,242,880-byte file, parts 0
                                // and 1 are 2,097,152 bytes each, and part 2 starts at 4,194,304
                                // and is 1,048,576 bytes.
                                for (int i = 0; i < chunkCount; i++) {
                                    int partSize = chunkSize;
                                    if (fileSize - chunkSize * i < chunkSize) {
                                        partSize = (int) fileSize - chunkSize * i;
                                    }
                                    final int index = i;
                                    final int byteCount = partSize;
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The read offset uses the zero-based index, while the
                                            // server calls receive index + 1 as the part number.
                                            final byte[] data = readChunk(index * chunkSize, byteCount);
                                            checkChunkUploaded(index + 1, data);
                                        }
                                    });
                                }
                                // Only stops new submissions; the tasks queued above still run.
                                executor.shutdown();
                            }
                        } else {
                            LogUtil.e("===isFileUploaded error: " + e);
                            // onProgress(0, 0) is the failure signal used throughout the chain.
                            progressListener.onProgress(0, 0);
                        }
                    }
                });
    }

    /**
     * Asks whether the 1-based part index is already stored. A stored part is counted without
     * sending; otherwise the date and authorization from the reply are used to PUT the bytes.
     * Nothing is subscribed while running is false.
     */
    private void checkChunkUploaded(final int index, final byte[] b) {
        final Observable<IsChunkUploadedBean> call = RadioApiClient.getInstance()
                .isChunkUploaded(radioStation.getInterfaceMap().get("isChunkUploaded"), mimeType, token,
                        remoteFilePath, fileKey, uploadId, index, columnKey);

        if (running) {
            call.subscribe(new Subscriber<Object>() {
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
                    IsChunkUploadedBean bean = (IsChunkUploadedBean) o;
                    if (bean.isError) {
                        progressListener.onProgress(0, 0);
                    } else {
                        if (bean.isUploaded) {
                            // Only the call that brings the count to exactly chunkCount starts the
                            // merge, so the merge is requested once.
                            if (countUploadedChunk()) {
                                completeUpload();
                            }
                            progressListener.onProgress(fileSize, chunkSize);
                        } else {
                            putChunk(index, b, bean.date, bean.authorization);
                        }
                    }
                }
            });
        }

    }

    /**
     * Synchronized because part checks and part reports finish on different threads; returns true
     * only for the increment that reaches chunkCount.
     */
    private synchronized boolean countUploadedChunk() {
        uploadedChunks++;
        return uploadedChunks == chunkCount;
    }

    /**
     * Sends one part by HTTP PUT to uploadHost and, on status 200, reports it through
     * reportChunkUploaded with the index turned back to zero-based.
     */
    private void putChunk(final int index, byte[] b, final String date, final String authorization) {
        if (running) {

            final String apiUrl;
            // The separator depends on whether uploadHost already has a query: host?a=1 becomes
            // host?a=1&partNumber=3&uploadId=u, while plain host becomes
            // host?partNumber=3&uploadId=u.
            if (uploadHost.contains("?")) {
                apiUrl = uploadHost + "&partNumber=" + index + "&uploadId=" + uploadId;
            } else {
                apiUrl = uploadHost + "?partNumber=" + index + "&uploadId=" + uploadId;
            }
            LogUtil.d("apiUrl== " + apiUrl);
            final HttpClient client = new DefaultHttpClient();
            final HttpPut put = new HttpPut(apiUrl);
            try {
                // Progress is reported as bytes written of this part against the whole file size,
                // separately for each part.
                put.setEntity(new ByteArrayRequestEntity(b, new ProgressListener() {
                    @Override
                    public void onProgress(long hasWrittenLen, long totalLen) {
                        progressListener.onProgress(fileSize, hasWrittenLen);
                        LogUtil.e("====" + index + "hasWrittenLen: " + hasWrittenLen + " totalLen :" + totalLen);
                    }
                }));
                // The date and authorization are the values isChunkUploaded returned for this
                // part, so they belong with this one request.
                put.addHeader("x-oss-date", date);
                put.addHeader("Content-Type", mimeType);
                put.addHeader("Authorization", authorization);

                LogUtil.w("=======index : " + index + " start time : " + System.currentTimeMillis() + "  b.length : " + b.length);

                // Blocks the calling thread until the response arrives.
                final HttpResponse httpResponse = client.execute(put);
                // Any status other than 200 counts as failure, and the part is not retried.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    LogUtil.w("=======index : " + index + " end time : " + System.currentTimeMillis());

                    LogUtil.d("response == " + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                    reportChunkUploaded(index - 1);
                } else {
                    progressListener.onProgress(0, 0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                progressListener.onProgress(0, 0);
            } finally {
                // Releases this request's client whether the PUT succeeded, failed or threw.
                client.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Tells the server that the part at this zero-based index was stored, then counts it; the last
     * count starts completeUpload.
     */
    private void reportChunkUploaded(final int index) {
        if (running) {
            RadioApiClient.getInstance().uploadChunk(radioStation.getInterfaceMap().get("multipartUpload"),
                    token, remoteFilePath, fileKey, index, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onPre() {
                        }

                        @Override
                        public void onDone(Object o, Throwable e) {
                            if (e == null) {
                                IsChunkUploadedBean bean = (IsChunkUploadedBean) o;
                                if (!bean.isError) {
                                    if (countUploadedChunk()) {
                                        completeUpload();
                                    }
                                } else {
                                    progressListener.onProgress(0, 0);
                                }
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===multipartUpload error: " + e);
                            }
                        }
                    });
        }

    }

    /**
     * Asks the server to merge chunkCount parts into the remote file, and on success continues
     * with uploadCover.
     */
    private void completeUpload() {
        if (running) {
            RadioApiClient.getInstance().mergeChunks(radioStation.getInterfaceMap().get("completeMultipartUpload"),
                    token, remoteFilePath, fileKey, chunkCount, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onPre() {
                            LogUtil.w("completeMultipartUpload start time : " + System.currentTimeMillis());
                        }

                        @Override
                        public void onDone(Object o, Throwable e) {
                            LogUtil.w("completeMultipartUpload end time : " + System.currentTimeMillis());
                            if (e == null) {
                                IsChunkUploadedBean bean = (IsChunkUploadedBean) o;
                                if (bean.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    uploadCover();
                                }
                                LogUtil.w("======completeMultipartUpload " + bean.isError);
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===completeMultipartUpload error: " + e);
                            }
                        }
                    });
        }
    }

    // 投稿
    private void contribute(final String iconPath) {
        // The title is movieTitle for a file upload or the movie name otherwise, URL-encoded as
        // UTF-8; any exception leaves it empty.
        String radioTitle = "";
        try {
            if (movie == null)
                radioTitle = URLEncoder.encode(movieTitle, "utf-8");
            else radioTitle = URLEncoder.encode(movie.getMovieName(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Station type "2" gets no contribute request; instead the parameters are appended to
        // baseUrl and the detail activity opens with that URL.
        if (radioStation.getType().equalsIgnoreCase("2")) {
            String fileSuffix = FileType.getFileSuffix(file.getPath());
            // Every parameter is joined with &, so baseUrl is expected to carry a query part
            // already.
            String data_url = baseUrl + "&file_path=" + remoteFilePath + "&column_key=" + columnKey +
                    "&movie_name=" + radioTitle + "&token=" + token + "&biz_id=" + radioStation.getRef_id()
                    + "&type=" + fileSuffix + "&icon_path=" + iconPath;
            LogUtil.d("== " + data_url);
            Intent intent = new Intent(context, RadioStationDetailActivity.class);
            intent.putExtra("data_url", data_url);
            intent.putExtra("radioName", radioStation.getName());
            context.startActivity(intent);
            dialogListener.onDismiss();
        } else {
            if (running) {
                // Other station types post to the contribute endpoint, where code 200 in the reply
                // means success; the dialog is dismissed in every outcome.
                RadioApiClient.getInstance().uploadMovie(radioStation.getInterfaceMap().get("contribute"), token, remoteFilePath, iconPath, columnKey, "text", radioTitle
                        , new NetTaskCallBack() {
                            @Override
                            public void onPre() {
                            }

                            @Override
                            public void onDone(Object o, Throwable e) {
                                if (e == null) {
                                    UserInfoBean bean = (UserInfoBean) o;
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
                        });
            }
        }
    }

    /**
     * Uploads the cover for the remote file, using coverPath for a file upload or the movie's icon
     * path otherwise; the returned data.file_path becomes the icon path passed to contribute.
     */
    private void uploadCover() {
        if (!running) {
            return;
        }
        String path = movie == null ? coverPath : FilePathManager.getMoviIconPath(movie.getMovieId());
        RadioApiClient.getInstance().uploadImage(radioStation.getInterfaceMap().get("videoIconUploadUrl"), token,
                remoteFilePath, columnKey, new File(path), new NetTaskCallBack() {
                    @Override
                    public void onPre() {
                        LogUtil.w("upVideoCover start time : " + System.currentTimeMillis());
                    }

                    @Override
                    public void onDone(Object o, Throwable e) {
                        LogUtil.w("upVideoCover end time : " + System.currentTimeMillis());
                        // The dialog closes as soon as this reply arrives, before contribute runs.
                        dialogListener.onDismiss();
                        if (e == null) {
                            CompleteMultipartVideoUpload upload = (CompleteMultipartVideoUpload) o;
                            LogUtil.w("======upVideoCover " + upload.code + " " + upload.msg);
                            // A reply without data ends the chain as a failure.
                            if (upload.data == null) {
                                progressListener.onProgress(0, 0);
                                return;
                            }
                            contribute(upload.data.file_path);
                        } else {
                            progressListener.onProgress(0, 0);
                            LogUtil.w("===upVideoCover error: " + e);
                            ToastUtils.showShortToast(BaseApplication.instance, e.getMessage());
                        }
                    }
                });
    }

	/*
     * 分片读取文件
	 */

    private byte[] readChunk(int position, int length) {
        // Reads length bytes at position by mapping that region read-only; on an I/O error it
        // returns null, which the caller passes on as the part data.
        FileChannel channel = null;
        try {
            channel = new RandomAccessFile(file, "r").getChannel();
            MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_ONLY, position, length).load();
            byte[] b = new byte[length];
            // Copies whatever the mapping holds; for a region inside the file this is all length
            // bytes.
            if (buff.remaining() > 0) {
                buff.get(b, 0, buff.remaining());
            }
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Mixes each character into an int with add, shift and xor steps, then applies three final
     * mixing steps. Int arithmetic wraps on overflow, so the result can be any int, including
     * negative ones, and an empty key returns 0.
     */
    private int computeHash(String key) {
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            hash += key.charAt(i);
            hash += (hash << 10);
            hash ^= (hash >> 6);
        }
        hash += (hash << 3);
        hash ^= (hash >> 11);
        hash += (hash << 15);
        return hash;
    }
}
