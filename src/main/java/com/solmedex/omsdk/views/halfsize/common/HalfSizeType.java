package com.solmedex.omsdk.views.halfsize.common;

/**
 * The panels shown in the lower half of a screen.
 */
public enum HalfSizeType {
    fmBtnMenu,
    videoVSCutoutBG,
    videoVSProp,
    videoVSCutoutParam
}
