/*
 * Declares how the sticker screen gets the draft it edits and a call that adds a sticker with
 * placement, scale, rotation, source and time range.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

import android.graphics.PointF;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;

public interface StickerDraftProvider {
    public DidianDraftModel getDraftModel();

    public DidianDraftModel addSticker(VideoStickerDraftModel stickerDraftModel, PointF position, float scale, float rotation, String url, String startTime, String endTime);
}
