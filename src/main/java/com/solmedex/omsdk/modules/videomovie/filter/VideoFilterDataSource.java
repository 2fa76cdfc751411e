/*
 * Contract between the filter screen and its draft state: list the filters, track which video part
 * is selected, and read or write that part's filter and beauty flag.
 */
package com.solmedex.omsdk.modules.videomovie.filter;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

import java.util.List;

public interface VideoFilterDataSource {

    List<VideoFilterDraftModel> getFilters();

    DidianDraftModel getDraft();

    VideoPartDraftModel getCurrentPart();

    void setFilter(VideoFilterDraftModel filter);

    boolean isUseBeauty();

    void setUseBeauty(boolean use);

    void setPartIndex(int index);

    int getPartIndex();

}
