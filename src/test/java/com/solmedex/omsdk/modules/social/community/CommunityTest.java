package com.solmedex.omsdk.modules.social.community;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.standin.StandinServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community as the mine tab opens it: SMS login through SocialApi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandinServer.ensureStarted();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void smsLoginStoresTheToken() throws Exception {
        final CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class, new Intent(app, CLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("1380000");
        login.findViewById(R.id.btn_send).performClick();
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.et_phone_num)).setText("13800000000");
        login.findViewById(R.id.btn_send).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.btn_resend_code).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) login.findViewById(R.id.et_verify_msg)).setText("1234");
        ((EditText) login.findViewById(R.id.et_nick_name)).setText("tester");
        login.findViewById(R.id.btn_login).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SpUtils.readData(app, "community_config", "community_token").length() > 0;
            }
        });
        assertEquals("13800000000", SpUtils.readData(app, "community_config", "community_phone"));
        assertTrue(login.isFinishing());
    }
}
