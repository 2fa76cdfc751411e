package com.solmedex.omsdk.models.file;

/**
 * A file found on the device, with what its type adds (a DocInfo for documents).
 */
public class FileItem {
    private String id;
    private String filePath;
    private String fileName;
    private BaseOtherInfo otherInfo;

    public FileItem(String id, String filePath, String fileName, BaseOtherInfo otherInfo) {
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.otherInfo = otherInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public BaseOtherInfo getOtherInfo() {
        return otherInfo;
    }
}
