/*
 * A process-wide cache of FileItems grouped by FileSystemType. ContentDataLoadTask appends from
 * its background thread while screens read copies, and one class lock guards every access. A
 * second scan of the same type appends its items again until destory clears all types.
 */
package com.solmedex.omsdk.utils.io;

import com.solmedex.omsdk.models.file.FileItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The files ContentDataLoadTask found, by type, until destory drops them.
 */
public class ContentDataControl {
    private static final Map<FileSystemType, List<FileItem>> sFiles = new EnumMap<>(FileSystemType.class);

    static synchronized void addFileItem(FileSystemType type, FileItem item) {
        List<FileItem> list = sFiles.get(type);
        if (list == null) {
            list = new ArrayList<>();
            sFiles.put(type, list);
        }
        list.add(item);
    }

    public static synchronized List<FileItem> getFileItemListByType(FileSystemType type) {
        List<FileItem> list = sFiles.get(type);
        // Returns a copy, so callers may iterate or change it while a scan is still adding to the
        // stored list.
        return list == null ? new ArrayList<FileItem>() : new ArrayList<>(list);
    }

    public static synchronized void destory() {
        sFiles.clear();
    }
}
