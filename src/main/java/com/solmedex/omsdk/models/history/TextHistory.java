/*
 * Text reading history that adds an id, a file path and a thumbnail to the inherited name and
 * position, each with a plain getter and setter.
 */
package com.solmedex.omsdk.models.history;

/**
 * A text document; edit marks one the user typed or changed in the app.
 */
public class TextHistory extends BaseHistory {
    private String id;
    private String path;
    private String thumbnail;
    /**
     * Defaults to false until setEdit(true) is called.
     */
    private boolean edit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
