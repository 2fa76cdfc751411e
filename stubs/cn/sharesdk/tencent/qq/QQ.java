/*
 * Stand-in for ShareSDK's QQ platform (MobTech, not served by Maven Central): its name only.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
