/*
 * Publishes a social post of text, photos or one video through SocialApi and reports the outcome
 * to a single PublishCallback. Each public publish call enters startPublish. It records the user
 * and the encoded text, picks a mode, and then takes one of three routes: straight to
 * submitMoment, through parallel photo uploads, or through a chunked video upload that ends with a
 * cover upload. Each server reply triggers the next step, and the final post request carries the
 * collected media URLs and the cover. Success, error and cancellation all end in reset, which
 * clears the running flag and the listener, so a listener must be set again for every publish.
 */
package com.solmedex.omsdk.modules.social.community;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.EmojiEncoder;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.beans.AddMomentBean;
import com.solmedex.omsdk.net.beans.ByteArrayRequestEntity;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.beans.community.UploadImgBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.interfaces.ProgressListener;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** 动态发布管理器（文本/视频/图片） */

public class ReleaseDStateManager {

    /**
     * Selects the branch taken in startPublish; reset returns it to text, so a call with neither a
     * video nor photos posts text only.
     */
    private enum Mode {
        text, photo, video
    }

    /**
     * Receives the outcome of one publish. Whichever method delivers it then calls reset, which
     * drops the listener, so any later outcome from the same run reaches no one.
     */
    public interface PublishCallback {
        void onSuccess();
        void onError(Throwable throwable);
        void onCancelled();
    }

    private String userId;
    private String token;
    private int mediaType;
    private String category;
    private String encodedText;
    /**
     * JSON-style array text sent as the post's media list, built by string concatenation: a photo
     * run yields ["u0","u1"], a video run ["path"]; reset empties it.
     */
    private String mediaUrls;
    /**
     * Holds the local path of the generated cover JPEG until uploadCover replaces it with the URL
     * the server returns.
     */
    private String coverUrl;

    private List<String> photoPaths;
    private String filePath;
    private File videoFile;
    private long fileSize;
    /**
     * Number of parts the video is split into, and the value uploadedChunks must reach before the
     * multipart upload is completed.
     */
    private int chunkCount;
    private int uploadedChunks;
    /**
     * Part size of 2 MiB (2,097,152 bytes); the last part carries whatever remains.
     */
    private int chunkSize = 2 * 1024 * 1024;
    /**
     * Key that identifies the video to the server in every upload call, derived by hashString from
     * the file name, size and modification time.
     */
    private String fileHash;
    /**
     * Filled from the isFileUploaded reply, together with uploadHost, and used to address each
     * part PUT.
     */
    private String uploadId;
    private String uploadHost;
    private PublishCallback listener;

    /**
     * Returns the manager to idle after a run ends. Because the listener is cleared, setListener
     * must be called again before the next publish. It leaves cancelled as it is; startPublish
     * clears that flag instead.
     */
    public void reset() {
        if (photoPaths != null) {
            photoPaths.clear();
        }
        if (this.listener != null) {
            this.listener = null;
        }
        this.running = false;
        this.mode = Mode.text;
        this.uploadedCount = 0;
        this.uploadedChunks = 0;
        this.mediaUrls = "";
        this.fileSize = 0;
        this.uploadedUrls.clear();
    }

    /**
     * Blocks overlapping runs: set in startPublish and cleared only by reset.
     */
    private boolean running = false;
    private Mode mode = Mode.text;

    private int uploadedCount = 0;
    /**
     * Maps photo index to its uploaded URL, so the final list keeps the caller's photo order even
     * when uploads finish out of order.
     */
    private Map<Integer, String> uploadedUrls;
    /**
     * Read only at callback boundaries, so cancel takes effect when the next server reply arrives;
     * that reply then routes to submitMoment, which reports onCancelled.
     */
    private boolean cancelled = false;
    /**
     * Two worker threads shared by photo uploads and video part reads, so at most two of these
     * tasks run at once.
     */
    final ExecutorService uploadExecutor;

    public ReleaseDStateManager() {
        mediaUrls = "";
        this.coverUrl = "";
        this.cancelled = false;
        this.uploadExecutor = Executors.newFixedThreadPool(2);
        // Endpoint used for the video upload protocol calls; photo, cover and post requests go
        // through SocialApi methods that take no URL.
        apiUrl = BaseUrlManager.getCCHSocialBaseUrl() + "doapi" + "?";
        this.uploadedUrls = new HashMap<>();
    }

