/*
 * Splits the audio out of source videos into AAC files in a temp folder and keeps the results for
 * lookup. onAddVideo records which source each output path came from and queues the source. It
 * also starts one worker thread, which drains the queue in order through departVideoAudio. That
 * method reuses a stored result when its audio file still exists. Otherwise it runs the split and
 * polls until YyMediaProcessor has no queued commands. getVideoParts finds results by source path
 * or by a recorded output path. initTempPath must run before any split, because every audio path
 * begins with the temp folder.
 */
package com.jallefen.combine;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jallefen.media.YyMediaProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoParamManager {
    public static final String TAG = "VideoParamManager";

    private static VideoParamManager sVideoParamManager;
    private String mTempSavepath;
    /**
     * Lets getVideoParts resolve an output path back to the source whose audio was split.
     */
    private Map<String/*video saved url*/, String/*ori url*/> mDestUrlToOriUrl; //用于判断是否已经加过了
    /**
     * Wrapped as a synchronized map, since the worker thread writes it while callers read it.
     */
    private Map<String/*ori url*/, VideoParts> mUrlToVideoParts; //用于判断是否已经加过了
    private List<String> mOriFileUrls;
    /**
     * Read and written under the mOriFileUrls lock in onAddVideo and the worker; the worker clears
     * it inside that lock when the queue is empty, so an add either lands in the queue the worker
     * still sees or starts a new worker.
     */
    private boolean mIsDepartRunnableRunning = false;
    private boolean mIsDepartTaskRunning = false;

    public final static String VIDEO_SUFFIX = ".video.aac";
    public final static String AUDIO_SUFFIX = ".audio.aac";

    private Runnable mDepartRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the first URL without removing it and removes it only after departVideoAudio
            // returns, so onAddVideo's contains check skips a source already being split.
            while (true) {
                String url;
                synchronized (mOriFileUrls) {
                    if (mOriFileUrls.size() == 0) {
                        mIsDepartRunnableRunning = false;
                        break;
                    }
                    url = mOriFileUrls.get(0);
                }
                departVideoAudio(url);
                synchronized (mOriFileUrls) {
                    mOriFileUrls.remove(url);
                    Log.e("ThreadRun", "size:" + mOriFileUrls.size()
                            + " url:" + url.substring(url.lastIndexOf(File.separator)));
                }
            }
        }
    };

    private AsyncTask<String, Integer, VideoParts> mDepartAsyncTask = createDepartAsyncTask();

    private AsyncTask<String, Integer, VideoParts> createDepartAsyncTask() {
        return new AsyncTask<String, Integer, VideoParts>() {
            @Override
            protected VideoParts doInBackground(String... strings) {
                mIsDepartTaskRunning = true;
                return null;
            }

            @Override
            protected void onPostExecute(VideoParts result) {
                mIsDepartTaskRunning = false;
            }
        };
    }

    public static VideoParamManager getInstance() {
        if (sVideoParamManager == null)
            sVideoParamManager = new VideoParamManager();
        return sVideoParamManager;
    }

    private VideoParamManager() {
        mDestUrlToOriUrl = new HashMap<String, String>();
        mUrlToVideoParts = Collections.synchronizedMap(new HashMap<String, VideoParts>());
        mOriFileUrls = new ArrayList<String>();
    }

    /**
     * 初始化临时文件的保存路径
     *
     * @param path
     */
    public void initTempPath(String path) {
        // An empty path falls back to the external storage root; a trailing separator is added,
        // e.g. "/sdcard/tmp" becomes "/sdcard/tmp/".
        if (TextUtils.isEmpty(path)) path = Environment.getExternalStorageDirectory() + "";
        mTempSavepath = path.endsWith(File.separator) ? path : path + File.separator;
        File file = new File(mTempSavepath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getTempPath() {
        return mTempSavepath;
    }

    public void onAddVideo(final String sourceFile, String desFile) {
        if (TextUtils.isEmpty(sourceFile) || TextUtils.isEmpty(desFile)) {
            Log.e(TAG, "onAddVideo url null ori:" + sourceFile + " dst:" + desFile);
            return;
        }
        // Recorded even when the source is already queued; a later add with the same output path
        // overwrites its source.
        mDestUrlToOriUrl.put(desFile, sourceFile);
        synchronized (mOriFileUrls) {
            if (!mOriFileUrls.contains(sourceFile))
                mOriFileUrls.add(sourceFile);

            if (!mIsDepartRunnableRunning) {
                mIsDepartRunnableRunning = true;
                new Thread(mDepartRunnable).start();
                Log.e("ThreadRun", "onAddVideo thread start");
            }
        }
    }

    /**
     * Tries the URL as a source path first, then as an output path mapped to its source; returns
     * null when neither has a result yet.
     */
    public VideoParts getVideoParts(String url) {
        if (mUrlToVideoParts.containsKey(url)) {
            return mUrlToVideoParts.get(url);
        } else if (mUrlToVideoParts.containsKey(mDestUrlToOriUrl.get(url))) {
            return mUrlToVideoParts.get(mDestUrlToOriUrl.get(url));
        }
        return null;
    }

    /**
     * 把视频的音频部分提取出来
     *
     * @param videoUrl
     * @return
     */
    public VideoParts departVideoAudio(String videoUrl) {
        File videoFile = new File(videoUrl);
        if (!videoFile.exists()) {
            Log.e(TAG, "depart video url:" + videoUrl + " not exist");
            return null;
        }

        // A stored result is reused only while its audio file exists; otherwise its entry is
        // removed and the same object is filled again below.
        VideoParts parts = mUrlToVideoParts.get(videoUrl);
        if(parts!= null) { //检查有没有的同时检查文件存在
            File audio = new File(parts.audioUrl);
            if(audio.exists()) return parts;
            else mUrlToVideoParts.remove(videoUrl);
        }
        else parts = new VideoParts();

        // The audio name is the file name plus the hash of the whole path, so same-named videos in
        // different folders get their own audio. For example, "/a/b/clip.mp4" gives the temp path
        // plus "clip.mp4.<hash>.audio.aac".
        String audioUrl = mTempSavepath + getAudioFileName(videoUrl);
        File audioFile = new File(audioUrl);
        // An audio file already on disk is reused without splitting; the poll waits until no
        // command at all is queued, not only this split.
        if (!audioFile.exists()) {
            YyMediaProcessor.splitMediaAudio(videoUrl, audioUrl);
            while (YyMediaProcessor.hasExecCmds()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        parts.oriUrl = videoUrl;
        parts.audioUrl = audioUrl;

        mUrlToVideoParts.put(videoUrl, parts);
        return parts;
    }

    /**
     * Hex of the full path's hashCode, between the file name and AUDIO_SUFFIX.
     */
    String getAudioFileName(String videoUrl) {
        return new File(videoUrl).getName() + "." + Integer.toHexString(videoUrl.hashCode()) + AUDIO_SUFFIX;
    }

    public boolean departVideoAudioAsync(String oriUrl) {
        // Returns false while a task runs; an AsyncTask can execute only once, so a finished one
        // is replaced before execute.
        if(mIsDepartTaskRunning) return false;
        if (mDepartAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
            mDepartAsyncTask = createDepartAsyncTask();
        mIsDepartTaskRunning = true;
        mDepartAsyncTask.execute(oriUrl);
        return true;
    }

    /**
     * The split result for one source: its path and the path of its extracted audio file.
     */
    public static class VideoParts {
        public String oriUrl;//  ori full file name
        public String videoUrl;
        public String audioUrl; // temp path + ori name + .path hash + .audio.aac
    }
}
