package com.solmedex.omsdk.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

public class YoyaZip4jUtils {
    /**
     * Extracts the zip into destDir, with the password when it is not null.
     */
    public static void unzip(File zip, String destDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip);
        zipFile.setFileNameCharset("GBK");
        if (password != null && zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        zipFile.extractAll(destDir);
    }
}
