/*
 * Holds the film being edited and the clip currently chosen for transition editing, which defaults
 * to the first clip of the first didianList entry. getCurrentPartStartTime derives where that clip
 * begins by adding up the durations of the clips before it in that same list.
 */
package com.solmedex.omsdk.modules.videomovie.transitions;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

/**
 * 转场数据提供实现类
 */
public class TransitionsDataProviderImpl implements TransitionsDataProvider {
    private VideoPartDraftModel currentPart;
    private VideoTransitionsView view;
    private FilmVideoBiz filmVideoBiz;

    public TransitionsDataProviderImpl( FilmVideoBiz filmVideoBiz, VideoTransitionsView view ) {
        this.filmVideoBiz = filmVideoBiz;
        this.view = view;
        // Requires didianList and its first videos list to be non-empty; otherwise get(0) throws
        // IndexOutOfBoundsException.
        this.currentPart = filmVideoBiz.getMetadataDraftModel().didianList.get( 0 ).videos.get( 0 );
    }

    @Override
    public int getCurrentPartStartTime() {
        // Example: with durations 4000, 3000 and 5000 and the third clip current, the result is
        // 7000. Matching is by identity, so a clip not in the list gives the sum of all durations.
        int duration = 0;
        for ( int i = 0; i < filmVideoBiz.getMetadataDraftModel().didianList.get( 0 ).videos.size(); i++ ) {
            if ( filmVideoBiz.getMetadataDraftModel().didianList.get( 0 ).videos.get( i ) == currentPart ) {
                break;
            } else {
                duration += filmVideoBiz.getMetadataDraftModel().didianList.get( 0 ).videos.get( i ).duration;
            }
        }
        return duration;
    }

    @Override
    public FilmVideoBiz getFilmVideoBiz() {
        return filmVideoBiz;
    }

    @Override
    public void setCurrentPart( VideoPartDraftModel part ) {
        this.currentPart = part;
    }

    @Override
    public VideoPartDraftModel getCurrentPart() {
        return currentPart;
    }

}
