/*
 * Declares the two package-private roles of the video picker: the host that owns the video lists
 * and swaps fragments, and the view-side callbacks the fragments use to read data and report a
 * removed video.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import android.support.v4.app.Fragment;

import com.solmedex.omsdk.models.VideoInDays;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.videomovie.callbacks.VideoMovieCallback;

import java.util.List;

public class VideoPickContract {
    interface VideoPickHost {

        List<VideoModel> getVideos();

        List<VideoInDays> getDays();

        void showFragments(Fragment showFragment, Fragment removeFragment);

    }

    interface VideoPickView extends VideoMovieCallback {

        void selectTab(String tag);

        List<VideoModel> getVideos();

        List<VideoInDays> getDays();

        void onVideoRemoved(VideoModel model);

    }
}
