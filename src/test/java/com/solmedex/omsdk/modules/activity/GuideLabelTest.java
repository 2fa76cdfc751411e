package com.solmedex.omsdk.modules.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.LabelModel;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature guide as the create tab opens it, and the label picker as the info screens open it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideLabelTest {

    @After
    public void tearDown() {
        if (LocalDataManager.getInstance() != null) LocalDataManager.getInstance().destory();
    }

    @Test
    public void guideShowsIntroAndOpensCourseware() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("type", "app_guide_courseware_01");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_start).getVisibility());
        TextView start = guide.findViewById(R.id.tv_start);
        assertEquals("现在试试", start.getText().toString());

        start.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(CoursewareListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_create_type", false));
    }

    @Test
    public void labelIsPickedOrCreated() throws Exception {
        OneMoviSDK.newInstance().initialize(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        long end = System.currentTimeMillis() + 20000;
        while (!LocalDataManager.getInstance().hasFinishInitData() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int stored = LocalDataManager.getInstance().getLabelDao().queryAll().size();

        ActivityController<LabelActivity> controller = Robolectric.buildActivity(LabelActivity.class).setup();
        LabelActivity picker = controller.get();
        RecyclerView grid = picker.findViewById(R.id.rcv_label);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(stored, grid.getAdapter().getItemCount());
        LabelModel first = LocalDataManager.getInstance().getLabelDao().queryAll().get(0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_label).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(first.getLabelName(), shadowOf(picker).getResultIntent().getStringExtra("label_name"));

        LabelActivity creator = Robolectric.buildActivity(LabelActivity.class).setup().get();
        ((EditText) creator.findViewById(R.id.edt_custom_label)).setText("  班会  ");
        creator.findViewById(R.id.tv_add_label).performClick();
        assertEquals("班会", shadowOf(creator).getResultIntent().getStringExtra("label_name"));
        assertEquals(stored + 1, LocalDataManager.getInstance().getLabelDao().queryAll().size());
        assertTrue(creator.isFinishing());
    }
}
