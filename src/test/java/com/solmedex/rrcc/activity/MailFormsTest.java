package com.solmedex.rrcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailFormsTest {

    /**
     * Sets the shadow connectivity manager's active network to a connected Wi-Fi one. Code that
     * checks connectivity before sending then sees the device online for the rest of the test.
     */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs main-looper tasks due within the next second, then clicks.
     */
    private static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    /**
     * Waits up to 100 rounds of 100 ms, about ten seconds, for the count to pass before. It then
     * returns the newest mail's subject and content joined by a newline. A multipart mail is
     * reduced to its first body part, and plain content is used as it is. If no mail came, the
     * assert fails the test.
     */
    private static String waitForMail(StandinServer server, int before) throws Exception {
        for (int i = 0; i < 100 && server.receivedMails().length == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MimeMessage[] mails = server.receivedMails();
        assertTrue(mails.length > before);
        Object content = mails[mails.length - 1].getContent();
        if (content instanceof MimeMultipart) {
            content = ((MimeMultipart) content).getBodyPart(0).getContent();
        }
        return mails[mails.length - 1].getSubject() + "\n" + content;
    }

    /**
     * Works like a row-id version of the open helper: it clicks the row, checks the started
     * intent's class, and builds and sets up that activity.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, int rowId, Class<T> type) {
        click(from.findViewById(rowId));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void feedbackTextIsMailedAndEmptyTextRefused() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        onWifi();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedbackActivity feedback = open(setting, R.id.rl_feedback, FeedbackActivity.class);

        click(feedback.findViewById(R.id.btn_submit));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        // Counted just before the real submit, so waitForMail can tell the new mail apart from any
        // earlier ones on the shared server.
        int before = server.receivedMails().length;
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("The export stops at 90%");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000000");
        click(feedback.findViewById(R.id.btn_submit));
        String mail = waitForMail(server, before);
        assertTrue(mail, mail.contains("The export stops at 90%"));
        View success = feedback.findViewById(R.id.rl_feed_back_suc);
        // The success panel turns visible on the main thread after the send, so it gets its own
        // poll of up to about ten seconds.
        for (int i = 0; i < 100 && success.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, success.getVisibility());
    }

    /** On mobile data whose network reports no extra info, as on many phones, feedback is still mailed. */
    @Test
    public void feedbackIsMailedOnMobileData() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        // Same as onWifi except the connection type is mobile with subtype 0.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedbackActivity feedback = open(setting, R.id.rl_feedback, FeedbackActivity.class);
        int before = server.receivedMails().length;
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("Sent over mobile data");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000000");
        click(feedback.findViewById(R.id.btn_submit));
        String mail = waitForMail(server, before);
        assertTrue(mail, mail.contains("Sent over mobile data"));
    }
}
