/*
 * Stand-in for ShareSDK's WeChat WXAppExtendObject (MobTech, not served by Maven Central).
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
