/*
 * Constant bounds: a minimum initial zoom of 0.1 and translation from -0.05 to 0.05.
 */
package com.jallefen.album;

public class TransTransformParam {
    public static final float MIN_INIT_ZOOM_VALUE = 0.1f;
    public static final float MAX_TRANS_VALUE = 0.05f;
    public static final float MIN_TRANS_VALUE = -0.05f;
}
