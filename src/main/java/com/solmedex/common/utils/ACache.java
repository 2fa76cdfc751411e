package com.solmedex.common.utils;

import android.content.Context;

import java.io.File;

/**
 * A string cache on disk: one file per key under the app's cache folder.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        FileUtils.writeBytesToFile(new File(dir, String.valueOf(key.hashCode())), value.getBytes());
    }

    /** The stored string, or null when the key was never put. */
    public String getAsString(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        return file.exists() ? FileUtils.readFileText(file) : null;
    }
}
