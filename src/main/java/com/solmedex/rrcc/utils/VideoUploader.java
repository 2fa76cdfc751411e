/*
 * Uploads one video to a radio station's backend in chunks, then uploads its cover image and
 * submits the video. Building an instance starts the work. initUpload derives the file key and
 * chunk count, and checkFileUploaded asks the server for the upload state. If the file is already
 * stored, it goes straight to the cover; otherwise it queues one read-and-upload task per chunk on
 * a two-thread pool. Each chunk is checked, PUT to the host the server returned, and reported, and
 * the synchronized counter lets the chunk that reaches chunkCount trigger the merge, then the
 * cover upload, then contribute.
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

/**
 * 电台视频上传
 */
public class VideoUploader {
    private Context context;
    private MovieModel movie;

    private String movieName;

    private File videoFile;

    private OnProgressListener progressListener;
    private ProgressDialog.DialogShowListener dialogListener;

    private String token;

    /**
     * Set from the isFileUploaded response and used in every part URL, so no chunk can be PUT
     * before that response arrives.
     */
    private String uploadId;

    private String uploadHost;

    /**
     * Built from the file name, size and modification time, so the same unchanged file always
     * yields the same key.
     */
    private String fileKey;
    private long fileSize;

    /**
     * Counts chunks found already stored or reported after a PUT; only changed inside the
     * synchronized countUploadedChunk.
     */
    private int uploadedChunkCount;
    /**
     * 2 MiB, that is 2,097,152 bytes per part; only the last part may be shorter.
     */
    private int chunkSize = 2 * 1024 * 1024;
    private int chunkCount;

    /**
     * Two threads, so at most two chunk tasks run at once; it is shut down right after queuing, so
     * it accepts chunk work only once per instance.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Checked before later steps send their requests; clearing it stops further steps but does not
     * abort an HTTP call already executing.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String stationId;
    private String columnKey;
    private String detailUrl;
    /**
     * Starts as the local work path for the station and is replaced by the server's path from the
     * isFileUploaded response, which later requests send.
     */
    private String filePath;

    private RadioStationModel radioStation;

    private String coverPath;
    private String videoPath;

    public VideoUploader(String movieName, String coverPath, String videoPath, Context context,
                         String stationId, String columnKey, String detailUrl,
                         OnProgressListener progressListener, ProgressDialog.DialogShowListener dialogListener) {
        // Passing a null movie makes the other constructor skip initUpload, so the upload starts
        // only once, from the videoPath given here.
        this(context, null, stationId, columnKey, detailUrl, progressListener, dialogListener);
        this.movieName = movieName;
        this.coverPath = coverPath;
        this.videoPath = videoPath;
        // context and stationId are already set by the delegated constructor, which initUpload
        // needs before it builds paths and queries the station.
        initUpload(this.videoPath);
    }

    public VideoUploader(Context context, MovieModel movie,
                         String stationId, String columnKey, String detailUrl,
                         OnProgressListener progressListener, ProgressDialog.DialogShowListener dialogListener) {
        this.context = context;
        this.movie = movie;
        this.stationId = stationId;
        this.columnKey = columnKey;
        this.detailUrl = detailUrl;
        this.progressListener = progressListener;
        this.dialogListener = dialogListener;
        if (movie != null) {
            // The video comes from the first entry of the draft's didianList for this movie.
            String videoPath = new FilmVideoBiz(movie.getMovieId()).getMetadataDraftModel().didianList.get(0).generateVideoUrl;
            initUpload(videoPath);
        }
    }

    private void initUpload(String videoPath) {
        videoFile = new File(videoPath);
        Date d = new Date(videoFile.lastModified());
        String date = DateTimeUtils.dateToStrLong(d);
        String fileName = videoFile.getName();
        fileSize = videoFile.length();
        filePath = WorkPaths.videoPath(context, stationId);
        // Ceiling division: 5,242,880 bytes gives 2 full parts plus a remainder, so 3 chunks;
        // exactly 4,194,304 bytes gives 2; an empty file gives 0, so no chunk task is queued.
        chunkCount = (int) ((fileSize % chunkSize == 0) ? (fileSize / chunkSize) : (fileSize / chunkSize + 1));
        // The int hash is appended to an empty string, so a negative hash yields a key starting
        // with a minus sign.
        fileKey = hashString(fileName + fileSize + date) + "";
        // 电台
        radioStation = LocalDataManager.getInstance().getRadioStationDao().query(stationId);

        // Called from the constructor, so creating an uploader immediately begins network
        // activity.
        checkFileUploaded();
    }

