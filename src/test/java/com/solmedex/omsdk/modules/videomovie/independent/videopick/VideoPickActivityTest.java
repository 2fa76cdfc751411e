package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.VideoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoCropActivity;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.cropview.VideoRrccCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device's videos are listed, two are picked and, one being over ten minutes, cropped, then both go to the clip hub. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickActivityTest {
    /**
     * Set in setUp and used by every later step; app is the Robolectric application.
     */
    private Application app;
    /**
     * SDK root folder under external storage, passed to initialize.
     */
    private String root;
    /**
     * Absolute paths of the generated clips, also stored in the provider's DATA column.
     */
    private String shortClip;
    private String longClip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK is given its own subfolder, separate from the DCIM folder that holds the device
        // videos.
        root = Environment.getExternalStorageDirectory().getPath() + "/rrcc";
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        shortClip = TestMedia.clip(dir, "short.mp4", 64, 48, 4, 440);
        longClip = TestMedia.clip(dir, "long.mp4", 16, 16, 601, 0);
        // The list is static, so rows from an earlier test in the same JVM are cleared before
        // these two are added.
        DeviceVideos.videos.clear();
        // Row values follow the cursor's column order: _ID, DISPLAY_NAME, DATA, DURATION in ms,
        // SIZE in bytes. 4000 ms matches the 4 passed for the short clip.
        DeviceVideos.videos.add(new Object[]{1, "short.mp4", shortClip, 4000, new File(shortClip).length()});
        // 601000 ms is 10 min 1 s, just over the ten-minute mark that sends this clip to cropping.
        DeviceVideos.videos.add(new Object[]{2, "long.mp4", longClip, 601000, new File(longClip).length()});
        // Registers the provider under the "media" authority, so MediaStore video queries reach
        // DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, "media");
        OneMoviSDK.newInstance().initialize(app, root, true);
        // Initialization loads data off the main thread; later steps need the database ready.
        idleUntil(() -> LocalDataManager.getInstance().hasFinishInitData());
    }

    @After
    public void tearDown() {
        // Releases the singleton so each test starts from a fresh initialize.
        LocalDataManager.getInstance().destory();
    }

    /**
     * Each poll first idles the main looper, so posted UI work runs, then checks the condition.
     * TestMedia.await repeats this with 60000 as its limit.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        }, 60000);
    }

    /** The device's media store, holding the videos the test puts in. */
    public static class DeviceVideos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test can only hand
         * it rows through shared state.
         */
        static final List<Object[]> videos = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and sort, and returns every stored row on every
         * call in list order. An empty list yields an empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
            for (Object[] row : videos) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The media store here is read-only: inserts, deletes and updates change nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoPickedVideosGoToTheCropScreen() throws Exception {
        // The video list is loaded ahead of time; the wait below holds until both rows are read.
        VideoManager.getInstance(app).loadVideos(app);
        idleUntil(() -> VideoManager.getInstance(app).getVideos(app) != null && VideoManager.getInstance(app).getVideos(app).size() == 2);
        Intent open = new Intent(app, VideoPickActivity.class).putExtra("from", "CreateActivity").putExtra("movie_id", "m1");
        final VideoPickActivity pick = Robolectric.buildActivity(VideoPickActivity.class, open).setup().visible().get();
        // Only bound rows have view holders, so waiting for position 1 ensures both thumbnails
        // exist before clicking.
        idleUntil(() -> {
            RecyclerView list = (RecyclerView) pick.findViewById(R.id.rcv_local_music);
            return list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null;
        });
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.rcv_local_music);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clicks each thumbnail once, picking both in list order: short at 0, long at 1.
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.sdv_item).performClick();
        }
        // The bottom strip shows one entry per picked video.
        assertEquals(2, ((RecyclerView) pick.findViewById(R.id.rlv_video_pick_bottom)).getAdapter().getItemCount());

        // With the long clip picked, confirming opens the crop screen for a result instead of
        // going to the hub.
        pick.findViewById(R.id.tv_video_ok).performClick();
        // peek leaves the intent queued, so the get on the next line can still take it.
        idleUntil(() -> shadowOf(pick).peekNextStartedActivityForResult() != null);
        Intent toCrop = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(VideoCropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(2, ((DidianDraftModel) toCrop.getSerializableExtra("draftData")).videos.size());

        // The long clip is selected on the crop screen; its first five minutes are cut away.
        final VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, toCrop).setup().visible().get();
        ((CoverFlowViewPager) crop.findViewById(R.id.cover)).setSelected(1);
        // Gives the pager and range slider 600 ms of looper time to settle on the selection before
        // the range is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        VideoRrccCropView range = (VideoRrccCropView) crop.findViewById(R.id.range_slider);
        range.setLeftProgress(0);
        // Progress is in milliseconds: 0 to 300000 marks five minutes.
        range.setRightProgress(300000);
        crop.findViewById(R.id.cb_set_crop).performClick();
        crop.findViewById(R.id.tv_done).performClick();
        idleUntil(crop::isFinishing);
        Intent cropped = shadowOf(crop).getResultIntent();
        DidianDraftModel draft = (DidianDraftModel) cropped.getSerializableExtra("draftData");
        // Cutting 300 s from 601 s leaves 301 s, checked within 1.5 s.
        assertEquals(301.0, TestMedia.seconds(draft.videos.get(1).videoUrl), 1.5);

        // Delivers the crop screen's result to the picker as if it had returned RESULT_OK.
        shadowOf(pick).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        // With the long clip now cropped, the same confirm button goes straight to the hub.
        pick.findViewById(R.id.tv_video_ok).performClick();
        idleUntil(pick::isFinishing);
        Intent toHub = shadowOf(pick).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), toHub.getComponent().getClassName());
        assertEquals(2, ((DidianDraftModel) toHub.getSerializableExtra("draftData")).videos.size());
    }
}
