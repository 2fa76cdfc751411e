package com.solmedex.media.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmedex.common.utils.CaptureIntentHelper;

import java.io.File;

/**
 * Takes a photo (or records a video) with the system camera into the given path, keeping that
 * path across its own recreation, and hands it back in the "path" extra with RESULT_OK once the
 * file is there.
 */
public class SystemCameraCacheActivity extends Activity {
    public static final String EXTRA_IS_PHOTO = "isPhoto";
    public static final String EXTRA_PATH = "path";
    private static final int RC_CAPTURE = 1;

    private String mPath;

    public static void startForResult(Activity activity, boolean isPhoto, String path, int requestCode) {
        Intent intent = new Intent(activity, SystemCameraCacheActivity.class);
        intent.putExtra(EXTRA_IS_PHOTO, isPhoto);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_IS_PHOTO, true)) {
            CaptureIntentHelper.takePhoto(this, mPath, RC_CAPTURE);
        } else {
            CaptureIntentHelper.recordVideo(this, mPath, RC_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CAPTURE && resultCode == RESULT_OK && new File(mPath).exists()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, mPath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
