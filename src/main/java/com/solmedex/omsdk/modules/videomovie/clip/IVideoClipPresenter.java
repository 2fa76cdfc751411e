/*
 * Declares the operations of a video clip editing presenter: it holds a draft together with its
 * music and film video, adds videos to the left or right of an index, selects, deletes and rotates
 * parts, and gets or sets the current part's volume as a percent. buildVideoParts turns picked
 * video models into a list of draft parts.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

import java.util.List;

public interface IVideoClipPresenter {
    /**
     * Side of the given index at which addVideos inserts the new videos.
     */
    enum AddDirection {left,right}
    /**
     * 设置草稿数据
     * @param draft
     */
    void setDraft(DidianDraftModel draft);
    DidianDraftModel getDraft();
    void setMusic(MusicDraftModel music);
    MusicDraftModel getMusic();
    void setFilmVideo(FilmVideoBiz filmVideo);
    FilmVideoBiz getFilmVideo();
    /**
     * 新增视频素材
     * @param videos
     * @param direction 新增到左侧还是右侧
     * @param index
     */
    DidianDraftModel addVideos(List<VideoModel> videos, AddDirection direction, int index);

    /**
     * 选择某一个视频片段
     * @param partId
     */
    void selectPart(int partId);

    /**
     * 获取当前选择的视频片段
     */
    com.solmedex.omsdk.models.draft.VideoPartDraftModel getCurrentPart();

    /***
     * Sets the current part's volume from a percent.
     * @param percent
     */
    void setVolumePercent(int percent);
    int getCurrentIndex();
    void deletePart(int index);

    int getVolumePercent();

    int rotateCurrentPart();

    java.util.List<VideoPartDraftModel> buildVideoParts(List<VideoModel> videoModels);
}
