/*
 * Stand-in for ShareSDK's entry point (MobTech, not served by Maven Central): hands out the
 * platform stand-in of a given name.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
