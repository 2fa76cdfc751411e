/*
 * Holds the root folder path as a mutable, process-wide static string.
 */
package com.solmedex.common.constant;

public class StoragePaths {
    public static String rootDir = "/sdcard/rrcc/";
}
