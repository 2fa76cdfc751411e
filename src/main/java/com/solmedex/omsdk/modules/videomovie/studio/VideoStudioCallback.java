/*
 * Lets the host activity receive studio panel choices: background and sticker picks, sticker
 * clearing, a cutout color code, and the cutout mask opacity and threshold.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;

public interface VideoStudioCallback {
    void onBgSelected(VideoGSBgDraftModel backgroundItem);
    void onStickerSelected(VideoStickerDraftModel stickerItem);
    void onStickerCleared();
    void onCutoutSelected(int colorType);
    void onCutoutParamsChanged(float maskOpacity,float threshold);
}
