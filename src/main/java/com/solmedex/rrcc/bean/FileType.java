/*
 * Maps a file name to a coarse category by its extension, compared case-insensitively, and can
 * also return the bare extension on its own.
 */
package com.solmedex.rrcc.bean;

import android.text.TextUtils;

import com.solmedex.omsdk.utils.LogUtil;

public enum FileType {
    VIDEO, AUDIO, PIC, WORD, PPT, PDF, EXCEL, OTHER,TXT;

    public static FileType toFileType(String fileName) {
        // The suffix is everything after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole name becomes the suffix: "README" is compared as "README" and falls through to
        // OTHER. fileName must be non-null here.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        LogUtil.d("FileType suffix:" + suffix);
        // OTHER is the default for any extension not listed below.
        FileType fileType = OTHER;
        if ("mp4".equalsIgnoreCase(suffix)) {
            fileType = VIDEO;
        } else if ("mp3".equalsIgnoreCase(suffix)) {
            fileType = AUDIO;
        } else if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix)
                || "bmp".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)) {
            fileType = PIC;
        } else if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)) {
            fileType = WORD;
        } else if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix)) {
            fileType = PPT;
        } else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix)) {
            fileType = EXCEL;
        } else if ("pdf".equalsIgnoreCase(suffix)) {
            fileType = PDF;
        }else if("txt".equalsIgnoreCase(suffix)){
            fileType = TXT;
        }
        return fileType;
    }
    public static String getFileSuffix(String fileName){
        // Unlike toFileType, null or empty input returns "" instead of being parsed.
        if(TextUtils.isEmpty(fileName)){
            return "";
        }
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        LogUtil.d("getFileSuffix suffix:" + suffix);
        return suffix;
    }
}
