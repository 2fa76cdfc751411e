/*
 * Declares the operations of a crop screen: starting the crop and the duration check, reading the
 * draft and its current part, tracking the selected index, and storing RrccCropView ranges under a
 * string key next to the total duration.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.views.cropview.RrccCropView;

import java.util.List;

public interface VideoClipView {

    public void crop();

    public void checkDuration();

    public DidianDraftModel getDraftModel();

    public VideoPartDraftModel getCurrentVideoPart();

    public void setCurrentIndex(int index);

    public int getCurrentIndex();

    public List<RrccCropView.CropRange> getCropRanges(String key);
    public void setCropRanges(String key, List<RrccCropView.CropRange> ranges);
    public int getTotalDuration();

}
