/*
 * Background music entry for a video draft; the constructor fills playback defaults and
 * toMusicDraftModel copies the fields into a MusicDraftModel.
 */
package com.solmedex.omsdk.models.draft;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.models.draft.enumerate.EMusicFrom;

import java.io.Serializable;

public class VideoBgMusicDraftModel implements Serializable {
    public String name;
    public boolean isLoop;
    public EMusicFrom from;
    public float volume;
    public String url;
    public String id;
    public String originalUrl;
    public int cropStart;
    public int cropEnd;

    /**
     * Defaults are looping on, half volume, source local and a freshly generated id; the crop
     * bounds stay 0 until they are set.
     */
    public VideoBgMusicDraftModel(String path) {
        id = FileNameUtil.generateId();
        url = path;
        isLoop = true;
        volume = 0.5f;
        from = EMusicFrom.local;
    }

    public MusicDraftModel toMusicDraftModel() {
        MusicDraftModel musicDraftModel = new MusicDraftModel();
        musicDraftModel.id = id;
        musicDraftModel.cropEnd = cropEnd;
        musicDraftModel.cropStart = cropStart;
        musicDraftModel.from = from;
        musicDraftModel.name = name;
        musicDraftModel.volume = volume;
        musicDraftModel.originalPath = originalUrl;
        musicDraftModel.isLoop = isLoop;
        // Duration is the cropped length, e.g. cropStart 2000 and cropEnd 9000 give 7000; with the
        // crops unset it is 0.
        musicDraftModel.duration = cropEnd - cropStart;
        musicDraftModel.projectPath = url;
        return musicDraftModel;
    }
}
