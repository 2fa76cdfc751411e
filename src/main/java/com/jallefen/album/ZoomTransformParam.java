/*
 * Constant bounds for zoom transforms: translation values from 0 to 0.2.
 */
package com.jallefen.album;

public class ZoomTransformParam {
    public static final float MAX_TRANS_VALUE = 0.2f;
    public static final float MIN_TRANS_VALUE = 0f;
}
