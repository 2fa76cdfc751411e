/*
 * Handles WeChat's callbacks to the app through the share SDK's handler activity. A request for an
 * app message relaunches this app with its own package launch intent. A message shown from WeChat
 * that carries a WXAppExtendObject has its extInfo text displayed as a short toast.
 */
package com.solmedex.rrcc.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
  /**
   * 处理微信发出的向第三方应用请求app message
   */
  @Override
  public void onGetMessageFromWXReq(WXMediaMessage msg){
      if (msg != null){
          Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
          startActivity(iLaunchMyself);
      }
  }

  /**
   * 处理微信向第三方应用发起的消息,此处用来接收从微信启动第三方应用时传递的消息
   */
  @Override
  public void onShowMessageFromWXReq(WXMediaMessage msg) {
      // A null message, a null payload or any other media object type produces no toast.
      if (msg != null && msg.mediaObject != null
              && (msg.mediaObject instanceof WXAppExtendObject)){
          WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
          Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
      }
  }
}
