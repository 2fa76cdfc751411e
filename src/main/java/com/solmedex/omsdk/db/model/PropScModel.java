/*
 * Turns a downloaded prop material into a VideoStickerDraftModel for the sticker draft code.
 */
package com.solmedex.omsdk.db.model;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;

public class PropScModel extends ScModel{

	/**
	 * Builds the sticker url by putting FilePathManager.sMaterialPath in front of the thumbnail
	 * path. The type is "gif" when ".gif" appears anywhere in that url, and "png" otherwise.
	 */
	public VideoStickerDraftModel toVideoStickerDraftModel() {
		VideoStickerDraftModel videoStickerDraftModel = new VideoStickerDraftModel();
		videoStickerDraftModel.url = FilePathManager.sMaterialPath +getDownloadThumbnailpath();
		if(!StringUtils.isEmpty(videoStickerDraftModel.url) && videoStickerDraftModel.url.contains(".gif")){
			videoStickerDraftModel.sc_type = "gif";
		}else{
			videoStickerDraftModel.sc_type = "png";
		}
		return videoStickerDraftModel;
	}
}
