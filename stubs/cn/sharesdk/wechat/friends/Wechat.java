/*
 * Stand-in for ShareSDK's Wechat platform (MobTech, not served by Maven Central): its name only.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
