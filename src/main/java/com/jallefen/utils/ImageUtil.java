package com.jallefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.solmedex.omsdk.utils.PictureUtil;

import java.io.IOException;

/**
 * Picture loading for the engine; the plain loads are PictureUtil's.
 */
public class ImageUtil {

    public static Bitmap loadBigPictureFromPath(String path) {
        return PictureUtil.loadBigPictureFromPath(path);
    }

    public static Bitmap loadBigPictureFromPath(String path, boolean keepAlpha) {
        return PictureUtil.loadBigPictureFromPath(path, keepAlpha);
    }

    /**
     * Decodes with the smallest power-of-two sample size that fits the picture in maxWidth x
     * maxHeight.
     */
    public static Bitmap loadBigPictureFromPath(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Tags a saved JPEG with the device id as its artist, as the videos are.
     */
    public static void markUserInfo(String jpegPath) {
        try {
            ExifInterface exif = new ExifInterface(jpegPath);
            exif.setAttribute(ExifInterface.TAG_ARTIST, DeviceUtil.getInstance().getImei());
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e("ImageUtil", "markUserInfo " + jpegPath + ": " + e.getMessage());
        }
    }
}
