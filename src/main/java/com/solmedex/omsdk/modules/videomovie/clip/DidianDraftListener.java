/*
 * Callback interface through which VideoClipPresenter reports a changed draft after it deletes a
 * part.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import com.solmedex.omsdk.models.draft.DidianDraftModel;

public interface DidianDraftListener {
	
	/**
	 *
	 * 保证draftModel不为空
	 * @param draft
	 */
	public void onDraftChanged(DidianDraftModel draft);

}
