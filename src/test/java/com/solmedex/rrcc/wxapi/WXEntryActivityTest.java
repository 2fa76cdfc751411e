/*
 * Checks that WXEntryActivity, created with a WechatHandlerActivity command extra and an ext-info
 * text, launches StartupActivity.
 */
package com.solmedex.rrcc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void messageFromWeChatRelaunchesTheApp() {
        Intent intent = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, 3)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "from wechat");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        // create alone is enough for the launch to be recorded on the activity's shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solmedex.rrcc.activity.StartupActivity", started.getComponent().getClassName());
    }
}