    /**
     * Only sets the flag; requests already sent are not aborted.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public void setListener(PublishCallback listener) {
        this.listener = listener;
    }

    public void publish(String userId, String text) {
        startPublish(userId, text, null, null);
    }

    public void publishVideo(String userId, String text, String videoPath) {
        startPublish(userId, text, videoPath, null);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void publishPhotos(String userId, String text, List<String> photoPaths) {
        startPublish(userId, text, null, photoPaths);
    }

    private void startPublish(String userId, String text, String videoPath, List<String> photoPaths) {
        // A second call during a run fails at once, without touching the run in progress or its
        // state.
        if (this.running) {
            if (this.listener != null) {
                this.listener.onError(new Throwable("ReleaseDStateManager is running!"));
            }
            return;
        }
        this.running = true;
        this.cancelled = false;
        this.userId = userId;
        try {
            // The emoji-encoded form, not the raw text, is what submitMoment sends.
            String encodeEmoji = EmojiEncoder.encode(text);
            Log.i("RText", "text:" + text);
            Log.i("RText", "encodeEmoji:" + encodeEmoji);
            this.encodedText = encodeEmoji;
        } catch (Exception exception) {
        }
        if(videoPath != null){
            this.mode = Mode.video;
            this.videoFile = new File(videoPath);
            this.fileSize = this.videoFile.length();
            // Ceiling division. A 5,242,880-byte file gives 5,242,880 / 2,097,152 = 2 remainder
            // 1,048,576, so 3 parts; a 4,194,304-byte file gives exactly 2 parts.
            this.chunkCount = (int) (this.fileSize % this.chunkSize == 0 ? this.fileSize / this.chunkSize : this.fileSize / this.chunkSize + 1);
            // Same name, size and modification time give the same key, so publishing the same file
            // again yields the same fileHash.
            this.fileHash = "" + hashString(this.videoFile.getName() + this.fileSize + DateTimeUtils.dateToStrLong(new Date(this.videoFile.lastModified())));
            // Provisional per-user, per-day folder; initVideoUpload replaces it with the path the
            // server returns.
            this.filePath = "/" + userId + "/video/" + DateTimeUtils.getDate("yyyyMMdd");

            try {
                // Decodes a frame, compresses it and saves it as a randomly named JPEG beside the
                // video. Any failure ends the run through notifyError before any upload starts.
                MediaDecoder decoder = new MediaDecoder(videoPath);
                Bitmap surface = decoder.decodeFrame();
                decoder.release();
                Bitmap compressImgKeep = PictureUtil.compressImage(surface);
                surface.recycle();

                coverUrl = new File(videoPath).getParent() + File.separator
                        + FileNameUtil.generateName() + ".jpg";
                PictureUtil.saveBitmap(coverUrl, compressImgKeep);
                compressImgKeep.recycle();
            } catch (Exception e) {
                LogUtil.e("OkHttp===dev::生成视频封面失败：" + e.getMessage());
                notifyError(new Throwable("生成视频封面失败:" + e.getMessage()));
                return;
            }
        }
        if(photoPaths != null){
            this.mode = Mode.photo;
            // Copies the list, so changes the caller makes after the call do not affect the run.
            this.photoPaths = new ArrayList<>(photoPaths);
            uploadedCount = 0;
        }
        //根据不同的媒体类型处理不同的逻辑
        switch (this.mode){
            case text:
                mediaType = 0;
                submitMoment();
                break;
            case video:
                mediaType = 2;
                uploadVideo();
                break;
            case photo:
                if (this.photoPaths.size() == 0) {
                    notifyError(new Throwable("照片数不能为零"));
                    return;
                }
                mediaType = 1;
                uploadPhotos();
                break;
        }
    }

    /** 上传图片 */
    private void uploadPhotos() {
        if(TextUtils.isEmpty(token)){
            notifyError(new Throwable("请登录后重试"));
        }
        // Submits one pool task per photo. Each task posts its file, and the task's callback
        // stores the returned URL under the photo's index.
        for (int i = 0; i < photoPaths.size(); i++) {
            String photoPath = photoPaths.get(i);
            final int position = i;
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SocialApi.getInstance().uploadCircleCover(token, userId, new File(photoPath), new NetTaskCallBack() {
                        @Override
                        public void onPre() {

                        }

                        @Override
                        public void onDone(Object object, Throwable status) {
                            // After cancel, every callback routes to submitMoment, which reports
                            // onCancelled and resets.
                            if(cancelled){
                                submitMoment();
                                return;
                            }
                            if(object != null) {
                                UploadImgBean uploadImgBean = (UploadImgBean)object;
                                if(uploadImgBean.code == 200) {
                                    uploadedUrls.put(position, uploadImgBean.data);
                                    uploadedCount++;
                                    // Only the success that brings the count up to the list size
                                    // builds the array and posts. For example, with three photos
                                    // the third success emits ["u0","u1","u2"] in index order,
                                    // whatever order the uploads finished in.
                                    if(uploadedCount == photoPaths.size()){
                                        mediaUrls += "[";
                                        for(int i = 0; i < photoPaths.size(); i ++) {
                                            mediaUrls += "\"" + uploadedUrls.get(i);
                                            mediaUrls += "\"";
                                            if(i + 1 != photoPaths.size()){
                                                mediaUrls += ",";
                                            }
                                        }
                                        mediaUrls += "]";
                                        LogUtil.d("OkHttp===dev:" + mediaUrls);
                                        submitMoment();
                                    }
                                } else {
                                    // A rejected photo ends the run; reset has already cleared the
                                    // listener when later photo failures arrive, so those are not
                                    // reported.
                                    notifyError(new Throwable(uploadImgBean.msg));
                                }
                            } else if(status != null){
                                notifyError(status);
                            } else {
                                notifyError(new Throwable("unknown error."));
                            }
                        }
                    });
                }
            });
        }
    }

    /** 上传视频 */
    private void uploadVideo() {
        initVideoUpload();
    }

    /** 初始化视频上传请求 */
    private void initVideoUpload() {
        // Asks the server whether a file with this hash is already stored. The reply supplies the
        // uploadId, the storage host and the final filePath that every later call uses.
        SocialApi.getInstance().isFileUploaded(apiUrl, "mp4", token, filePath, fileHash, category, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object object, Throwable status) {
                if(cancelled){
                    submitMoment();
                    return;
                }
                if (status == null) {
                    IsFileUploadedBean bean = (IsFileUploadedBean) object;
                    uploadId = bean.uploadId;
                    uploadHost = bean.host;
                    filePath = bean.filePath;
                    // The post's media list becomes a one-element array holding the server-side
                    // path.
                    mediaUrls += "[\"" + bean.filePath + "\"]";
                    // If the server already holds the file, the parts are skipped and the flow
                    // goes straight to the cover.
                    if (bean.isUploaded) {
                        // 如果已上传过
                        uploadCover();

                    } else {
                        LogUtil.w("OkHttp===dev==countChunk " + chunkCount);
                        int len;
                        // Schedules one pool task per part; each task reads its slice of the file
                        // and then starts the per-part check.
                        for (int i = 0; i < chunkCount; i++) {
                            int index = i;
                            len = chunkSize;
                            // Shortens the final part. With 5,242,880 bytes and i = 2: 5,242,880 −
                            // 4,194,304 = 1,048,576, which is less than 2,097,152, so the last
                            // part is 1,048,576 bytes.
                            if ((fileSize - chunkSize * i) < len) {
                                len = (int) fileSize - chunkSize * i;
                            }
                            final int finalLen = len;
                            uploadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Byte offsets are 0-based while part numbers start at 1:
                                    // index 0 reads from byte 0 and is sent as part 1.
                                    byte[] chunkBytes = readChunk(index * chunkSize, finalLen);
                                    uploadChunk(index + 1, chunkBytes);
                                }
                            });
                        }
                    }
                } else {
                    LogUtil.e("OkHttp===dev===isFileUploaded error: " + status);
                    notifyError(new Throwable(status.getMessage()));
                }

            }
        });
    }

    /** 视频分片上传 */
    private void uploadChunk(final int index, final byte[] finalChunk) {
        SocialApi.getInstance().isChunkUploaded(apiUrl, "video/mp4", token, filePath, fileHash, uploadId, index, category)
                .subscribe(new rx.Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyError(e);
                        LogUtil.e("OkHttp===dev======isChunkUploaded error   " + e);
                    }

                    @Override
                    public void onNext(Object o) {
                        IsChunkUploadedBean bean = (IsChunkUploadedBean) o;
                        // A part the server already holds is counted without being sent. Otherwise
                        // the reply supplies the date and authorization values for a direct PUT.
                        if (bean.isError) {
                            notifyError(new Throwable("isChunkUploaded is error!"));
                        } else {
                            if (bean.isUploaded) {
                                uploadedChunks++;
                                // Whichever path brings uploadedChunks to chunkCount, here or in
                                // recordPartUpload, starts completion.
                                if (uploadedChunks == chunkCount) {
                                    completeMultipartUpload();
                                }

                            } else {
                                putPart(index, finalChunk, bean.date, bean.authorization);
                            }
                        }
                    }
                });
    }

    /** 视频分片上传完成 */
    private void completeMultipartUpload() {
        if(cancelled){
            submitMoment();
            return;
        }
        // Tells the server that all chunkCount parts are stored; an error-free reply moves on to
        // the cover upload.
        SocialApi.getInstance().completeMultipartUpload(apiUrl, token, filePath, fileHash, chunkCount, category, new NetTaskCallBack() {
            @Override
            public void onPre() {
                LogUtil.w("OkHttp===devcompleteMultipartUpload start time : " + System.currentTimeMillis());

            }

            @Override
            public void onDone(Object object, Throwable status) {
                if(cancelled){
                    submitMoment();
                    return;
                }
                LogUtil.w("OkHttp===devcompleteMultipartUpload end time : " + System.currentTimeMillis());

                if(status == null) {
                    IsChunkUploadedBean bean = (IsChunkUploadedBean) object;
                    if (bean.isError) {
                        notifyError(new Throwable("completeMultipartUpload error!"));
                    } else {
                        uploadCover();
                    }
                    LogUtil.w("OkHttp===dev======completeMultipartUpload " + bean.isError);
                } else {
                    notifyError(status);
                    LogUtil.e("OkHttp===dev===completeMultipartUpload error: " + status);
                }
            }
        });
    }

    /** 记录视频分片上传 */
    private void recordPartUpload(final int i) {
        // Reports a part that has reached the storage host back to the API, using the 0-based
        // index putPart passes, and counts it toward chunkCount.
        SocialApi.getInstance().multipartUpload(apiUrl, token, filePath, fileHash, i, category, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object object, Throwable status) {
                if(status == null) {
                    IsChunkUploadedBean bean = (IsChunkUploadedBean) object;
                    if (!bean.isError) {
                        uploadedChunks++;
                        if (uploadedChunks == chunkCount) {
                            completeMultipartUpload();
                        }
                    } else {
                        notifyError(new Throwable("recordPartUpload error!"));
                    }
                } else {
                    notifyError(status);
                    LogUtil.e("OkHttp===dev===recordPartUpload error: " + status);

                }
            }
        });
    }

    private String apiUrl;

    /** 视频分片分批上传 */
    private void putPart(final int index, final byte[] b, final String date, final String authorization) {
        // Sends one part with a blocking HttpPut on the calling thread, addressed to the storage
        // host plus the part number and uploadId.
        String partUrl;
        // A host with no query string gets ?partNumber=3&uploadId=U; a host that already has one
        // gets &partNumber=3&uploadId=U.
        if (uploadHost.contains("?")) {
            partUrl = uploadHost + "&" + "partNumber=" + index + "&uploadId=" + uploadId;
        } else {
            partUrl = uploadHost + "?" + "partNumber=" + index + "&uploadId=" + uploadId;
        }
        LogUtil.d("OkHttp===devapiUrl== " + partUrl);
        HttpClient client = new DefaultHttpClient();
        // 声明一个网络请求put协议对象
        HttpPut put = new HttpPut(partUrl);
        try {
            put.setEntity(new ByteArrayRequestEntity(b, new ProgressListener() {
                @Override
                public void onProgress(long hasWrittenLen, long totalLen) {
                    LogUtil.e("OkHttp===dev====" + index + "hasWrittenLen: " + hasWrittenLen + " totalLen :" + totalLen);
                }
            }));

            // The date and Authorization values are sent exactly as the isChunkUploaded reply
            // returned them.
            put.addHeader("x-oss-date", date);
            put.addHeader("Content-Type", "video/mp4");
            put.addHeader("Authorization", authorization);

            // 发送请求获取服务端应答
            LogUtil.w("OkHttp===dev=======index : " + index + " start time : " + System.currentTimeMillis() + "  " +
                    "b.length : " + b.length);
            HttpResponse response =
                    client.execute(put);
            // 根据应答码判断请求是否成功
            if (response.getStatusLine().getStatusCode() == 200) {
                LogUtil.w("OkHttp===dev=======index : " + index + " end time : " + System.currentTimeMillis());

                HttpEntity entity = response.getEntity();
                String res = EntityUtils.toString(entity, "utf-8");
                LogUtil.d("OkHttp===devresponse == " + res);
                // Converts the 1-based part number back to the 0-based index that recordPartUpload
                // reports.
                recordPartUpload(index - 1);
            } else {
                notifyError(new Throwable("uploadPart error!!!!!"));
            }


        } catch (Exception e) {
            e.printStackTrace();
            notifyError(new Throwable("uploadPart error!!!!!"));

        } finally {
            // Runs in finally, so each part's client shuts down its connections whether the PUT
            // succeeds or fails.
            client.getConnectionManager().shutdown();
        }
    }

    /** 上传封面 */
    private void uploadCover() {
        // Fails the run when coverUrl is empty or no file exists at that local path.
        if (TextUtils.isEmpty(coverUrl) || !new File(coverUrl).exists()) {
            // 如果封面还没有生成
            notifyError(new Throwable("生成视频封面失败"));
            return;
        }
        // Uploads the cover with an empty userId; on success coverUrl becomes the returned URL,
        // and the post follows.
        SocialApi.getInstance().uploadCircleCover(token, "", new File(coverUrl), new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object object, Throwable status) {
                if (object != null) {
                    UploadImgBean uploadImgBean = (UploadImgBean) object;
                    if(uploadImgBean.code == 200) {
                        coverUrl = uploadImgBean.data;

                        submitMoment();
                    } else {
                        notifyError(new Throwable(uploadImgBean.msg));
                    }
                } else if (status != null) {
                    notifyError(status);
                } else {
                    notifyError(new Throwable("unknown error."));
                }
            }
        });
    }

    /** 发布动态 */
    private void submitMoment() {
        // Cancel path: reports onCancelled instead of posting, then resets.
        if(cancelled){
            if(this.listener != null){
                this.listener.onCancelled();
            }
            reset();
            return;
        }
        // Sends the post with mediaType, the encoded text, mediaUrls and coverUrl. For a text
        // post, mediaUrls is still the empty string set by the constructor or by reset.
        SocialApi.getInstance().addMoment(token, userId, mediaType, encodedText, mediaUrls, coverUrl, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object object, Throwable status) {
                if (object != null) {
                    AddMomentBean addMomentBean = (AddMomentBean) object;
                    // Only code 200 counts as published; any other code passes the server's msg to
                    // onError.
                    if (addMomentBean.code == 200) {
                        onPublished();

                    } else {
                        notifyError(new Throwable(addMomentBean.msg));

                    }
                } else if (status != null) {
                    notifyError(status);

                } else {
                    notifyError(new Throwable("unknown error."));

                }
            }
        });
    }


    /** 发布成功 */
    private void onPublished(){
        // The success outcome; reset follows, so the manager can start a new run.
        if(this.listener != null){
            this.listener.onSuccess();
        }
        reset();
    }

    /**
     * The single error exit for every step: it reports the throwable, if a listener is still set,
     * and then resets.
     */
    private void notifyError(Throwable throwable){
        if(this.listener != null){
            this.listener.onError(throwable);
        }
        reset();
    }

    /**
     * Maps len bytes starting at offset read-only and copies them into a new array. It returns
     * null if opening or mapping throws; the channel is closed in finally for each part.
     */
    private byte[] readChunk(int offset, int len) {
        byte[] data = new byte[len];
        FileChannel fc = null;
        try {
            fc = new RandomAccessFile(videoFile, "r").getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, offset, len)
                    .load();
            // The mapped region is exactly len bytes, so remaining() fills the whole array.
            if (byteBuffer.remaining() > 0) {
                byteBuffer.get(data, 0, byteBuffer.remaining());
            }
            return data;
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
        return null;
    }

    /** 获取视频文件hash */
    private int hashString(String m) {
        int hash = 0;
        for(int i = 0; i < m.length(); i++) {
            hash += m.charAt(i);
            hash += (hash << 10);
            hash^= (hash >> 6);
        }
        hash += (hash << 3);
        hash^= (hash >> 11);
        hash += (hash << 15);
        return hash;
    }
}
