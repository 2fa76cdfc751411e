/*
 * Checks runtime permissions for one activity and holds the callback to run once the system
 * answers a request. performCodeWithPermission either calls back at once or requests the missing
 * permissions and stores the callback. The activity must then forward its
 * onRequestPermissionsResult arguments to setOnRequestPermissionsResult, which matches the request
 * code and calls back once. The static helpers check the camera, audio recording and notifications
 * without making a request.
 */
package com.solmedex.omsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs code once the activity holds the permissions it needs, asking the user for the missing ones.
 * The activity hands its onRequestPermissionsResult to setOnRequestPermissionsResult.
 */
public class MPermissionsManager {
    /**
     * Results carrying another request code are ignored, so the activity may forward every result
     * here.
     */
    private static final int REQUEST_CODE = 0x4d50;

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }

    private final Activity activity;
    /**
     * Only one request is tracked: a second performCodeWithPermission before the answer replaces
     * the first callback, which is then never called.
     */
    private PermissionCallback callback;

    public MPermissionsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls back at once when every permission is held; otherwise asks for the missing ones, showing
     * rationale first when the user has refused them before.
     */
    public void performCodeWithPermission(String rationale, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One missing permission the user refused before is enough to show the toast.
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission();
            return;
        }
        if (refusedBefore) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void setOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        PermissionCallback pending = callback;
        // Cleared before calling back, so a duplicate result is ignored and the callback may start
        // a new request.
        callback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                pending.noPermission();
                return;
            }
        }
        // An empty result array, which the system delivers when the request is interrupted, counts
        // as refused.
        if (grantResults.length == 0) {
            pending.noPermission();
        } else {
            pending.hasPermission();
        }
    }

    public boolean checkPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the camera opens.
     */
    public static boolean isCameraCanUse() {
        // Camera.open returns null on a device without a back-facing camera and throws when the
        // camera is in use or not allowed; both count as unusable. The camera is released at once
        // so others can open it.
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean checkNotificationPermisssion(Activity activity) {
        return isNotificationEnabled(activity);
    }
}
