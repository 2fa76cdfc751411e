/*
 * Static file helpers: existence and size checks, size formatting, recursive delete, copying
 * single files, batches with progress and app assets, and reading or writing text, bytes and
 * bitmaps. Most methods report failure by returning false or null instead of throwing, and writers
 * create missing parent folders first. copyFiles clears a shared static flag when it starts and
 * checks it between buffer writes, so cancel() from another thread stops the batch that is
 * running.
 */
package com.solmedex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * volatile so that a cancel() on another thread is seen by the copying loop.
     */
    private static volatile boolean cancelled;

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void createParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole; "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static long getFileSize(String path) {
        // File.length() returns 0 for a missing file.
        return new File(path).length();
    }

    public static String formatSizeMegabytes(long bytes) {
        // Megabytes with one decimal, and Locale.US keeps a point as the separator: 1572864 bytes
        // give "1.5".
        return String.format(Locale.US, "%.1f", bytes / 1048576f);
    }

    public static String formatFileSize(long bytes) {
        // Binary units: 1023 bytes give "1023B" and 1536 give "1.5K".
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1048576) return String.format(Locale.US, "%.1fK", bytes / 1024f);
        if (bytes < 1073741824) return String.format(Locale.US, "%.1fM", bytes / 1048576f);
        return String.format(Locale.US, "%.1fG", bytes / 1073741824f);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        // False when there is nothing to delete.
        if (file == null || !file.exists()) return false;
        // listFiles returns null for a plain file, so only folders recurse; children go first
        // because File.delete fails on a folder that is not empty, and if one child stays, the
        // folder's own delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean renameFile(File from, File to) {
        // renameTo returns false when the move can't be done, for example across file systems.
        return from.renameTo(to);
    }

    public static boolean renameFile(String from, String to) {
        return renameFile(new File(from), new File(to));
    }

    public static boolean copyFile(String from, String to) {
        return copyFile(new File(from), new File(to));
    }

    public static boolean copyFile(File from, File to) {
        // The source is opened before the target's folders are made, so a missing source creates
        // nothing.
        try (InputStream in = new FileInputStream(from)) {
            createParentDirs(to.getPath());
            copy(in, to);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies each pair in turn, reporting bytes copied of the total, until done or cancel() is called. */
    public static void copyFiles(List<FilePair> pairs, CopyListener listener) {
        cancelled = false;
        long total = 0, copied = 0;
        for (FilePair pair : pairs) {
            // The total comes from file lengths up front; a missing source counts as 0.
            total += new File(pair.from).length();
        }
        listener.onTotalSize(total);
        byte[] buffer = new byte[64 * 1024];
        for (FilePair pair : pairs) {
            createParentDirs(pair.to);
            // Each pair is handled on its own: a failure reports onError and the loop goes on to
            // the next pair.
            try (InputStream in = new FileInputStream(pair.from); OutputStream out = new FileOutputStream(pair.to)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Cancelling returns without onComplete or onError and leaves the current
                    // target partly written; try-with-resources still closes both streams.
                    if (cancelled) return;
                    out.write(buffer, 0, n);
                    copied += n;
                    listener.onProgress(copied, total);
                }
            } catch (IOException e) {
                listener.onError(e);
            }
        }
        // Reached after the last pair even when some pairs reported errors.
        listener.onComplete();
    }

    public static void cancel() {
        cancelled = true;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * The asset name is a path relative to the app's assets folder.
     */
    public static boolean copyAssetToFile(Context context, String asset, String path) {
        try (InputStream in = context.getAssets().open(asset)) {
            createParentDirs(path);
            copy(in, new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAssetToDir(Context context, String asset, String dir, String name) {
        return copyAssetToFile(context, asset, dir + File.separator + name);
    }

    public static String readAssetText(Context context, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeAssetBitmap(Context context, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFileText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileText(String path) {
        return readFileText(new File(path));
    }

    public static boolean writeBytesToFile(File file, byte[] bytes) {
        createParentDirs(file.getPath());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBytesToFile(String path, byte[] bytes) {
        return writeBytesToFile(new File(path), bytes);
    }

    public static boolean saveTextToFile(String path, String text) {
        return writeBytesToFile(path, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static void appendLine(String path, String line) {
        // Opens in append mode with the platform charset and adds one newline per call; errors are
        // dropped.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(line + "\n");
        } catch (IOException ignored) {
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle) {
        createParentDirs(path);
        try (OutputStream out = new FileOutputStream(path)) {
            // Returns what compress reports, so a failed encode gives false; PNG ignores the
            // quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Recycles even when saving failed, so after passing recycle = true the caller must
            // not use the bitmap.
            if (recycle) bitmap.recycle();
        }
    }

    public static boolean saveBitmapPng(Bitmap bitmap, String path, boolean recycle) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, recycle);
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // Copies in 64 KB chunks until read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // All bytes are decoded as UTF-8 at once, so a character split across two buffer reads
        // stays whole.
        return out.toString("UTF-8");
    }

    /**
     * One source and target path for copyFiles.
     */
    public static class FilePair {
        public final String from;
        public final String to;

        public FilePair(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Called on the thread that runs copyFiles: onTotalSize once, onProgress after each chunk,
     * onError for each failed pair and onComplete at the end unless cancelled.
     */
    public interface CopyListener {
        void onTotalSize(long size);

        void onProgress(long copied, long total);

        void onComplete();

        void onError(Exception ex);
    }
}
