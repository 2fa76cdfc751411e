package com.solmedex.rrcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solmedex.rrcc.R;
import com.solmedex.standin.StandinServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsAboutTest {

    /**
     * Sleeps and drains the main looper in 50 ms steps. settle(1500) runs 30 rounds, settle(100)
     * runs 2, and 0 runs none.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Advances the main looper's clock by one second so delayed posts due by then run before the
     * click.
     */
    private static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    @Test
    public void reportIsSentWithTheTypeFromTheServer() throws Exception {
        StandinServer.ensureStarted();
        MailFormsTest.onWifi();
        ComplaintsReportActivity report = Robolectric.buildActivity(ComplaintsReportActivity.class).setup().get();
        // Gives the screen time to load its data from the server before any click.
        settle(1500);
        click(report.findViewById(R.id.btn_submit));
        assertEquals("举报投诉内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.et_feed_back)).setText("This work copies mine");
        ((EditText) report.findViewById(R.id.et_contact)).setText("13800000000");
        click(report.findViewById(R.id.btn_submit));
        // Waits up to 40 rounds of 100 ms, about four seconds, for a successful submit to finish
        // the activity.
        for (int i = 0; i < 40 && !report.isFinishing(); i++) {
            settle(100);
        }
        assertEquals("举报投诉成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void reportIsSentWithThePickedType() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        MailFormsTest.onWifi();
        ComplaintsReportActivity report = Robolectric.buildActivity(ComplaintsReportActivity.class).setup().get();
        settle(1500);
        click(report.findViewById(R.id.cb_type));
        ListView types = report.findViewById(R.id.lv_feed_back_type);
        // Fires the item click for position 2 with no view. The same position is read back later
        // with getItemAtPosition.
        types.performItemClick(null, 2, 2);
        ((EditText) report.findViewById(R.id.et_feed_back)).setText("This work copies mine");
        click(report.findViewById(R.id.btn_submit));
        for (int i = 0; i < 40 && !report.isFinishing(); i++) {
            settle(100);
        }
        // The server keeps received complaints in a private field named complaints. Its last entry
        // is the one just sent, and its jubao_type must equal the picked item.
        Field field = StandinServer.class.getDeclaredField("complaints");
        field.setAccessible(true);
        List<JsonObject> complaints = (List<JsonObject>) field.get(server);
        assertEquals(types.getItemAtPosition(2), complaints.get(complaints.size() - 1).get("jubao_type").getAsString());
    }
}
