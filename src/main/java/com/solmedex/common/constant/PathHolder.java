package com.solmedex.common.constant;

/**
 * 路径
 */
public class PathHolder {

    /**
     * Shared by the whole process and null until some caller assigns it.
     */
    public static String path;
}
