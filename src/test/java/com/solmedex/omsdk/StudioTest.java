/*
 * Robolectric tests of the virtual studio screens driven by a fake back camera. Frames are pushed
 * through SdkTestSupport.cameraFrame into the CameraGLSurfaceView's camera. The first test keys
 * green, picks a background and a prop from the shared panel list and records a clip. It then
 * saves and checks that VideoClipActivity is started with a non-empty source file. The second test
 * walks from the poster screen through its photo picker's camera tile into
 * CameraRecordPortraitActivity and feeds the studio's result back by hand. It then checks that the
 * picker returns the photo at the path it asked for. The third test checks that cancelling a
 * portrait photo leaves the camera previewing.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.poster.PosterActivity;
import com.solmedex.omsdk.modules.poster.PosterPhotoPickActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.StickerView;
import com.solmedex.omsdk.modules.videomovie.studio.CameraRecordPortraitActivity;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.wysaid.view.CameraGLSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The virtual studio as the create tab's studio tile opens it: key out green, put a background and
 * a prop in, record a clip and hand it to the clip editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * The application context, used to build the studio's launch intent.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Camera 0 must face back before any studio activity is built, or the studio has no camera
        // to open and frames cannot be delivered.
        SdkTestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Allows 60 s for the SDK's local data to load; every test depends on it.
        SdkTestSupport.initSdk(60000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    /** Taps the second entry of the panel list that is showing. */
    private static void pickFromPanel(Activity studio) throws Exception {
        // Runs the work posted by the panel button's click, so the list is shown before it is
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = studio.findViewById(R.id.rlv_backgroud);
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // Position 1 is the second entry. The wait lasts until the list is visible and
                // that row is bound, since a hidden or unbound list has no view to tap.
                return list.isShown() && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        // Sends both a raw down/up touch at (1, 1) and a direct click, so the item responds
        // whether it reacts to touch events or to its click listener.
        SdkTestSupport.tap(item);
        item.performClick();
    }

    @Test
    public void keyedClipWithBackgroundAndPropIsRecordedAndHandedToTheClipEditor() throws Exception {
        // Routes the studio's media queries to the fake provider under the MediaStore authority.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        // A fresh id and its project folders, which the studio reads from the movie_id extra.
        String movieId = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(movieId);
        // The from extra names the create screen as the caller, as when the studio tile opens it.
        final VideoVirtualStudioActivity studio = Robolectric.buildActivity(VideoVirtualStudioActivity.class,
                new Intent(app, VideoVirtualStudioActivity.class).putExtra("movie_id", movieId).putExtra("from", "CreativeMoviActivity"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reflection reaches the surface view's mCamera and invokes its preview callback with a
        // grey NV21 buffer of width*height*3/2 bytes, for example 460800 bytes at 640x480.
        SdkTestSupport.cameraFrame(studio);

        studio.findViewById(R.id.tv_green).performClick();
        // Green keying must reveal the green zoom view.
        assertEquals(View.VISIBLE, studio.findViewById(R.id.civ_green_zoom).getVisibility());
        studio.findViewById(R.id.tv_cut_out).performClick();
        // Cut-out opens the background panel, and the second background is chosen.
        pickFromPanel(studio);
        studio.findViewById(R.id.tv_prop).performClick();
        pickFromPanel(studio);
        // The prop panel reuses the same list view. Exactly one sticker must be placed on the
        // frame.
        assertEquals(1, ((StickerView) studio.findViewById(R.id.sf_sticker_frame)).getMovableCount());

        studio.findViewById(R.id.iv_start_stop_record).performClick();
        SdkTestSupport.cameraFrame(studio);
        // idleFor moves the looper clock 2 s past any delayed recording steps. The real 1.6 s
        // sleep that follows gives work running on wall-clock time a span to record before stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1600);
        studio.findViewById(R.id.iv_start_stop_record).performClick();
        // Stopping shows the save view only after the recording is finished.
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return studio.findViewById(R.id.rl_saveview).getVisibility() == View.VISIBLE;
            }
        });
        studio.findViewById(R.id.tv_saveview_save).performClick();
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return studio.isFinishing();
            }
        });
        // Saving finishes the studio and starts the clip editor. Its intent carries the recorded
        // clip as a VideoModel under "data".
        Intent next = shadowOf(studio).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), next.getComponent().getClassName());
        VideoModel clip = (VideoModel) next.getSerializableExtra("data");
        assertTrue(new File(clip.getOriginalPath()).length() > 0);
    }

    /** The portrait studio as the poster's photo picker opens it from its camera tile: a keyed photo goes back to the poster. */
    @Test
    public void portraitStudioPhotoGoesBackToThePosterPicker() throws Exception {
        // Adds a front camera as id 1 next to the back camera from setUp.
        SdkTestSupport.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        // Loads the device photos for the poster picker's album list.
        PhotoManager.getInstance().loadPhotos();
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class).setup().get();
        poster.findViewById(R.id.tv_add_pic).performClick();
        // The picker is built from the intent the poster's add-picture button started.
        PosterPhotoPickActivity picker = Robolectric.buildActivity(PosterPhotoPickActivity.class,
                shadowOf(poster).getNextStartedActivity()).setup().get();
        RecyclerView album = picker.findViewById(R.id.rlv_my_album);
        AlbumMovieTest.await(() -> album.findViewHolderForAdapterPosition(0) != null);
        // The first album entry starts the portrait studio for a result.
        album.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(picker).getNextStartedActivityForResult();
        CameraRecordPortraitActivity studio = Robolectric.buildActivity(CameraRecordPortraitActivity.class, shoot.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.cameraFrame(studio);
        studio.findViewById(R.id.tv_green).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        studio.findViewById(R.id.iv_start_stop_record).performClick();
        AlbumMovieTest.await(() -> studio.findViewById(R.id.rl_saveview).getVisibility() == View.VISIBLE);
        studio.findViewById(R.id.tv_saveview_save).performClick();
        AlbumMovieTest.await(studio::isFinishing);
        // Robolectric does not return results between activities by itself, so the studio's result
        // code and intent are handed to the picker against the same request intent.
        shadowOf(picker).receiveResult(shoot.intent, shadowOf(studio).getResultCode(), shadowOf(studio).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Photo photo = (Photo) shadowOf(picker).getResultIntent().getSerializableExtra("photo");
        // The picker chose the output path and passed it as imgPath. The returned photo must be at
        // that path and decode with a positive width.
        assertEquals(shoot.intent.getStringExtra("imgPath"), photo.getPath());
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).getWidth() > 0);
    }

    /** A portrait photo cancelled for a retake: the camera's live preview runs again. */
    @Test
    public void cancelledPortraitPhotoRestartsTheLivePreview() throws Exception {
        // Started directly with virtual_type 2 and without a movie id.
        CameraRecordPortraitActivity studio = Robolectric.buildActivity(CameraRecordPortraitActivity.class,
                new Intent(app, CameraRecordPortraitActivity.class).putExtra("virtual_type", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.cameraFrame(studio);
        studio.findViewById(R.id.iv_start_stop_record).performClick();
        AlbumMovieTest.await(() -> studio.findViewById(R.id.rl_saveview).getVisibility() == View.VISIBLE);
        // Cancelling throws away the taken photo.
        studio.findViewById(R.id.tv_saveview_cancel).performClick();
        Field camera = CameraGLSurfaceView.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        // The shadow camera must be previewing again after the cancel, read through the same
        // mCamera field as cameraFrame.
        assertTrue(shadowOf((Camera) camera.get(studio.findViewById(R.id.surfaceview))).isPreviewing());
    }
}
