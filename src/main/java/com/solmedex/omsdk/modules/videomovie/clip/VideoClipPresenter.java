/*
 * Keeps the draft being edited on the clip screen together with one selected part, and merges that
 * draft back into the film metadata on request. setFilmVideo and setDraft must be called first,
 * because the other methods read both without null checks; setDraft also selects part 0. Part
 * edits such as volume and rotation change draftModel in place. Music is written to both the draft
 * and the first didian entry of the metadata, and the listener is called only after a deletion.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

import java.util.ArrayList;
import java.util.List;

public class VideoClipPresenter implements IVideoClipPresenter {
	
	private FilmVideoBiz filmVideoBiz;
	private DidianDraftListener listener;
	private DidianDraftModel draftModel;
	private VideoPartDraftModel currentVideoPart;
	
	/**
	 * Index of currentVideoPart in draftModel.videos; selectPart sets both together.
	 */
	private int currentIndex = 0;

	public VideoClipPresenter(DidianDraftListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setFilmVideo(FilmVideoBiz filmVideoBiz) {
		this.filmVideoBiz = filmVideoBiz;
	}
	
	@Override
	public FilmVideoBiz getFilmVideo() {
		// The result of deepCopy becomes the only entry of the metadata's didian list, replacing
		// whatever entries were there before.
		DidianDraftModel draft = (DidianDraftModel) draftModel.deepCopy();
		filmVideoBiz.getMetadataDraftModel().didianList.clear();
		filmVideoBiz.getMetadataDraftModel().didianList.add(draft);
		return filmVideoBiz;
	}
	
	@Override
	public void setDraft(DidianDraftModel draft) {
		this.draftModel = draft;
		// Selects the first part, so the draft passed in needs at least one video.
		selectPart(0);
	}
	
	@Override
	public DidianDraftModel getDraft() {
		return draftModel;
	}
	
	@Override
	public void selectPart(int index) {
		currentIndex = index;
		// The index must be valid for draftModel.videos, otherwise List.get throws.
		this.currentVideoPart = draftModel.videos.get(index);
	}
	
	@Override
	public VideoPartDraftModel getCurrentPart() {
		return this.currentVideoPart;
	}
	
	/**
	 * Returns the current part's volume as a percent, for example 0.8 -> 80. setVolumePercent stores
	 * the reverse.
	 */
	@Override
	public int getVolumePercent() {
		return (int) (currentVideoPart.videoVolume * 100);
	}
	
	@Override
	public void setVolumePercent(int value) {
		currentVideoPart.videoVolume = (value / 100f);
	}
	
	@Override
	public void deletePart(int index) {
		// An index at or past the end returns silently, and the listener is not called.
		if (index >= draftModel.videos.size()) {
			return;
		}
		VideoPartDraftModel videoPartDraftModel = draftModel.videos.get(index);
		draftModel.updateTimeWhenDel(index, videoPartDraftModel);
		draftModel.videos.remove(index);
		// Selection moves to the previous part, clamped at 0: deleting index 2 selects the new
		// index 1, and deleting index 0 selects whatever part is now first.
		currentIndex = index - 1;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		selectPart(currentIndex);
		if (listener != null) {
			listener.onDraftChanged(draftModel);
		}
	}

	@Override
	public List<VideoPartDraftModel> buildVideoParts(List<VideoModel> list) {
		List<VideoPartDraftModel> videos = new ArrayList<>();
		for (VideoModel videoModel : list) {
			VideoPartDraftModel part = new VideoPartDraftModel(videoModel);
			videos.add(part);
		}
		return videos;
	}

	@Override
	public DidianDraftModel addVideos(List<VideoModel> list, AddDirection direction, int position) {
		List<VideoPartDraftModel> partList = buildVideoParts(list);
		// Left inserts the new parts before position; right inserts them after it. Neither branch
		// changes the selection or calls the listener.
		switch (direction){
			case left:
				draftModel.videos.addAll(position,partList);
				break;
			case right:
				// Position past the end is clamped: with 3 parts, position 2 or 5 both insert at
				// 3, which appends.
				int insertPosition = position + 1;
				if (insertPosition > draftModel.videos.size()) {
					insertPosition = draftModel.videos.size();
				}
				draftModel.videos.addAll(insertPosition, partList);
				break;
		}
		return draftModel;
	}
	
	@Override
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	@Override
	public int rotateCurrentPart() {
		// Steps the rotation down by 90 and wraps negatives by adding 360: 0 becomes 270, 270
		// becomes 180, and 90 becomes 0.
		int degree = (currentVideoPart.rotation % 360) - 90;
		if (degree < 0) {
			degree = 360 + degree;
		}
		currentVideoPart.rotation = degree;
		return degree;
	}
	
	@Override
	public MusicDraftModel getMusic() {
		// Reads music from the first didian entry of filmVideoBiz, not from draftModel; setMusic
		// writes to both.
		if (filmVideoBiz.getMetadataDraftModel().didianList.get(0).bgMusic == null){
			return null;
		}else{
			return filmVideoBiz.getMetadataDraftModel().didianList.get(0).bgMusic.toMusicDraftModel();
		}
	}
	
	@Override
	public void setMusic(MusicDraftModel music) {
		if (music == null) {
			draftModel.bgMusic = null;
			filmVideoBiz.getMetadataDraftModel().didianList.get(0).bgMusic = null;
		} else {
			draftModel.bgMusic = music.toVideoBgMusicDraftModel();
			filmVideoBiz.getMetadataDraftModel().didianList.get(0).bgMusic = music.toVideoBgMusicDraftModel();
		}
	}
}
