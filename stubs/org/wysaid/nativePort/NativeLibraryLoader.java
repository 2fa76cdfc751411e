package org.wysaid.nativePort;

/**
 * Stand-in for libCGE's loader: the stand-ins need no native library.
 */
public class NativeLibraryLoader {

    public static void load() {
    }
}
