/*
 * Models a courseware draft made of a type flag, two lists of picture entries, an audio path and
 * an export flag. The photo-list constructor fills only picModels, with one entry per photo's
 * project path. The audio duration total and the image parameter list read only scriptModels, so
 * they stay zero or empty until that list is filled.
 */
package com.solmedex.omsdk.models.draft.courseware;

import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.jallefen.album.AlbumImageParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoursewareDidianDraftModel extends DidianDraftModel implements Serializable {
    public static final int COURSEWARE_TYPE_DIRECT_RECORD = 1;
    public static final int COURSEWARE_TYPE_AUDIO = 2;
    /**
     * New drafts start as direct-record type; the audio type is the other constant.
     */
    public int coursewareType = COURSEWARE_TYPE_DIRECT_RECORD;
    public List<CoursewarePicModel> picModels;
    public List<CoursewarePicModel> scriptModels;
    public String audioPath;

    public boolean isExported = false;

    public CoursewareDidianDraftModel() {
        this.didianType = "courseware";
        this.picModels = new ArrayList<>();
        this.scriptModels = new ArrayList<>();
    }

    public CoursewareDidianDraftModel(List<Photo> photoList) {
        this();
        for (Photo photo : photoList) {
            CoursewarePicModel tmpDraft = new CoursewarePicModel();
            tmpDraft.path = photo.getPathInProject();
            this.picModels.add(tmpDraft);
        }
    }

    public int getAudioCourseDuration() {
        int duration = 0;
        for (CoursewarePicModel model : scriptModels) {
            duration += model.duration;
        }
        return duration;
    }

    public List<AlbumImageParam> getImageParamList() {
        List<AlbumImageParam> ret = new ArrayList<>();
        for (CoursewarePicModel model : scriptModels) {
            AlbumImageParam param = new AlbumImageParam();
            param.setUrl(model.path);
            param.setDuration(model.duration);
            // Every entry gets transition type -1, and entries keep the order of scriptModels.
            param.setTransitionType(-1);
            ret.add(param);
        }
        return ret;
    }
}
