/*
 * Prefixes URLs starting with // with http:; null or empty input is returned unchanged.
 */
package com.solmedex.omsdk.utils;

import android.text.TextUtils;

public class HttpUtils {

    public static String checkUrl(String url) {
        // 检查链接
        if (TextUtils.isEmpty(url))
            return url;
        if (url.startsWith("//")) {
            url = "http:" + url;
        }
        return url;
    }
}
