/*
 * Stand-in for ShareSDK's WechatHandlerActivity (MobTech, not served by Maven Central). WeChat
 * starts it with the command type (3: get a message, 4: show a message) and the app-extend info;
 * it hands the message to the subclass and closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_COMMAND = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage(new WXAppExtendObject(getIntent().getStringExtra(EXTRA_EXT_INFO)));
        int command = getIntent().getIntExtra(EXTRA_COMMAND, 0);
        if (command == 3) {
            onGetMessageFromWXReq(msg);
        } else if (command == 4) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
