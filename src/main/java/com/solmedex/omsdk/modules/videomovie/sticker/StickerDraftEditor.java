/*
 * Writes a sticker's placement, scale, rotation, URL and time range into the draft passed in at
 * construction. Given an existing sticker model, addSticker updates it in place and puts it back
 * at the slot of the draft entry with the same id, or appends it if none matches. Given null, it
 * builds a new model and appends it. Either way it returns the same draft object.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

import android.graphics.PointF;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;

public class StickerDraftEditor implements StickerDraftProvider {
    private VideoStickerView host;
    private DidianDraftModel draft;

    public StickerDraftEditor(VideoStickerView host, DidianDraftModel draft) {
        this.host = host;
        this.draft = draft;
    }
    @Override
    public DidianDraftModel getDraftModel() {
        return this.draft;
    }

    @Override
    public DidianDraftModel addSticker(VideoStickerDraftModel draftModel, PointF point, float scale, float rotate, String url, String start, String end) {
        VideoStickerDraftModel vsdm;
        if (draftModel != null) {
            vsdm = draftModel;
            vsdm.rotate = ""+rotate;
            // Stored as "x,y"; a point at (12.5, 40.0) becomes "12.5,40.0".
            vsdm.position = point.x+","+point.y;
            vsdm.scale = ""+scale;
            vsdm.url = url;
            vsdm.start = start;
            vsdm.end = end;
            vsdm.isLoop = true;
            vsdm.belong(draft);
            int idx = -1;
            for (int i = 0; i < draft.sticker.size(); i++) {
                VideoStickerDraftModel ds = draft.sticker.get(i);
                // Ids match ignoring case. Each existing entry needs a non-null id or this
                // comparison throws.
                if (ds.id.equalsIgnoreCase(vsdm.id)) {
                    idx = i;
                    break;
                }
            }
            // Swapping at the same index keeps the sticker's position in the list, and so its
            // order among the other stickers.
            if (idx != -1) {
                draft.sticker.remove(idx);
                draft.sticker.add(idx,vsdm);
            } else {
                draft.sticker.add(vsdm);
            }
        } else {
            vsdm = new VideoStickerDraftModel(point, scale, rotate, url, start, end);
            vsdm.belong(draft);
            draft.sticker.add(vsdm);
        }

        return draft;
    }
}
