package org.wysaid.view;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.jallefen.combine.VideoCombineManager;

/**
 * Reads media facts (duration in ms, video size and rotation) with one MediaMetadataRetriever,
 * shared by the combiners and editors until release.
 */
public class MediaInfo {
    private static final String TAG = "MediaInfo";
    private static MediaInfo sInstance;
    private MediaMetadataRetriever mRetriever;

    public static synchronized MediaInfo getInstance() {
        if (sInstance == null) {
            sInstance = new MediaInfo();
        }
        return sInstance;
    }

    private synchronized boolean open(String path) {
        if (mRetriever == null) {
            mRetriever = new MediaMetadataRetriever();
        }
        try {
            mRetriever.setDataSource(path);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "open " + path, e);
            return false;
        }
    }

    private int read(int key) {
        String value = mRetriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The duration of the file in ms; 0 when it cannot be read. */
    public synchronized int getDuration(String path) {
        return open(path) ? read(MediaMetadataRetriever.METADATA_KEY_DURATION) : 0;
    }

    /** Fills the size, rotation and duration of the clip at param.url. */
    public synchronized void fillVideoInfo(VideoCombineManager.VideoCombineParam param) {
        if (!open(param.url)) {
            return;
        }
        param.videoWidth = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        param.videoHeight = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        param.rotation = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        param.duration = read(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public synchronized void release() {
        if (mRetriever != null) {
            try {
                mRetriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release", e);
            }
            mRetriever = null;
        }
    }
}
