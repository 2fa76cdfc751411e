/*
 * Copies a file into DCIM/Camera on external storage, adds a media store row for the copy and asks
 * the media scanner to scan it, so the picture or video shows in gallery apps. Both public
 * inserters share insert and differ only in the media table and the fixed MIME type.
 */
package com.solmedex.omsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solmedex.common.utils.FileUtils;

import java.io.File;

/**
 * Puts exported pictures and videos into the album: a copy in DCIM/Camera, registered with the
 * media store.
 */
public class MediaStoreUtil {

    /**
     * @param name the copy's file name; null keeps the file's own
     * @return the copy's path, or null when the copy fails
     */
    public static String insertImg2MediaStore(Context context, File file, String name) {
        return insert(context, file, name, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
    }

    public static String insertVideo2MediaStore(Context context, File file, String name) {
        return insert(context, file, name, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
    }

    private static String insert(Context context, File file, String name, Uri table, String mimeType) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // A null name keeps the source's name; the MIME type is fixed per table whatever the file
        // holds.
        File copy = new File(dir, name == null ? file.getName() : name);
        if (!FileUtils.copyFile(file, copy)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, copy.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, copy.length());
        // DATE_ADDED is in seconds since the epoch, hence the division by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The returned row uri is not kept; the method reports only the copy's path.
        context.getContentResolver().insert(table, values);
        notifySysScanMedia(context, copy.getAbsolutePath());
        return copy.getAbsolutePath();
    }

    public static void notifySysScanMedia(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
