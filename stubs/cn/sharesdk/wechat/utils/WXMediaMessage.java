/*
 * Stand-in for ShareSDK's WeChat WXMediaMessage (MobTech, not served by Maven Central).
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
