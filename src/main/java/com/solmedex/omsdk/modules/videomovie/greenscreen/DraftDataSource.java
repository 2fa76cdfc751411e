/*
 * Keeps a draft and tracks which of its video parts is current for the green-screen screen; the
 * constructor makes part 0 current, and selectVideo moves to another part by index.
 */
package com.solmedex.omsdk.modules.videomovie.greenscreen;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

public class DraftDataSource implements GreenScreenDataSource {

    private DidianDraftModel draft;
    private GreenScreenView view;
    private VideoPartDraftModel currentVideo;

    public DraftDataSource(GreenScreenView view, DidianDraftModel draft) {
        this.draft = draft;
        this.view = view;
        // Reading index 0 here means the draft must hold at least one video part before
        // construction.
        currentVideo = draft.videos.get(0);
    }

    @Override
    public DidianDraftModel getDraft() {
        return draft;
    }

    @Override
    public void selectVideo(int pos) {
        currentVideo = draft.videos.get(pos);
    }

    @Override
    public VideoPartDraftModel getCurrentVideo() {
        return currentVideo;
    }
}
