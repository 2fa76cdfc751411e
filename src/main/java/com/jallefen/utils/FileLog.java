package com.jallefen.utils;

import android.util.Log;

/**
 * Engine log lines that are kept for playback traces.
 */
public class FileLog {

    private static final String TAG = "FileLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
