package com.solmedex.media.util;

import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * Media facts read with MediaMetadataRetriever.
 */
public class MediaInfoUtils {

    /** The video's rotation in degrees as written in the file ("0", "90", ...); null if unreadable. */
    public static String getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (RuntimeException e) {
            Log.e("MediaInfoUtils", "getRotation " + path, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
