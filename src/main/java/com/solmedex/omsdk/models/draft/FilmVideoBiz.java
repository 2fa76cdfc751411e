/*
 * Wraps one movie's draft. The constructor loads the YyFilmDraftModel from that movie's
 * draft.json, or starts an empty one when no file exists, and callers then read or edit its
 * didianList and persist it with storeDraftDataToSdCard. The static create methods replace the
 * draft with a single new album or courseware entry and write it straight back. The typed getters
 * look only at the first list entry and return it when it is the requested subclass, otherwise
 * null. Edits stay in memory until stored.
 */
package com.solmedex.omsdk.models.draft;

import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.net.JsonUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class FilmVideoBiz implements Serializable {
    /**
     * Only getMovieId reads this field; storing does not build its path from it.
     */
    private String mMovieId;

    public String getMovieId() {
        return mMovieId;
    }

    /**
     * Reads the file at construction, so each new instance reflects what is on disk at that
     * moment, not edits held unsaved by another instance.
     */
    public FilmVideoBiz(String movieId) {
        mMovieId = movieId;
        this.metadataDraftModel = loadYyFilmDraftModelFromFile(movieId);
    }

    /**
     * 电影前期草稿产品数据
     */
    private YyFilmDraftModel metadataDraftModel;

    public YyFilmDraftModel getMetadataDraftModel() {
        return metadataDraftModel;
    }

    /**
     * 将草稿的json文件设置到SD卡中
     */
    public void storeDraftDataToSdCard() {
        // Serialises the whole draft, with all its didian entries, through JsonUtils.
        String videoDraftJsonString = JsonUtils.toJson(metadataDraftModel);
        Log.e("test", "storeDraftDataToSdCard===:" + videoDraftJsonString);
        // The target is whatever FilePathManager.sProductionPath holds at call time, not a path
        // built from mMovieId. Both create methods call FilePathManager.setMoviePath(movieId) just
        // before storing.
        FileUtils.saveTextToFile(FilePathManager.sProductionPath + "/draft.json", videoDraftJsonString);
    }

    /**
     * 设置合成模式都已合成过
     */
    public void setAllVideoCombined() {
        // Flips the flag in memory only, so call storeDraftDataToSdCard to keep it. A null list
        // makes this a no-op.
        List<DidianDraftModel> didianDraftModels = getMetadataDraftModel().didianList;
        if (didianDraftModels == null) {
            return;
        }
        for (DidianDraftModel metadataDraft: didianDraftModels) {
            metadataDraft.hasExportVideo = true;
        }
    }

    public static YyFilmDraftModel loadYyFilmDraftModelFromFile(String movieId) {
        // For example, movieId "m1" gives sMoviePath/m1/draft.json.
        String metaJsonPath = FilePathManager.sMoviePath + File.separator + movieId + File.separator + "draft.json";
        if (!new File(metaJsonPath).exists()) {
            // With no file yet, a fresh draft for this id is returned instead of failing, so a new
            // movie starts with an empty model.
            return new YyFilmDraftModel(movieId);
        }
        String designJson = FileUtils.readFileText(metaJsonPath);
        LogUtil.d("  designJson == " + designJson);
        return JsonUtils.fromJson(designJson, YyFilmDraftModel.class);
    }

    /**
     * 创建幻灯片草稿
     */
    public static void createAlbumMovie(String movieId, List<Photo> mPhotos) {
        // Loads any existing draft first, then clears didianList so the saved file ends up with
        // exactly this one album entry.
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        // 重新初始化
        filmVideoBiz.getMetadataDraftModel().didianList.clear();

        // 幻灯片草稿初始化
        AlbumDidianDraftModel didian = new AlbumDidianDraftModel(mPhotos);
        // Sets the tag to DraftConstant.DIDIAN_TYPE_ALBUM, the value DidianDraftModelDeserializer
        // dispatches on to rebuild an AlbumDidianDraftModel.
        didian.didianType = DraftConstant.DIDIAN_TYPE_ALBUM;
        filmVideoBiz.getMetadataDraftModel().didianList.add(didian);
        FilePathManager.setMoviePath(movieId);
        filmVideoBiz.storeDraftDataToSdCard();
    }

    /**
     * 创建(有声)课件草稿
     */
    public static void createAudioCourseware(String movieId, List<Photo> photos) {
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        // 重新初始化
        filmVideoBiz.getMetadataDraftModel().didianList.clear();

        // 有声课件草稿初始化
        CoursewareDidianDraftModel didian = new CoursewareDidianDraftModel(photos);
        // Marks the entry as audio courseware, the value that isAudioCourse checks for.
        didian.coursewareType = CoursewareDidianDraftModel.COURSEWARE_TYPE_AUDIO;
        didian.didianType = DraftConstant.DIDIAN_TYPE_COURSEWARE;
        filmVideoBiz.getMetadataDraftModel().didianList.add(didian);
        FilePathManager.setMoviePath(movieId);
        filmVideoBiz.storeDraftDataToSdCard();
    }

    /**
     * 获取幻灯片草稿
     */
    public AlbumDidianDraftModel getAlbumDidianDraftModel() {
        // An empty didianList yields null, as in the courseware getter.
        if (getMetadataDraftModel().didianList.size() == 0) {
            return null;
        }
        // Only index 0 is inspected, so an album entry at a later index is not found.
        DidianDraftModel didianDraftModel = getMetadataDraftModel().didianList.get(0);
        if (didianDraftModel instanceof AlbumDidianDraftModel) {
            return (AlbumDidianDraftModel) didianDraftModel;
        } else {
            return null;
        }
    }

    /**
     * 获取课件草稿
     */
    public CoursewareDidianDraftModel getCoursewareDidianDraftModel() {
        if (getMetadataDraftModel().didianList.size() == 0) {
            return null;
        }
        DidianDraftModel didianDraftModel = getMetadataDraftModel().didianList.get(0);
        if (didianDraftModel instanceof CoursewareDidianDraftModel) {
            return (CoursewareDidianDraftModel) didianDraftModel;
        } else {
            return null;
        }
    }

    /**
     * 获取有声书草稿
     */
    public ABDidianDraftModel getABDidianDraftModel() {
        // Of the typed getters, only this one also guards against a null list.
        if (getMetadataDraftModel().didianList == null || getMetadataDraftModel().didianList.size() == 0) {
            return null;
        }
        DidianDraftModel didianDraftModel = getMetadataDraftModel().didianList.get(0);
        if (didianDraftModel instanceof ABDidianDraftModel) {
            return (ABDidianDraftModel) didianDraftModel;
        } else {
            return null;
        }
    }

    /**
     * 获取声音草稿
     */
    public SoundDraftModel getSoundDraftModel() {
        // An empty didianList yields null before index 0 is read.
        if (getMetadataDraftModel().didianList.size() == 0) {
            return null;
        }
        DidianDraftModel didianDraftModel = getMetadataDraftModel().didianList.get(0);
        if (didianDraftModel instanceof SoundDraftModel) {
            return (SoundDraftModel) didianDraftModel;
        } else {
            return null;
        }
    }

    /**
     * 判断是否是有声课件
     */
    public static boolean isAudioCourse(String movieId) {
        // Builds a new instance, so the answer reflects the file on disk rather than unsaved edits
        // elsewhere. A movie whose first entry is not courseware yields false.
        FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
        if (filmVideoBiz != null && filmVideoBiz.getCoursewareDidianDraftModel() != null) {
            return filmVideoBiz.getCoursewareDidianDraftModel().coursewareType == CoursewareDidianDraftModel.COURSEWARE_TYPE_AUDIO;
        }
        return false;
    }
}
