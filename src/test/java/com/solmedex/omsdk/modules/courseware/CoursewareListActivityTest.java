/*
 * Drives the courseware screen inside a fully started host app. setUp registers a back camera and
 * the fake media provider, grants permissions, launches the startup screen and waits for
 * HomeActivity and the local data. The test inserts one courseware movie with an icon, opens the
 * screen through the create tab's courseware tile and checks its list. It then follows the direct
 * recording path through the video recorder to the clip editor, and the audio course path into the
 * photo picker. Last it opens the screen on its create page and checks how back presses leave it.
 * Each click goes through click, which idles the main looper first.
 */
package com.solmedex.omsdk.modules.courseware;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.OneMoviSDKTest;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.fragment.IndexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static com.solmedex.omsdk.SdkTestSupport.next;
import static com.solmedex.omsdk.SdkTestSupport.start;
import static com.solmedex.omsdk.SdkTestSupport.layout;
import static com.solmedex.omsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The courseware screen as the create tab opens it: the stored courseware movies are listed,
 * "direct recording" records a clip and hands it to the editor, "audio course" opens its maker.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursewareListActivityTest {
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        MailFormsTest.onWifi();
        SdkTestSupport.grantPermissions();
        StartupActivity startup = start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Runs 600 ms of main-looper time so the startup screen has started HomeActivity by the
        // time next looks for it.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home = next(HomeActivity.class);
        // Waits up to 30 s for the local data setup, since the test writes to the movie table
        // right away.
        await(() -> LocalDataManager.getInstance().hasFinishInitData(), 30000);
    }

    @After
    public void tearDown() {
        SdkTestSupport.destroyStarted();
    }

    @Test
    public void listsCoursewareAndOpensTheMakers() throws Exception {
        FilePathManager.creatOneMoviFile("cw1");
        // The movie's folder and icon file are made before its row is inserted, so the listed
        // movie has both on disk.
        PictureUtil.saveBitmap(FilePathManager.getMoviIconPath("cw1"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MovieModel movie = new MovieModel();
        movie.setMovieId("cw1");
        movie.setMovieName("光的折射");
        movie.setType("courseware");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        // The create tab is found as a sibling of the index tab's label, inside their shared
        // parent view.
        click(((View) home.findViewById(R.id.tv_index).getParent()).findViewById(R.id.tv_create));
        // Only the IndexFragment among the home fragments is asked for the courseware tile.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) click(f.getView().findViewById(R.id.fl_courseware));
        }
        final CoursewareListActivity screen = next(CoursewareListActivity.class);
        final RecyclerView list = screen.findViewById(R.id.rv_movie);
        await(() -> {
            // The list is laid out on each poll, since a RecyclerView binds no view holders until
            // it has been laid out.
            layout(list);
            return list.findViewHolderForAdapterPosition(0) != null;
        }, 30000);
        assertEquals("光的折射", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        // With both guide flags set to "1", the add menu's rows start their screens directly, as
        // the intents taken below show.
        SpUtils.writeData(screen, "config", "show_courseware_guide_1", "1");
        SpUtils.writeData(screen, "config", "show_courseware_guide_2", "1");
        click(screen.findViewById(R.id.iv_add));
        click(screen.findViewById(R.id.rl_begin_direct));
        // Direct recording is started for a result and flagged as courseware; the recorder is then
        // built from that same intent.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(open.getBooleanExtra("is_courseware", false));
        final VideoRecorderBeautyActivity recorder = start(VideoRecorderBeautyActivity.class, open);
        idle();
        SdkTestSupport.cameraFrame(recorder);
        // One tap starts recording, two seconds of main-looper time pass, and a second tap stops
        // it before confirming.
        click(recorder.findViewById(R.id.btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(recorder.findViewById(R.id.btn));
        click(recorder.findViewById(R.id.tv_confirm));
        await(recorder::isFinishing, 30000);
        // The clip editor is started through the application, so it is read from the application's
        // shadow, not the screen's.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), editor.getComponent().getClassName());
        FilmVideoBiz biz = (FilmVideoBiz) editor.getSerializableExtra("filmVideoBiz");
        // The draft handed to the editor must point its first scene's first video at a non-empty
        // file.
        assertTrue(new File(biz.getMetadataDraftModel().didianList.get(0).videos.get(0).videoUrl).length() > 0);

        click(screen.findViewById(R.id.iv_add));
        click(screen.findViewById(R.id.rl_begin_music));
        // Audio course uses a plain start, not a start for result, and tags the picker with
        // "audio_course".
        Intent maker = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals("audio_course", maker.getStringExtra("pic_user"));

        // opened on the create page, as the guide opens it: back from a type's guide page returns to the types
        SpUtils.writeData(screen, "config", "show_courseware_guide_1", "");
        // With show_create_type the screen opens straight on its create page; the first guide flag
        // was just cleared, so direct recording shows its guide page.
        CoursewareListActivity create = start(CoursewareListActivity.class, new Intent(app, CoursewareListActivity.class).putExtra("show_create_type", true));
        click(create.findViewById(R.id.rl_begin_direct));
        create.onBackPressed();
        assertFalse(create.isFinishing());
        // The first back returns from the guide page to the create page, titled as asserted; only
        // the second back finishes the screen.
        assertEquals("创建课件", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        create.onBackPressed();
        assertTrue(create.isFinishing());
    }

    /** ButterKnife takes the next click on a view only after the main looper ran. */
    private static void click(View view) {
        idle();
        view.performClick();
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
