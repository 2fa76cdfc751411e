package com.solmedex.yytext.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces by path, once each: a path starting with the file separator is a file, any
 * other is an asset path. A font that cannot be loaded gives null (the default face).
 */
public class FontManager {
    private static final FontManager sInstance = new FontManager();
    private final Map<String, Typeface> mCache = new HashMap<>();
    private Context mContext;

    public static FontManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized Typeface getFont(String path) {
        if (mCache.containsKey(path)) {
            return mCache.get(path);
        }
        Typeface typeface = null;
        try {
            if (path.startsWith(File.separator)) {
                typeface = Typeface.createFromFile(path);
            } else if (mContext != null) {
                typeface = Typeface.createFromAsset(mContext.getAssets(), path);
            }
        } catch (RuntimeException e) {
            Log.e("FontManager", "getFont " + path, e);
        }
        mCache.put(path, typeface);
        return typeface;
    }
}
