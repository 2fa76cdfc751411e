/*
 * Two decoders, one for a filesystem path and one for an asset name, each returning a still Bitmap
 * or null when the bytes cannot be decoded.
 */
package com.solmedex.omsdk.utils.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * First frames of GIF files, which BitmapFactory decodes.
 */
public class GifUtil {
    public static Bitmap getFirstFrame(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getFirstFrameFromAssest(Context context, String name) {
        // The try-with-resources block closes the asset stream after decoding, and a missing asset
        // ends in IOException and null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
