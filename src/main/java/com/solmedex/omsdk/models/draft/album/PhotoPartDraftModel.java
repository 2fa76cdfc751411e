/*
 * One photo slot of an album draft, holding the project path, the original path and its transition
 * style.
 */
package com.solmedex.omsdk.models.draft.album;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.models.Photo;

import java.io.Serializable;

public class PhotoPartDraftModel implements Serializable {

    /**
     * Each new instance gets its own generated id.
     */
    public String photoId = FileNameUtil.generateName();

    /**
     * Uses photoUrl for both paths, so oriPhotoUrl is not carried over.
     */
    public Photo toPhoto() {
        Photo p = new Photo(photoUrl);
        p.setPathInProject(photoUrl);
        return p;
    }

    public String photoUrl;

    public String oriPhotoUrl;

    public EVideoTransitions transitions = EVideoTransitions.style0;

}
