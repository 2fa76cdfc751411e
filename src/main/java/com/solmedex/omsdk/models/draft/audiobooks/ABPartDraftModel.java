/*
 * One voice clip of an audiobook draft. The export reads its projectPath and duration, and each
 * instance gets a generated id when constructed.
 */
package com.solmedex.omsdk.models.draft.audiobooks;

import com.solmedex.common.utils.FileNameUtil;

import java.io.Serializable;

public class ABPartDraftModel implements Serializable {

    //音频片段的id
    public String id;
    //原始路径
    public String originalPath;
    //    项目工程下的路径
    public String projectPath;

    /**
     * Summed by ABDidianDraftModel.getTotalDuration to size the background track.
     */
    public int duration;

    public float volume = 1;

    public boolean isLoop = true;

    public ABPartDraftModel(){
        id = FileNameUtil.generateName();
    }

}
