/*
 * Holds a document's metadata as read-only values set once in the constructor; units are kept as
 * given, with no conversion.
 */
package com.solmedex.omsdk.models.file;

/**
 * A document's modified time (seconds) and size (bytes).
 */
public class DocInfo extends BaseOtherInfo {
    private long dateModified;
    private long size;

    public DocInfo(long dateModified, long size) {
        this.dateModified = dateModified;
        this.size = size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getSize() {
        return size;
    }
}
