/*
 * Holds one draft model that callers can read, replace and test for emptiness.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

import com.solmedex.omsdk.models.draft.DidianDraftModel;

public interface DraftHolder {
    DidianDraftModel getDraft();
    void setDraft(DidianDraftModel draft);
    boolean isEmpty();
}
