/*
 * Keeps the draft plus a cursor on one of its video parts, so filter and beauty choices are
 * written straight onto the selected part. Setting a filter also forwards its EYyFilter to the
 * render listener. The constructor starts at part 0, and setPartIndex moves the cursor by index
 * with no range check of its own.
 */
package com.solmedex.omsdk.modules.videomovie.filter;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

import java.util.List;

public class DefaultFilterDataSource implements VideoFilterDataSource {

    private FilterRenderListener listener;

    private DidianDraftModel draft;

    private VideoPartDraftModel currentPart;

    private int partIndex = 0;

    public DefaultFilterDataSource(FilterRenderListener listener, DidianDraftModel draft) {
        this.listener = listener;
        this.draft = draft;
        // get(0) throws if draft.videos is empty, so the draft needs at least one video.
        currentPart = draft.videos.get(0);
    }


    @Override
    public List<VideoFilterDraftModel> getFilters() {
        return VideoFilterDraftModel.getAllFilters();
    }

    @Override
    public DidianDraftModel getDraft() {
        return draft;
    }

    @Override
    public void setFilter(VideoFilterDraftModel filter) {
        // The part is updated before the listener is told, so the listener already sees the new
        // filter through getCurrentPart.
        currentPart.filter = filter;
        listener.renderFilter(filter.mEYyFilter);
    }

    @Override
    public void setPartIndex(int index) {
        partIndex = index;
        currentPart = draft.videos.get(index);
    }

    @Override
    public int getPartIndex() {
        return partIndex;
    }

    @Override
    public VideoPartDraftModel getCurrentPart() {
        return currentPart;
    }

    @Override
    public boolean isUseBeauty() {
        return currentPart.useBeauty;
    }

    @Override
    public void setUseBeauty(boolean use) {
        currentPart.useBeauty = use;
    }
}
