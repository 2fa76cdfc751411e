/*
 * Callback interface that receives a VideoModel.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import com.solmedex.omsdk.models.VideoModel;

public interface VideoModelListener {

    void onVideoModel(VideoModel videoModel);
}
