/*
 * Robolectric tests of two features: the create tab's guide screens, and LabelActivity, which
 * picks or creates a label. The first test launches the app through StartupActivity and opens
 * HomeActivity from the intent it started. It switches to the create tab and clicks each tile of a
 * table, checking that GuideActivity opens with an image and a visible button. It then checks that
 * the button starts the expected feature. The second test initialises the SDK, checks that the
 * label grid shows one row per stored label, and that a row click returns that label's name. It
 * also checks that typed text is trimmed, stored as a new label and returned.
 */
package com.solmedex.omsdk.modules.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.LabelModel;
import com.solmedex.omsdk.modules.audiobooks.activity.ABRecordActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterStencilActivity;
import com.solmedex.omsdk.modules.videomovie.independent.videopick.VideoPickActivity;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.fragment.IndexFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature guides as the create tab's tiles open them, and the label picker as the info screens open it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideLabelTest {

    @After
    public void tearDown() {
        // Checked for null because the guide test never calls initialize itself.
        if (LocalDataManager.getInstance() != null) LocalDataManager.getInstance().destory();
    }

    @Test
    public void createTabGuidesShowTheIntroAndOpenEachFeature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Permissions are granted up front so the startup screen goes ahead without a prompt.
        SdkTestSupport.grantPermissions();
        // Launched with the MAIN action and LAUNCHER category, as a home screen would start it.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Moves the looper 600 ms forward so work the startup screen posts with a delay runs
        // before its next started intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((View) home.findViewById(R.id.tv_index).getParent()).findViewById(R.id.tv_create).performClick();
        // Runs the fragment transaction triggered by the create tab click.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        // The tab's root view is taken from the IndexFragment among the home screen's fragments,
        // and the tiles are looked up in it.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) tab = f.getView();
        }
        // Each row gives a tile id, the guide's start button id and the activity that button must
        // open. The studio tile appears twice because its guide has two buttons.
        Object[][] guides = {
                {R.id.iv_ag_luke, R.id.tv_start, CoursewareListActivity.class},
                {R.id.iv_ag_album, R.id.tv_start, PhotoPickActivity.class},
                {R.id.iv_ag_audiobooks, R.id.tv_start, ABRecordActivity.class},
                {R.id.iv_ag_poster, R.id.tv_start, PosterStencilActivity.class},
                {R.id.iv_ag_vs, R.id.tv_go_vs, VideoVirtualStudioActivity.class},
                {R.id.iv_ag_vs, R.id.tv_go_video, VideoPickActivity.class}};
        for (Object[] guide : guides) {
            tab.findViewById((Integer) guide[0]).performClick();
            // Each tile click must start GuideActivity, which is then built from that exact
            // intent.
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
            GuideActivity intro = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
            assertNotNull(((ImageView) intro.findViewById(R.id.iv_guide)).getDrawable());
            // Only the button's parent is checked for visibility, as the container around it.
            assertEquals(View.VISIBLE, ((View) intro.findViewById((Integer) guide[1]).getParent()).getVisibility());
            intro.findViewById((Integer) guide[1]).performClick();
            Intent feature = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) guide[2]).getName(), feature.getComponent().getClassName());
            // Only the courseware list must be opened with show_create_type set to true.
            if (guide[2] == CoursewareListActivity.class) assertTrue(feature.getBooleanExtra("show_create_type", false));
            // Drains posted work before the next tile, so one round's leftovers don't reach the
            // next.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void labelIsPickedOrCreated() throws Exception {
        // The SDK is initialised inline with a 20 s bounded wait. Unlike SdkTestSupport.await,
        // this loop stops at the limit without failing.
        OneMoviSDK.newInstance().initialize(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        long end = System.currentTimeMillis() + 20000;
        while (!LocalDataManager.getInstance().hasFinishInitData() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The label count before LabelActivity opens, the base for both count checks.
        int stored = LocalDataManager.getInstance().getLabelDao().queryAll().size();

        ActivityController<LabelActivity> controller = Robolectric.buildActivity(LabelActivity.class).setup();
        LabelActivity picker = controller.get();
        RecyclerView grid = picker.findViewById(R.id.rcv_label);
        // Zero measure specs are UNSPECIFIED with size 0. The following 1080x1920 layout then
        // binds the grid's rows so position 0 has a view holder.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The grid shows one row per stored label.
        assertEquals(stored, grid.getAdapter().getItemCount());
        LabelModel first = LocalDataManager.getInstance().getLabelDao().queryAll().get(0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_label).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The first row returns the first stored label's name with RESULT_OK.
        assertEquals(first.getLabelName(), shadowOf(picker).getResultIntent().getStringExtra("label_name"));

        // A second picker instance, so the first one's result does not mix with this one.
        LabelActivity creator = Robolectric.buildActivity(LabelActivity.class).setup().get();
        ((EditText) creator.findViewById(R.id.edt_custom_label)).setText("  班会  ");
        creator.findViewById(R.id.tv_add_label).performClick();
        // The padded text comes back with its spaces trimmed.
        assertEquals("班会", shadowOf(creator).getResultIntent().getStringExtra("label_name"));
        // The new label is stored, raising the count by one, and the picker finishes.
        assertEquals(stored + 1, LocalDataManager.getInstance().getLabelDao().queryAll().size());
        assertTrue(creator.isFinishing());
    }
}
