/*
 * Launches SystemCameraCacheActivity with a target path and plays the camera app's part. It finds
 * the capture intent the activity started, writes a JPEG through that intent's output uri and
 * delivers RESULT_OK. When the file exists, the activity must finish with the target path in its
 * result. When the capture left no file, it must return RESULT_CANCELED.
 */
package com.solmedex.media.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemCameraCacheActivityTest {

    /**
     * Starts the activity in photo mode for the given path. setup() drives it through create,
     * start and resume, so anything started in those steps has already happened.
     */
    private static SystemCameraCacheActivity launch(String path) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SystemCameraCacheActivity.class)
                .putExtra(SystemCameraCacheActivity.EXTRA_IS_PHOTO, true)
                .putExtra(SystemCameraCacheActivity.EXTRA_PATH, path);
        return Robolectric.buildActivity(SystemCameraCacheActivity.class, start).setup().get();
    }

    @Test
    public void returnsThePathOfThePhotoTheCameraTook() throws Exception {
        // The file sits in a subfolder of external storage that the test never creates.
        File target = new File(Environment.getExternalStorageDirectory(), "quick/photo.jpg");
        SystemCameraCacheActivity camera = launch(target.getPath());
        ShadowActivity activity = shadowOf(camera);
        // Right after setup, the activity is expected to have started the image capture action for
        // a result.
        ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The camera app writes its frame through the granted uri.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is routed to the activity's onActivityResult with the request code it used.
        activity.receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        String path = activity.getResultIntent().getStringExtra(SystemCameraCacheActivity.EXTRA_PATH);
        assertEquals(target.getPath(), path);
        // The returned path must hold a decodable image, not just a file name.
        assertNotNull(BitmapFactory.decodeFile(path));

        // A capture that left no file comes back cancelled.
        ShadowActivity empty = shadowOf(launch(new File(target.getParentFile(), "none.jpg").getPath()));
        ShadowActivity.IntentForResult second = empty.getNextStartedActivityForResult();
        empty.receiveResult(second.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_CANCELED, empty.getResultCode());
    }
}
