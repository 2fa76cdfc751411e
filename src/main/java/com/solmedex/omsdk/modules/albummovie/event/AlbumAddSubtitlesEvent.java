/*
 * Wraps a list of subtitle draft models for delivery as an event. A null list is replaced with an
 * immutable empty list, so getSubtitles never returns null and callers can iterate it without a
 * null check.
 */
package com.solmedex.omsdk.modules.albummovie.event;

import android.util.Log;

import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;

import java.util.Collections;
import java.util.List;

public class AlbumAddSubtitlesEvent {

    private List<VideoSubtitleDraftModel> subtitles;

    public AlbumAddSubtitlesEvent(List<VideoSubtitleDraftModel> subtitles) {
        this.subtitles = subtitles;

        if (this.subtitles == null) {
            this.subtitles = Collections.emptyList();
            Log.i("","");
        }
    }

    public List<VideoSubtitleDraftModel> getSubtitles() {
        return subtitles;
    }
}
