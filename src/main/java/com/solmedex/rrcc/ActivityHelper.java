/*
 * Holds one shared instance, created on the first getInstance call; its handleActivity method
 * takes an activity and has an empty body.
 */
package com.solmedex.rrcc;

import android.app.Activity;

public class ActivityHelper {

    private static ActivityHelper instance;

    private ActivityHelper() {

    }

    public static ActivityHelper getInstance() {
        if (instance == null) {
            instance = new ActivityHelper();
        }
        return instance;
    }

    public void handleActivity(Activity activity) {
    }
}
