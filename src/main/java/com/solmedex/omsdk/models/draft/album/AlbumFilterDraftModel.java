/*
 * Album filter draft that adds nothing to the video filter draft it extends.
 */
package com.solmedex.omsdk.models.draft.album;

import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;

import java.io.Serializable;

public class AlbumFilterDraftModel extends VideoFilterDraftModel implements Serializable {

}
