/*
 * Stand-in for ShareSDK's QZone platform (MobTech, not served by Maven Central): its name only.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
