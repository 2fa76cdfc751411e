/*
 * Sends messages to android.util.Log, under the fixed tag unless one is given, and times spans
 * with one shared start stamp. String.valueOf turns a null message into the text null.
 */
package com.solmedex.omsdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "OneMovi";
    private static long timerStart;

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * One static start time serves every caller, so a second startTimer resets a span another
     * caller is measuring.
     */
    public static void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public static void logElapsedTime() {
        d("elapsed " + (System.currentTimeMillis() - timerStart) + " ms");
    }
}
