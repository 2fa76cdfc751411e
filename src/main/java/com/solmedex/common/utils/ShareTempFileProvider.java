package com.solmedex.common.utils;

import android.support.v4.content.FileProvider;

/**
 * Hands files (camera output, shared temp files) to other apps as content: uris. Declared in the
 * manifest under AUTHORITY with the paths of res/xml/file_paths.xml.
 */
public class ShareTempFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.solmedex.rrcc.sharetempfileprovider";
}
