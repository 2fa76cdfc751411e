/*
 * An empty class that declares no fields, methods or nested types.
 */
package com.solmedex.omsdk.utils;

public class SaveMovieManager {
}
