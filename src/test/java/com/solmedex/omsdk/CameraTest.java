/*
 * Exercises the two capture screens against the two fake cameras set up in setUp. The picker's
 * camera tile opens the beauty photo activity for a result; the test feeds it a frame, presses the
 * shutter and hands its result back to the picker. The video recorder is then started on its own,
 * records for two simulated seconds and returns a VideoModel. Started activities are built by
 * hand, since Robolectric does not launch them.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.activity.TakePhotoBeautyActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beauty camera as the album picker's camera tile opens it, and the video recorder: each takes
 * its picture or clip from the device camera and hands it to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers a back camera as id 0 and a front camera as id 1 before the SDK starts, so
        // both exist when the screens open a camera.
        SdkTestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        SdkTestSupport.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        SdkTestSupport.initSdk(60000);
    }

    @After
    public void tearDown() {
        // Destroys the singleton so no database state reaches the next test.
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void photoAndClipAreTakenAndHandedOn() throws Exception {
        // With an empty image list the picker starts with no device photos, so the captured one is
        // the only pick.
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, new Intent(app, PhotoPickActivity.class)
                .putExtra("from", "CreateActivity").putExtra("movie_id", FileNameUtil.generateId())).setup().get();
        picker.findViewById(R.id.iv_take_photo).performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(picker).getNextStartedActivityForResult();
        final Activity camera = Robolectric.buildActivity(TakePhotoBeautyActivity.class, shoot.intent).setup().get();
        // Runs the camera setup work the activity posts to the main thread, which must happen
        // before zooming and capturing.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar zoom = camera.findViewById(R.id.sb_focus_length);
        // Moves zoom to its maximum before the shot.
        zoom.setProgress(zoom.getMax());
        SdkTestSupport.cameraFrame(camera);
        camera.findViewById(R.id.btn).performClick();
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return camera.isFinishing();
            }
        });
        // The picker names the output file in the request intent's imgPath extra, and the camera
        // must have written bytes there.
        String path = shoot.intent.getStringExtra("imgPath");
        assertTrue(new File(path).length() > 0);
        shadowOf(picker).receiveResult(shoot.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        RecyclerView chosen = picker.findViewById(R.id.rlv_photo_pick_bottom);
        // Once the result is delivered, the picker's bottom strip of chosen photos holds exactly
        // the new picture.
        assertEquals(1, chosen.getAdapter().getItemCount());

        final Activity recorder = Robolectric.buildActivity(VideoRecorderBeautyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.cameraFrame(recorder);
        // The first press starts recording and the second, two simulated seconds later, stops it.
        recorder.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.findViewById(R.id.btn).performClick();
        recorder.findViewById(R.id.tv_confirm).performClick();
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.isFinishing();
            }
        });
        assertEquals(1011, shadowOf(recorder).getResultCode());
        // The returned intent carries the clip as a VideoModel under "data", and its file must not
        // be empty.
        VideoModel clip = (VideoModel) shadowOf(recorder).getResultIntent().getSerializableExtra("data");
        assertTrue(new File(clip.getOriginalPath()).length() > 0);
    }
}
