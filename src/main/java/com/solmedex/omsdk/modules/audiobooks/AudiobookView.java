/*
 * Callbacks the audiobook presenter uses for loading state, messages, an empty draft, MP3 duration
 * lookup, and delivering added or cropped parts.
 */
package com.solmedex.omsdk.modules.audiobooks;

import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;

public interface AudiobookView {
    void showLoading(String text);

    void hideLoading();

    void showToast(String text);

    void onEmptyDraft();

    int getMp3Duration(String url);

    void onAudioCropped(ABPartDraftModel partDraftModel);

    void onAudioAdded(Object addedModel);
}
