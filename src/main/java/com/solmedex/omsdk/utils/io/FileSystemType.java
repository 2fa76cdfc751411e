/*
 * Lists five file categories and maps an ordinal back to its constant, giving photo for any
 * unmatched number.
 */
package com.solmedex.omsdk.utils.io;

public enum FileSystemType {
    photo,
    music,
    video,
    text,
    zip;

    public static FileSystemType getFileTypeByOrdinal(int ordinal) {
        for (FileSystemType e : values()) {
            if (e.ordinal() == ordinal) {
                return e;
            }
        }
        return photo;
    }
}
