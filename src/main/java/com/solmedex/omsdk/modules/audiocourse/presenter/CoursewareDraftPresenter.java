/*
 * Builds a courseware draft around one FilmVideoBiz and runs FFmpeg command batches for it.
 * createFilmVideo must be called first. Every accessor except getFilmVideo reads the draft model
 * through filmVideo, so calling them before createFilmVideo throws a NullPointerException.
 */
package com.solmedex.omsdk.modules.audiocourse.presenter;

import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.modules.audiocourse.view.CoursewareDraftView;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;

import java.util.List;

public class CoursewareDraftPresenter {

    private CoursewareDraftView view;
    private FilmVideoBiz filmVideo;

    public CoursewareDraftPresenter(CoursewareDraftView view) {
        this.view = view;
    }

    /**
     * Creates the movie directory or file for the path before the FilmVideoBiz is built on it.
     */
    public void createFilmVideo(String path){
        FilePathManager.creatOneMoviFile(path);
        filmVideo = new FilmVideoBiz(path);
    }

    /**
     * Passes the commands and listener straight to FFmpegUtil; completion is reported only through
     * the listener.
     */
    public void runBatchCommand(List<String> cmds, FFmpegUtil.ExecuteCommandListener listener){
        FFmpegUtil.executeBatchCommand(cmds,listener);
    }

    public CoursewareDidianDraftModel getDraftModel(){
        return filmVideo.getCoursewareDidianDraftModel();
    }

    /**
     * Sets the audio path and returns the same draft model so the caller can keep using it.
     */
    public CoursewareDidianDraftModel setAudioPath(String path){
        filmVideo.getCoursewareDidianDraftModel().audioPath = path;
        return filmVideo.getCoursewareDidianDraftModel();
    }

    public List<CoursewarePicModel> getPicModels(){
        return filmVideo.getCoursewareDidianDraftModel().picModels;
    }

    /**
     * Builds a picture entry with the given path and duration and appends it to the draft model's
     * scriptModels list.
     */
    public void addPicModel(String path,int duration){
        CoursewarePicModel picModel = new CoursewarePicModel();
        picModel.path = path;
        picModel.duration = duration;
        filmVideo.getCoursewareDidianDraftModel().scriptModels.add(picModel);
    }

    public FilmVideoBiz getFilmVideo() {
        return filmVideo;
    }
}
