/*
 * Decodes pictures from files and assets within a pixel budget, writes bitmaps as JPEG or PNG,
 * transforms them, and builds picture lists from the media store. The file loaders all go through
 * decode, which picks a sample size from a bounds-only pass. The JPEG shrinkers share
 * compressToSize, queryFolders feeds both folder lists, and getPhotoInDayFromPhotoList groups a
 * list of photos by day.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoFolder;
import com.solmedex.omsdk.models.PhotosInDays;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading, scaling, saving and scanning of pictures.
 */
public class PictureUtil {
    /** Pixel budget of the "big" pictures the editors load. */
    private static final int BIG_PICTURE_PIXELS = 1280 * 720;

    public enum MirrorFilp {
        horizontal, vertical
    }

    public static Bitmap loadBigPictureFromPath(String path) {
        return loadBigPictureFromPath(path, false);
    }

    /**
     * @param keepAlpha decode with an alpha channel (ARGB_8888) instead of RGB_565
     */
    public static Bitmap loadBigPictureFromPath(String path, boolean keepAlpha) {
        // RGB_565 takes two bytes a pixel against four for ARGB_8888 but drops transparency, so
        // pictures with alpha need keepAlpha.
        return decode(path, -1, BIG_PICTURE_PIXELS, keepAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the picture at least
     * minSideLength on its short side and within maxNumOfPixels (-1 means no bound).
     */
    public static Bitmap loadBigPictureFromPath(String path, int minSideLength, int maxNumOfPixels) {
        return decode(path, minSideLength, maxNumOfPixels, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap loadCompletePictureFromPath(String path) {
        // The sample size stays 1 because maxNumOfPixels is -1, so the full picture is decoded.
        return decode(path, -1, -1, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decode(String path, int minSideLength, int maxNumOfPixels, Bitmap.Config config) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Keeps doubling the sample while the picture is over budget and one more halving still
        // leaves the short side at least minSideLength, so the side bound wins over the budget.
        // Example, 4000x3000 with a budget of 921600 and no side bound: 12000000 and 3000000 are
        // over, 1000x750 = 750000 fits, so sample is 4. With minSideLength 1000, sample 2 is
        // reached but 3000 / 4 = 750 stops the next step.
        while (maxNumOfPixels > 0 && (long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxNumOfPixels
                && (minSideLength <= 0 || Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= minSideLength)) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        // With inJustDecodeBounds cleared this pass decodes the pixels, and gives null for a file
        // that does not decode.
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap getAssetsPicture(Context context, String name) {
        // try-with-resources closes the asset stream; a missing asset gives null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the file does not decode as a picture.
     */
    public static boolean isBitmapDamaged(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A failed bounds decode leaves the sizes at -1, so a missing file also counts as damaged.
        return opts.outWidth <= 0 || opts.outHeight <= 0;
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        save(path, bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    public static boolean savePNGBitmap(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveBitmapToPNG(String path, Bitmap bitmap) {
        return savePNGBitmap(path, bitmap);
    }

    private static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // Creates missing parent folders so the stream can open.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites the picture at path as a big picture in JPEG.
     */
    public static void compressImage(String path) {
        // Goes through loadBigPictureFromPath, so the rewrite is downsampled to the pixel budget
        // and loses transparency, and a PNG at path becomes JPEG data under its old name. If
        // decoding fails, save gets null and the file is left as it was.
        saveBitmap(path, loadBigPictureFromPath(path));
    }

    /**
     * Lowers the JPEG quality in steps of 10 until the picture fits in 100 KB.
     */
    public static Bitmap compressImage(Bitmap image) {
        byte[] data = compressToSize(image, 100);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap scaleCompressImage(Bitmap image) {
        return compressImage(scaleBitmapMax(image, 1280, 1280));
    }

    private static byte[] compressToSize(Bitmap image, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Sizes are compared in whole kilobytes: with maxKb 100, 103000 bytes counts as 100 KB and
        // passes. Quality falls 100, 90, ... 10, and the loop stops at 10 even if the data is
        // still too large.
        while (out.size() / 1024 > maxKb && quality > 10) {
            // reset empties the stream so each try holds one JPEG only.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Writes src as a JPEG of at most maxKb kilobytes (quality floor 10) to dest.
     */
    public static boolean compressWithLuban(Context context, File src, File dest, int maxKb) {
        // Decodes within the big-picture budget first, so dest is smaller in pixels as well as
        // bytes; false when src does not decode.
        Bitmap bitmap = loadBigPictureFromPath(src.getPath());
        if (bitmap == null) {
            return false;
        }
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            out.write(compressToSize(bitmap, maxKb));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on; for angles that are not multiples of 90 the new bitmap is the rotated
        // picture's bounding box and larger than the source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap mirrorFlip(Bitmap bitmap, MirrorFilp filp) {
        Matrix matrix = new Matrix();
        // Any value other than vertical, null included, mirrors left to right.
        if (filp == MirrorFilp.vertical) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales down, keeping the ratio, to fit in maxWidth x maxHeight; smaller pictures stay.
     */
    public static Bitmap scaleBitmapMax(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Returns the same object, not a copy, when the picture already fits, so recycling the
        // result recycles the source.
        if (scale >= 1) {
            return bitmap;
        }
        // Example: 2560x1440 into 1280x1280 gives scale min(0.5, 0.889) = 0.5 and 1280x720.
        // Math.max keeps a very thin picture at least one pixel wide and high.
        return scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)));
    }

    /**
     * Draws front over back, stretched to back's size.
     */
    public static Bitmap mergeBitmap(Bitmap back, Bitmap front) {
        // The copy is mutable so the canvas can draw on it, and back stays unchanged.
        Bitmap result = back.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(scaleBitmap(front, back.getWidth(), back.getHeight()), 0, 0, null);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null when the view has not been laid out.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The device's pictures, newest first: an "all pictures" folder, then one per directory. Empty
     * when there are none.
     */
    public static List<PhotoFolder> getPhotoFloders(Context context) {
        // The selection excludes image/gif, the one argument queryFolders always passes.
        return queryFolders(context, MediaStore.Images.Media.MIME_TYPE + "!=?", "所有图片");
    }

    /**
     * Like getPhotoFloders, for the GIF pictures alone.
     */
    public static List<PhotoFolder> getGifPhotoFolders(Context context) {
        return queryFolders(context, MediaStore.Images.Media.MIME_TYPE + "=?", "所有动图");
    }

    private static List<PhotoFolder> queryFolders(Context context, String selection, String allName) {
        List<PhotoFolder> folders = new ArrayList<>();
        PhotoFolder all = new PhotoFolder(allName, "");
        // Rows come newest first and a LinkedHashMap keeps insertion order, so folders are ordered
        // by their newest picture.
        Map<String, PhotoFolder> byDir = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN},
                selection, new String[]{"image/gif"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
        if (cursor == null) {
            return folders;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose file is gone from disk are skipped.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            // The same Photo object goes into the all folder and into its directory's folder.
            Photo photo = new Photo(path);
            photo.date = cursor.getLong(1);
            all.getPhotoList().add(photo);
            String dir = new File(path).getParent();
            PhotoFolder folder = byDir.get(dir);
            if (folder == null) {
                folder = new PhotoFolder(new File(dir).getName(), dir);
                byDir.put(dir, folder);
            }
            folder.getPhotoList().add(photo);
        }
        cursor.close();
        // With no pictures the list stays empty, without even the all folder.
        if (!all.getPhotoList().isEmpty()) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        return folders;
    }

    /**
     * Groups the photos by the day they were taken, keeping their order.
     */
    public static List<PhotosInDays> getPhotoInDayFromPhotoList(List<Photo> photos) {
        List<PhotosInDays> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        PhotosInDays current = null;
        for (Photo photo : photos) {
            calendar.setTimeInMillis(photo.date);
            // Truncates to midnight in the default time zone, so photo.date, in milliseconds, maps
            // to the start of its day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long day = calendar.getTimeInMillis();
            // A group ends whenever the day differs from the previous photo's, so input not sorted
            // by date gives several groups for one day: days A, B, A make three groups.
            if (current == null || current.date != day) {
                current = new PhotosInDays();
                current.date = day;
                days.add(current);
            }
            current.photoList.add(photo);
        }
        return days;
    }
}
