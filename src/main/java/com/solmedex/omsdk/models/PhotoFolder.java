/*
 * Groups device pictures by folder: name and directory are fixed at construction, and the photo
 * list starts empty and is filled through the live list the getter returns.
 */
package com.solmedex.omsdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures on the device.
 */
public class PhotoFolder {
    private String name;
    private String dirPath;
    private List<Photo> photoList = new ArrayList<>();

    public PhotoFolder(String name, String dirPath) {
        this.name = name;
        this.dirPath = dirPath;
    }

    public String getName() {
        return name;
    }

    public String getDirPath() {
        return dirPath;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }
}
