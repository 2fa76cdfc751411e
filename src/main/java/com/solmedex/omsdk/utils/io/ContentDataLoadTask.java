/*
 * An AsyncTask that runs a media-store query off the main thread and files each found document
 * under the type passed to execute. The listener's start and finish callbacks run on the main
 * thread around the query. Results are read from ContentDataControl after onFinishLoad, not from
 * the task.
 */
package com.solmedex.omsdk.utils.io;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solmedex.omsdk.models.file.DocInfo;
import com.solmedex.omsdk.models.file.FileItem;

import java.io.File;

/**
 * Scans the media store for the documents (txt, pdf) of the type given to execute and hands them
 * to ContentDataControl.
 */
public class ContentDataLoadTask extends AsyncTask<FileSystemType, Void, Void> {
    private final Context context;
    private OnContentDataLoadListener mOnContentDataLoadListener;

    public interface OnContentDataLoadListener {
        void onStartLoad();

        void onFinishLoad();
    }

    public ContentDataLoadTask(Context context) {
        // Keeps the application context, so the running task holds on to no Activity.
        this.context = context.getApplicationContext();
    }

    public void setmOnContentDataLoadListener(OnContentDataLoadListener listener) {
        mOnContentDataLoadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mOnContentDataLoadListener != null) {
            mOnContentDataLoadListener.onStartLoad();
        }
    }

    @Override
    protected Void doInBackground(FileSystemType... types) {
        // At least one type must be passed; only the first is used.
        FileSystemType type = types[0];
        // The MIME filter is fixed to plain text and PDF whatever the type, with the newest
        // modified first. Column indexes below follow the projection order: 0 is id, 1 is path, 2
        // is size and 3 is the modified date.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED},
                MediaStore.Files.FileColumns.MIME_TYPE + "=? or " + MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                new String[]{"text/plain", "application/pdf"}, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows whose file no longer exists on disk, or that have no path, are skipped.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            // DocInfo receives the modified date first, then the size.
            ContentDataControl.addFileItem(type, new FileItem(cursor.getString(0), path, new File(path).getName(),
                    new DocInfo(cursor.getLong(3), cursor.getLong(2))));
        }
        cursor.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mOnContentDataLoadListener != null) {
            mOnContentDataLoadListener.onFinishLoad();
        }
    }
}
