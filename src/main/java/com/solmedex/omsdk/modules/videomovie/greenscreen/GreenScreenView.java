package com.solmedex.omsdk.modules.videomovie.greenscreen;

/**
 * 绿幕界面的View
 */
public interface GreenScreenView {
}
