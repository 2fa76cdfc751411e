package com.solmedex.omsdk.models;

import java.io.Serializable;

/**
 * One picture: its file, its copy inside a movie's folder, whether it is picked, and when it was
 * taken (milliseconds).
 */
public class Photo implements Serializable {
    private String path;
    private String pathInProject;
    private boolean checked;
    public long date;

    public Photo() {
    }

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathInProject() {
        return pathInProject;
    }

    public void setPathInProject(String pathInProject) {
        this.pathInProject = pathInProject;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
