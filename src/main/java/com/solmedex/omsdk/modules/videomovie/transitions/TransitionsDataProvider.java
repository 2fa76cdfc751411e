/*
 * Lets the transitions screen read the film being edited, pick the current clip, and find where
 * that clip starts on the timeline.
 */
package com.solmedex.omsdk.modules.videomovie.transitions;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

/**
 * VideoTransitionsActivity的数据提供接口
 */
public interface TransitionsDataProvider {

    public FilmVideoBiz getFilmVideoBiz();

    public void setCurrentPart( VideoPartDraftModel part );

    public VideoPartDraftModel getCurrentPart();

    public int getCurrentPartStartTime();

}
