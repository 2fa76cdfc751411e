package com.solmedex.common.constant;

/**
 * 路径
 */
public class PathHolder {

    /**
     * Shared by the whole process: the thumbnail cache folder, set by FilePathManager.
     */
    public static String path;
}
