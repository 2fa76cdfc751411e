/*
 * Robolectric tests drive the camera record view against a shadowed camera. The first test opens a
 * back-camera preview, feeds it a grey NV21 frame and takes a picture. It then records with a
 * pause in the middle and checks the saved clip's length. The second test pauses the view before
 * queued main-thread work runs and expects no prepared callback. Callback results are caught in
 * atomic holders so the assertions can read them afterwards.
 */
package org.wysaid.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.jallefen.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordGLSurfaceViewTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Advances the main looper's clock by ms, running tasks due in that span; this is the only way
     * recording time passes.
     */
    private static void record(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void previewTakesPictureAndRecordsClipOfRecordedLength() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera knows only the cameras registered with it; id 0 is registered here as
        // back-facing.
        ShadowCamera.addCameraInfo(0, back);
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        final AtomicBoolean created = new AtomicBoolean();
        view.presetCameraForward(true);
        // 64x48 matches the fake frame size below and the picture width of 64 that the test
        // asserts.
        view.presetRecordingSize(64, 48);
        view.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                created.set(success);
            }
        });
        view.onResume();
        // Runs the main-thread tasks queued by onResume, so createOver has been delivered before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created.get());
        assertTrue(shadowOf(view.mCamera).isPreviewing());

        // The device hands a plain grey frame (NV21) to the preview.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        // NV21 is a full-size Y plane followed by interleaved VU at quarter size, so 64*48*3/2 =
        // 3072 + 1536 = 4608 bytes. The value 128 in every byte gives mid luminance and neutral
        // chroma, which is grey, so green must read 128 ± 2.
        Arrays.fill(frame, (byte) 128);
        shadowOf(view.mCamera).invokePreviewCallback(frame);
        final AtomicReference<Bitmap> picture = new AtomicReference<>();
        view.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                picture.set(bmp);
            }
        });
        TestMedia.await(() -> picture.get() != null, 5000);
        assertEquals(64, picture.get().getWidth());
        assertEquals(128, Color.green(picture.get().getPixel(10, 10)), 2);

        String video = new File(dir.getRoot(), "record.mp4").getPath();
        final AtomicBoolean started = new AtomicBoolean();
        view.startRecording(video, new CameraRecordGLSurfaceView.StartRecordingCallback() {
            @Override
            public void startRecordingOver(boolean success) {
                started.set(success);
            }
        });
        // Checked at once with no wait, so startRecordingOver is expected to have run before
        // startRecording returns.
        assertTrue(started.get());
        // Records for 1000 ms, pauses for 600 ms, then records 500 ms more. That is 1.5 s of
        // recorded time, and the clip must measure 1.5 ± 0.2 s, so the paused span is left out.
        record(1000);
        view.pauseRecording();
        assertTrue(view.isRecordingPaused());
        record(600);
        view.resumeRecording();
        record(500);
        final AtomicBoolean ended = new AtomicBoolean();
        view.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {
                ended.set(true);
            }
        });
        TestMedia.await(ended::get, 20000);
        assertFalse(view.isRecording());
        assertEquals(1.5, TestMedia.seconds(video), 0.2);

        view.onPause();
        // After onPause, the main looper must hold no task that is due.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The screen left right after it opens, before the camera's prepared call is handled. */
    @Test
    public void pauseBeforeThePreparedCallIsHandledDoesNotCrash() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        final AtomicBoolean prepared = new AtomicBoolean();
        view.setOnPreparedListener((width, height) -> prepared.set(true));
        // onResume and onPause run back to back with no idling between them. Whatever onResume
        // queued on the main thread therefore runs only at idle(), after the pause, and the
        // prepared listener must stay uncalled.
        view.onResume();
        view.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prepared.get());
    }
}
