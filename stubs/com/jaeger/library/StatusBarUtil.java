/*
 * Stand-in for the StatusBarUtil library (com.jaeger.library, not served by Maven Central): colours
 * the status bar of an activity.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        int a = 255 - statusBarAlpha;
        activity.getWindow().setStatusBarColor(Color.argb(255,
                Color.red(color) * a / 255, Color.green(color) * a / 255, Color.blue(color) * a / 255));
    }
}
