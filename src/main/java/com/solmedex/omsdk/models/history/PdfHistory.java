/*
 * PDF reading history that adds a file path to the inherited name and position. The no-argument
 * constructor leaves path null until setPath is called.
 */
package com.solmedex.omsdk.models.history;

public class PdfHistory extends BaseHistory {
    private String path;

    public PdfHistory() {
    }

    public PdfHistory(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
