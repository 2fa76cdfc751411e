/*
 * Subclass of FileProvider that adds no behavior of its own.
 */
package com.solmedex.rrcc.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
