/*
 * Launches the system camera for a photo or a video through startActivityForResult, so the result
 * comes back to the calling activity's onActivityResult under the given request code. Both public
 * entry points share one builder. It picks the capture action, can point the output at a content
 * URI for a target file, and always adds a duration limit.
 */
package com.solmedex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class CaptureIntentHelper {

    /**
     * Duration limit in seconds that is put on every capture intent, photos included. It is static
     * and mutable, so changing it affects all later calls.
     */
    public static int maxDurationSeconds = 30;

    private static boolean startCapture(Activity activity, String file, int intentId,  boolean isPhoto) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!isPhoto) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // With a null or empty path no EXTRA_OUTPUT is set, and the camera app decides where the
        // result goes. Otherwise any missing parent directories are created first so the camera
        // can write the file.
        if (!TextUtils.isEmpty(file)) {
            File targetFile = new File(file);
            File parent = targetFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            Uri uri = ShareTempFileProvider.getUriForFile(activity,
                    ShareTempFileProvider.AUTHORITY, targetFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDurationSeconds);
        activity.startActivityForResult(intent, intentId);
        return true;
    }

    public static boolean takePhoto(Activity activity, String targetFile, int intentId) {
        return startCapture(activity, targetFile, intentId,  true);
    }

    public static boolean recordVideo(Activity activity, String targetFile, int intentId) {
        return startCapture(activity, targetFile, intentId,  false);
    }
}
