/*
 * Finds the activity behind a context by unwrapping ContextWrapper layers, then shows or hides its
 * action bar and the window's fullscreen flag. The two boolean arguments choose which bars are
 * touched, and full chooses between hiding and showing.
 */
package com.solmedex.media.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Hides and shows the status bar and action bar of the activity behind a context.
 */
public class FullscreenHelper {

    public static Activity getActivity(Context context) {
        // Layers are unwrapped until an Activity appears, so a ContextThemeWrapper around an
        // activity yields that activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // An application context or another non-activity context ends here, and setFullscreen then
        // does nothing.
        return null;
    }

    public static void enterFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        setFullscreen(context, true, hideActionBar, hideStatusBar);
    }

    public static void exitFullscreen(Context context, boolean showActionBar, boolean showStatusBar) {
        setFullscreen(context, false, showActionBar, showStatusBar);
    }

    public static void exitFullscreen(Context context) {
        exitFullscreen(context, true, true);
    }

    private static void setFullscreen(Context context, boolean full, boolean actionBar, boolean statusBar) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        // Only an AppCompatActivity's support action bar is handled; a plain Activity's bar is
        // left as it is.
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                if (full) {
                    bar.hide();
                } else {
                    bar.show();
                }
            }
        }
        if (statusBar) {
            if (full) {
                // FLAG_FULLSCREEN hides the status bar for this window only.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
