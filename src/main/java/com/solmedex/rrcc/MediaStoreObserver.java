/*
 * Content observer that, when told a specific URI changed, queries that URI for the display-name
 * and file-path columns. It takes the last row of the result and passes both values to the
 * subclass through onPhotoTaken. The context given to the constructor supplies the content
 * resolver. Query errors are printed and swallowed, and the cursor is closed before the base
 * handler runs.
 */
package com.solmedex.rrcc;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

public abstract class MediaStoreObserver extends ContentObserver {

    private Context context;

    public MediaStoreObserver(Handler handler, Context mContext) {
        super(handler);
        context = mContext;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Cursor cursor = null;
        try {
            // Only this two-argument form reads data; the one-argument onChange just defers to the
            // base class.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    null, null, null);
            // moveToLast picks the final row of the result, so a null or empty result never
            // reaches onPhotoTaken.
            if (cursor != null && cursor.moveToLast()) {
                int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String displayName = cursor.getString(displayNameIndex);
                String uriPath = cursor.getString(dataIndex);

                Log.e("onSysPhotoTake", "onSysPhotoTake:" + displayName + "----" + uriPath);
                onPhotoTaken(uriPath, displayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the finally block, so the base handler is called whether or not the query
        // failed.
        super.onChange(selfChange, uri);
    }

    /**
     * Receives the DATA column value as localPath and the DISPLAY_NAME value as displayName, both
     * read from the last row of the changed URI.
     */
    protected abstract void onPhotoTaken(String localPath, String displayName);
}
