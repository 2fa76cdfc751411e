/*
 * Keeps one draft in a field that setDraft overwrites and getDraft returns. isEmpty treats the
 * draft as empty when its effects list is null or getValidEffectList yields no entries.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

import com.solmedex.omsdk.models.draft.DidianDraftModel;

public class DraftHolderImpl implements DraftHolder {
    private EditHost activity;
    private DidianDraftModel draft;

    public DraftHolderImpl(EditHost activity, DidianDraftModel model) {
        this.activity = activity;
        this.draft = model;
    }

    @Override
    public DidianDraftModel getDraft() {
        return draft;
    }

    @Override
    public boolean isEmpty() {
        // The null check on effects runs first, so getValidEffectList is called only when effects
        // is set. The draft itself must be non-null.
        return draft.effects == null || draft.getValidEffectList().size() == 0;
    }

    @Override
    public void setDraft(DidianDraftModel draft) {
        this.draft = draft;
    }
}
