/*
 * Runs the sticker chooser, its landscape download screen and the prop table together under
 * Robolectric. The test downloads the first row's sticker and waits for prop "m5" with a non-empty
 * file. It then closes that screen, brings the chooser back and checks the third page lists one
 * item. Finally it reopens the download screen, taps use and forwards that screen's result to the
 * chooser by hand. The fields carry the chooser's controller, the intent it last started and the
 * download screen built from it, which firstDownloadRow sets and the test reads, so chooserScreen
 * and chooser must be set before the helper runs.
 */
package com.solmedex.omsdk.modules.sourcematerial;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.modules.sourcematerial.scene.SceneDownLandscapeActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerChoseActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.standin.StandinServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

import static com.solmedex.omsdk.SdkTestSupport.layout;
import static com.solmedex.omsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sticker fetched from the sticker chooser's download tab: it lands in the material folder and
 * the prop table, the chooser's downloaded tab lists it, and using it from the download screen
 * hands a copy of it back as the chosen sticker.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {

    /**
     * JUnit calls this after every test, including one stopped by a failed assertion, so the
     * singleton's destory is always reached.
     */
    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    /**
     * The controller is kept, not just the activity, so the chooser can be paused and stopped in
     * firstDownloadRow and restarted and resumed later.
     */
    private ActivityController<VideoStickerChoseActivity> chooserScreen;
    private VideoStickerChoseActivity chooser;
    /**
     * The intent-for-result the chooser last started; the chooser needs it to match the result
     * forwarded at 224.
     */
    private ShadowActivity.IntentForResult open;
    /**
     * Replaced on each firstDownloadRow call, so the close at 206 acts on the first download
     * screen and the result at 224 comes from the second.
     */
    private SceneDownLandscapeActivity screen;

    @Test
    public void stickerIsDownloadedThenChosen() throws Exception {
        MailFormsTest.onWifi();
        StandinServer.ensureStarted();
        SdkTestSupport.initSdk(20000);
        // Uses the same id as the movie_id extra below, so the chooser opens on the folder made
        // here.
        FilePathManager.creatOneMoviFile("sticker");
        chooserScreen = Robolectric.buildActivity(VideoStickerChoseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoStickerChoseActivity.class).putExtra("movie_id", "sticker")).setup();
        chooser = chooserScreen.get();
        View row = firstDownloadRow();
        row.findViewById(R.id.ibtn_down).performClick();
        // The download finishes off the test thread, so the row is polled for instead of queried
        // right after the click.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LocalDataManager.getInstance().getPropDao().querById("m5") != null;
            }
        });
        PropScModel prop = LocalDataManager.getInstance().getPropDao().querById("m5");
        // File.length() is 0 for a missing file too, so this fails whether the file is absent or
        // empty.
        assertTrue(new File(FilePathManager.sMaterialPath + prop.getDownloadPath()).length() > 0);

        // back in the chooser, its downloaded tab lists the sticker
        screen.findViewById(R.id.imgv_close).performClick();
        // Undoes the pause and stop done in firstDownloadRow, as when the user returns from the
        // download screen.
        chooserScreen.restart().resume();
        ViewPager pages = chooser.findViewById(R.id.vp_data);
        pages.setCurrentItem(2);
        layout(pages);
        final RecyclerView downloaded = ((ViewPageAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.rlv_backgroud);
        // A view holder exists only after a layout pass that follows the adapter's update, so each
        // poll lays the list out first.
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(downloaded);
                return downloaded.findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals(1, downloaded.getAdapter().getItemCount());

        // the download screen, opened again, offers it for use
        row = firstDownloadRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_use).getVisibility());
        row.findViewById(R.id.tv_use).performClick();
        // Robolectric does not deliver results between activities, so the download screen's code
        // and intent are passed in by hand.
        shadowOf(chooser).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Polled, so the chooser can finish the work it starts on receiving the result before its
        // own result is read.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chooser.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        VideoStickerDraftModel sticker = (VideoStickerDraftModel) shadowOf(chooser).getResultIntent().getSerializableExtra("data");
        assertTrue(new File(sticker.url).length() > 0);
    }

    /** Opens the chooser's download screen and returns the first row of its sticker list. */
    private View firstDownloadRow() throws Exception {
        // The click only records the started intent, and the next lines build the download screen
        // from that same intent.
        chooser.findViewById(R.id.tv_sc_landscape).performClick();
        chooserScreen.pause().stop();
        open = shadowOf(chooser).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(SceneDownLandscapeActivity.class, open.intent).setup().get();
        return MaterialDownloadTest.firstRow(screen, 1);
    }
}
