/*
 * Picture reading history that adds a list of image paths. The list reference is kept as passed,
 * not copied.
 */
package com.solmedex.omsdk.models.history;

import java.util.List;

public class PicHistory extends BaseHistory {
    private List<String> paths;

    public PicHistory(List<String> paths) {
        this.paths = paths;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
