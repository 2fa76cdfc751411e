/*
 * Stand-in for ShareSDK's WechatMoments platform (MobTech, not served by Maven Central): its name only.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
