package com.solmedex.omsdk.modules.videomovie.greenscreen;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

/**
 * Supplies the draft being edited and tracks which video part is selected.
 */
public interface GreenScreenDataSource {

    /**
     * Get draft
     */
    DidianDraftModel getDraft();

    /**
     * Select video by pos
     */
    void selectVideo(int pos);

    /**
     * Get current video
     */
    VideoPartDraftModel getCurrentVideo();
}
