/*
 * Lists songs of the external audio store as MusicInfo beans through a lazily created singleton.
 * The resolver given on the first instance call is kept for good, and no list is cached between
 * getMusicList calls.
 */
package com.solmedex.omsdk.utils.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music, from the media store.
 */
public class LoaderLocalMusic {
    private static LoaderLocalMusic sInstance;
    private final ContentResolver contentResolver;

    private LoaderLocalMusic(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Synchronized so that two first calls cannot create two instances; after creation the
     * argument has no effect.
     */
    public static synchronized LoaderLocalMusic instance(ContentResolver contentResolver) {
        if (sInstance == null) {
            sInstance = new LoaderLocalMusic(contentResolver);
        }
        return sInstance;
    }

    /**
     * Read afresh on each call, by title.
     */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<>();
        // The projection order fixes the indexes read below: 0 is id, 1 is title, 2 is file path
        // and 3 is duration. Only rows the store flags as music are kept.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            // A null cursor gives an empty list, never null.
            return list;
        }
        while (cursor.moveToNext()) {
            MusicInfo info = new MusicInfo(cursor.getLong(0), cursor.getString(1));
            // url holds the file path from the DATA column.
            info.url = cursor.getString(2);
            info.duration = cursor.getLong(3);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public static class MusicInfo {
        private final long id;
        private final String title;
        private String url;
        private long duration;

        public MusicInfo(long id, String title) {
            this.id = id;
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /** Milliseconds. */
        public long getDuration() {
            return duration;
        }
    }
}
