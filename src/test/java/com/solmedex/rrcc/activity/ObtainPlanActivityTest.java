package com.solmedex.rrcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.rrcc.R;
import com.solmedex.standin.StandinServer;

import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObtainPlanActivityTest {

    /**
     * Runs main-looper tasks due within the next second, then clicks.
     */
    private static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    @Test
    public void planFormWithPickedAreaIsMailed() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ObtainPlanActivity plan = Robolectric.buildActivity(ObtainPlanActivity.class).setup().get();

        ((EditText) plan.findViewById(R.id.et_agency_name)).setText("Sunny School");
        // Each row opens a dialog, and its first option is clicked through the latest dialog. Each
        // row click must come right before its option click.
        click(plan.findViewById(R.id.ll_agency_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_ag_type_1));
        click(plan.findViewById(R.id.ll_agency_size));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_ag_size_1));
        ((EditText) plan.findViewById(R.id.et_contact_person)).setText("Li Lei");
        ((EditText) plan.findViewById(R.id.et_job_title)).setText("Teacher");
        ((EditText) plan.findViewById(R.id.et_phone_call)).setText("13800000000");
        // Retries up to 50 times, 100 ms apart, about five seconds. While data is loading, a click
        // only shows the please-wait toast, and any other latest toast ends the loop.
        for (int i = 0; i < 50; i++) {
            click(plan.findViewById(R.id.ll_area));
            if (!"数据加载中，请耐心等待".equals(ShadowToast.getTextOfLatestToast())) {
                break;
            }
            Thread.sleep(100);
        }
        // The picker is the first child of the dialog's content frame, and its last child is
        // clicked. The area field must then read a province-city-district value joined by hyphens.
        ViewGroup content = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup picker = (ViewGroup) content.getChildAt(0);
        click(picker.getChildAt(picker.getChildCount() - 1));
        assertEquals("北京市-北京市-东城区", ((TextView) plan.findViewById(R.id.tv_area)).getText().toString());

        int before = server.receivedMails().length;
        click(plan.findViewById(R.id.tv_submit));
        // Waits up to about ten seconds for the mail count to pass the count taken before submit.
        for (int i = 0; i < 100 && server.receivedMails().length == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MimeMessage[] mails = server.receivedMails();
        assertTrue(mails.length > before);
        // The newest mail must be multipart, or the cast fails the test. Only its first body part
        // is searched.
        String body = String.valueOf(((MimeMultipart) mails[mails.length - 1].getContent()).getBodyPart(0).getContent());
        assertTrue(body, body.contains("Sunny School") && body.contains("北京市-北京市-东城区"));
    }
}