    /**
     * First request of the chain; its response decides whether the chunk phase runs or is skipped.
     */
    private void checkFileUploaded() {
        new SpUtils();
        // Reads the saved token for this station; every later request sends the same value.
        token = SpUtils.readData(context, stationId, "token");
        // 文件是否上传
        RadioApiClient.getInstance().isFileUploaded(radioStation.getInterfaceMap().get("isFileUploaded"),
                "mp4", token, filePath, fileKey, columnKey, new NetTaskCallBack() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onDone(Object obj, Throwable e) {
                        if (e == null) {
                            IsFileUploadedBean data = (IsFileUploadedBean) obj;
                            uploadId = data.uploadId;
                            uploadHost = data.host;
                            filePath = data.filePath;
                            // When the server already holds the whole file, progress jumps to
                            // complete and the chunk phase is skipped.
                            if (data.isUploaded) {
                                progressListener.onProgress(chunkCount, chunkCount);
                                uploadCover();
                            } else {
                                LogUtil.w("==countChunk " + chunkCount);
                                for (int i = 0; i < chunkCount; i++) {
                                    final int index = i;
                                    // Length of chunk i: with 5,242,880 bytes, chunk 2 starts at
                                    // 4,194,304, so 1,048,576 bytes remain, which is less than
                                    // chunkSize and becomes the part length.
                                    final int partLength = chunkSize > (fileSize - (long) chunkSize * i) ?
                                            (int) (fileSize - (long) chunkSize * i) : chunkSize;
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The long cast comes before the multiply: index 1024
                                            // times 2,097,152 is 2^31, which would overflow an int
                                            // offset.
                                            byte[] chuckByte = readChunk((long) index * chunkSize, partLength);
                                            // Part numbers sent to the server are one-based, so
                                            // chunk 0 becomes part 1.
                                            uploadChunk(index + 1, chuckByte);
                                        }
                                    });
                                }
                                // shutdown lets the queued tasks finish but refuses new ones.
                                executor.shutdown();
                            }
                        } else {
                            LogUtil.e("===isFileUploaded error: " + e);
                            // Most failures in this chain report (0, 0) to the listener.
                            progressListener.onProgress(0, 0);
                        }
                    }
                });
    }

    /**
     * Asks whether this part is already stored. If so, it counts the part toward completion; if
     * not, it uploads the bytes with the date and signature the server returns.
     */
    private void uploadChunk(final int index, final byte[] b) {
        // 判断分片是否上传
        Observable<IsChunkUploadedBean> request = RadioApiClient.getInstance().isChunkUploaded(
                radioStation.getInterfaceMap().get("isChunkUploaded"),
                "video/mp4", token, filePath, fileKey, uploadId, index, columnKey);
        // The request is only subscribed while enabled.
        if (enabled) {
            request.subscribe(new rx.Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    progressListener.onProgress(0, 0);
                    LogUtil.e("======isChunkUploaded error   " + e);
                }

                @Override
                public void onNext(Object obj) {
                    IsChunkUploadedBean data = (IsChunkUploadedBean) obj;
                    if (data.isError) {
                        progressListener.onProgress(0, 0);
                    } else {
                        if (data.isUploaded) {
                            // A part already on the server still counts toward chunkCount, so a
                            // resumed upload can finish without re-sending it.
                            if (countUploadedChunk()) {
                                completeMultipartUpload();
                            }
                            progressListener.onProgress(fileSize, chunkSize);
                        } else {
                            // data.authorization is passed in as the md5 parameter and sent as the
                            // Authorization header.
                            putChunk(index, b, data.date, data.authorization);
                        }
                    }
                }
            });
        }
    }

    /**
     * Synchronized so increments from chunks finishing at the same time are not lost; only the
     * call that brings the count exactly to chunkCount returns true, so the merge starts once.
     */
    private synchronized boolean countUploadedChunk() {
        uploadedChunkCount += 1;
        return uploadedChunkCount == chunkCount;
    }

    private void putChunk(final int index, byte[] b, String date, String md5) {
        if (enabled) {
            String apiUrl;
            if (uploadHost.contains("?")) {
                apiUrl = uploadHost + "&partNumber=" + index + "&uploadId=" + uploadId;
            } else {
                apiUrl = uploadHost + "?partNumber=" + index + "&uploadId=" + uploadId;
            }
            LogUtil.d("apiUrl== " + apiUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(apiUrl);
            try {
                // The entity reports bytes written for this part as it streams; the listener
                // receives fileSize as the first argument.
                httpPut.setEntity(new ByteArrayRequestEntity(b, new ProgressListener() {
                    @Override
                    public void onProgress(long hasWrittenLen, long totalLen) {
                        progressListener.onProgress(fileSize, hasWrittenLen);
                        LogUtil.e("====" + index + "hasWrittenLen: " + hasWrittenLen + " totalLen :" + totalLen);
                    }
                }));
                // Date and Authorization come from the isChunkUploaded response, so the server
                // supplies the signing for each part.
                httpPut.addHeader("x-oss-date", date);
                httpPut.addHeader("Content-Type", "video/mp4");
                httpPut.addHeader("Authorization", md5);
                LogUtil.w("=======index : " + index + " start time : " + System.currentTimeMillis()
                        + "  b.length : " + b.length);
                // Blocking call that runs on whatever thread delivered onNext.
                HttpResponse response = httpClient.execute(httpPut);

                // Only status 200 counts as success; any other code reports failure without
                // counting the part.
                if (response.getStatusLine().getStatusCode() == 200) {
                    LogUtil.w("=======index : " + index + " end time : " + System.currentTimeMillis());
                    String res = EntityUtils.toString(response.getEntity(), "utf-8");
                    LogUtil.d("response == " + res);
                    // Converts back to the zero-based chunk number, so part 1 is reported as index
                    // 0.
                    reportMultipartUpload(index - 1);
                } else {
                    progressListener.onProgress(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressListener.onProgress(0, 0);
            } finally {
                // Each part uses its own client, whose connections are released here whether the
                // PUT succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Tells the server a part was PUT; only a non-error reply counts the part, so a failed report
     * leaves the count short and the merge never starts.
     */
    private void reportMultipartUpload(final int index) {
        if (enabled) {
            RadioApiClient.getInstance().uploadChunk(radioStation.getInterfaceMap().get("multipartUpload"),
                    token, filePath, fileKey, index, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onPre() {
                        }

                        @Override
                        public void onDone(Object obj, Throwable e) {
                            if (e == null) {
                                IsChunkUploadedBean data = (IsChunkUploadedBean) obj;
                                if (data.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    if (countUploadedChunk()) {
                                        completeMultipartUpload();
                                    }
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
     * Asks the server to join chunkCount parts under fileKey; on success the cover upload follows.
     */
    private void completeMultipartUpload() {
        if (enabled) {
            RadioApiClient.getInstance().mergeChunks(
                    radioStation.getInterfaceMap().get("completeMultipartUpload"),
                    token, filePath, fileKey, chunkCount, columnKey, new NetTaskCallBack() {
                        @Override
                        public void onPre() {
                            LogUtil.w("completeMultipartUpload start time : " + System.currentTimeMillis());
                        }

                        @Override
                        public void onDone(Object obj, Throwable e) {
                            LogUtil.w("completeMultipartUpload end time : " + System.currentTimeMillis());
                            if (e == null) {
                                IsChunkUploadedBean data = (IsChunkUploadedBean) obj;
                                if (data.isError) {
                                    progressListener.onProgress(0, 0);
                                } else {
                                    uploadCover();
                                }
                                LogUtil.w("======completeMultipartUpload " + data.isError);
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.e("===completeMultipartUpload error: " + e);
                            }
                        }
                    });
        }
    }

    /**
     * The parameter filePath is the cover's server path and shadows the field, which still holds
     * the video's server path; both are used below.
     */
    private void contribute(String filePath) {
        String movieNameEncode = "";
        try {
            if (movie == null) {
                // If encoding throws, movieNameEncode stays empty and the submission continues
                // with it.
                movieNameEncode = URLEncoder.encode(movieName, "utf-8");
            } else {
                movieNameEncode = URLEncoder.encode(movie.getMovieName(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stations of type "2" finish in a detail page instead of posting the submission through
        // the API.
        if (radioStation.getType().equalsIgnoreCase("2")) {
            // Query string carrying the video path, column, encoded name, token, station ref id
            // and cover path, appended to detailUrl.
            String dataUrl = this.detailUrl + "&file_path=" + this.filePath + "&column_key=" + columnKey
                    + "&movie_name=" + movieNameEncode + "&token=" + token + "&biz_id=" + radioStation.getRef_id()
                    + "&type=mp4&icon_path=" + filePath;
            LogUtil.d("== " + dataUrl);
            Intent intent = new Intent(context, RadioStationDetailActivity.class);
            intent.putExtra("data_url", dataUrl);
            intent.putExtra("radioName", radioStation.getName());
            context.startActivity(intent);
            dialogListener.onDismiss();
        } else {
            // The API branch alone depends on enabled; the detail-page branch opens regardless.
            if (enabled) {
                RadioApiClient.getInstance().uploadMovie(radioStation.getInterfaceMap().get("contribute")
                        , token, this.filePath, filePath, columnKey, "mp4", movieNameEncode, new NetTaskCallBack() {
                            @Override
                            public void onPre() {
                            }

                            @Override
                            public void onDone(Object obj, Throwable e) {
                                if (e == null) {
                                    UserInfoBean userInfo = (UserInfoBean) obj;
                                    // Only response code 200 calls onDone(true); other codes show
                                    // the server's message instead.
                                    if (userInfo.code == 200) {
                                        ToastUtils.showShortToast(context, "投稿成功");
                                        progressListener.onDone(true);
                                    } else {
                                        ToastUtils.showShortToast(context, userInfo.msg);
                                    }
                                } else {
                                    ToastUtils.showShortToast(context, "投稿失败");
                                    LogUtil.e("===contribute error: " + e);
                                }
                                // The dialog is dismissed on every outcome of the submission.
                                dialogListener.onDismiss();
                            }
                        });
            }
        }
    }

    /**
     * Uploads the cover image; it runs after a full-file hit or after a successful merge, and its
     * result feeds contribute.
     */
    private void uploadCover() {
        if (!enabled) return;
        // The path-based constructor supplies its own cover path, while a movie uses the icon
        // stored for its movie id.
        String videoIconStr = movie == null ? this.coverPath : FilePathManager.getMoviIconPath(movie.getMovieId());
        RadioApiClient.getInstance().uploadImage(radioStation.getInterfaceMap().get("videoIconUploadUrl"),
                this.token, this.filePath, this.columnKey, new File(videoIconStr), new NetTaskCallBack() {
                    @Override
                    public void onPre() {
                        LogUtil.w("upVideoCover start time : " + System.currentTimeMillis());
                    }

                    @Override
                    public void onDone(Object obj, Throwable e) {
                        LogUtil.w("upVideoCover end time : " + System.currentTimeMillis());
                        // Dismissed before the result is inspected, so the dialog closes even when
                        // the cover upload fails.
                        dialogListener.onDismiss();
                        if (e == null) {
                            CompleteMultipartVideoUpload bean = (CompleteMultipartVideoUpload) obj;
                            LogUtil.w("======upVideoCover " + bean.code + " " + bean.msg);
                            // A reply without data is treated as failure, because contribute needs
                            // data.file_path.
                            if (bean.data == null) {
                                progressListener.onProgress(0, 0);
                                return;
                            }
                            // Passes the cover's server path on to contribute, which also sends
                            // the video's path from the field.
                            contribute(bean.data.file_path);
                        } else {
                            progressListener.onProgress(0, 0);
                            LogUtil.w("===upVideoCover error: " + e);
                            ToastUtils.showShortToast(BaseApplication.instance, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 读取视频分片片段
     *
     * @param start  分片开始位置
     * @param length 分片长度
     */
    private byte[] readChunk(long start, int length) {
        MappedByteBuffer mappedBB;
        FileChannel fc = null;
        byte[] contents = null;
        try {
            // Opens the file fresh for each chunk, so concurrent tasks do not share a file
            // position.
            fc = new RandomAccessFile(videoFile, "r").getChannel();
            // Maps only this chunk's byte range and loads it into memory before copying.
            mappedBB = fc.map(FileChannel.MapMode.READ_ONLY, start, length).load();
            contents = new byte[length];
            // Copies the mapped bytes into an array of exactly length bytes, which the PUT then
            // sends whole.
            if (mappedBB.remaining() > 0) {
                mappedBB.get(contents, 0, mappedBB.remaining());
            }
        } catch (IOException e) {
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
        // If opening or mapping throws, contents is still null when returned.
        return contents;
    }

    // Jenkins one-at-a-time hash of the key
    private int hashString(String key) {
        // Mixes one character per step with wrapping int arithmetic; ">>" keeps the sign bit. For
        // "a": 97, plus 97 shifted left 10 gives 99,425, and XOR with 99,425 shifted right 6
        // (1,553) gives 98,928.
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            hash += key.charAt(i);
            hash += (hash << 10);
            hash ^= (hash >> 6);
        }
        // Final mixing after all characters, spreading each input bit across the whole 32-bit
        // result.
        hash += (hash << 3);
        hash ^= (hash >> 11);
        hash += (hash << 15);
        return hash;
    }
}
