/*
 * Empty interface with no members; VideoStickerActivity implements it.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

public interface VideoStickerView {
}
