/*
 * Shows toasts through one shared throttle. A toast appears only if more than 2000 ms have passed
 * since the last one shown, counted across all three methods, and a suppressed call does not reset
 * the timer.
 */
package com.solmedex.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static long lastToastTime = 0;
    public static void showLongToast(Context context, String msg) {
        if (canShowToast()) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, String msg) {
        if (canShowToast()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortResToast(Context context, int res) {
        if (canShowToast()) {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean canShowToast() {
        // lastToastTime starts at 0, so the first call passes. After a toast shown at time t, a
        // call at t+1500 is suppressed and a call at t+2100 is shown.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            lastToastTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }
}
