/*
 * Groups static image-processing entry points; green hands a pixel array and its size to native
 * code.
 */
package com.jallefen.image;

import com.jallefen.filter.YyFilter;

public class YyImageProcessor {

    public static void setPath(String absolutePath) {
    }

    public static String filterImage(int[] pixels, int width, int height, YyFilter yyFilter) {
        return "";
    }

    public static native void green(int[] pixels, int w, int h);
}
