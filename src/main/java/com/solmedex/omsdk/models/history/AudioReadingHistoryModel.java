/*
 * Holds one row's values and turns them into ContentValues keyed by the column names id, type,
 * update_time, path and history. The setters fill the fields before getContentValues is called.
 */
package com.solmedex.omsdk.models.history;

import android.content.ContentValues;

import com.google.gson.Gson;

/**
 * A row of audio_reading_history. type: 1 text, 2 pictures, 3 PDF; history is stored as JSON.
 */
public class AudioReadingHistoryModel implements java.io.Serializable {
    private String id;
    private int type;
    private String updateTime;
    private String path;
    private BaseHistory history;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public BaseHistory getHistory() {
        return history;
    }

    public void setHistory(BaseHistory history) {
        this.history = history;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("update_time", updateTime);
        values.put("path", path);
        // Gson serializes the runtime class of history, so fields a subclass adds, such as a
        // PicHistory's paths or a TextHistory's thumbnail, land in the JSON too. A null history
        // puts a null column value instead of calling Gson.
        values.put("history", history == null ? null : new Gson().toJson(history));
        return values;
    }
}
