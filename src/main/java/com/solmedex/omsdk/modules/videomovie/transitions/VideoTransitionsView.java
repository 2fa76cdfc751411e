package com.solmedex.omsdk.modules.videomovie.transitions;

/**
 * 转场的View
 */
public interface VideoTransitionsView {

}
