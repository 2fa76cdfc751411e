/*
 * Switches the picker between a by-date fragment and a flat fragment, creating each lazily on
 * first use and reusing it after that. It passes the one to show and the other to the host's
 * showFragments. It then registers itself as that fragment's listener, so the fragment can read
 * days and videos, which it forwards to the host.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import com.solmedex.omsdk.models.VideoInDays;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

public class VideoPickPresenter implements VideoPickContract.VideoPickView {

    private final VideoPickContract.VideoPickHost host;

    private VideoAllFragment allFragment;

    private VideoTimeFragment timeFragment;

    private Object lock = new Object();

    public VideoPickPresenter(VideoPickContract.VideoPickHost host) {
        this.host = host;
    }

    @Override
    public void selectTab(String tag) {
        LogUtil.d( " == " + tag );

        //选择显示fragment
        if ("time".equalsIgnoreCase(tag)) {
            if (timeFragment == null) {
                timeFragment = new VideoTimeFragment();
            }
            // On the first switch the fragment to remove may still be null and is passed as is.
            host.showFragments(timeFragment, allFragment);
            timeFragment.setListener(this);
        } else{
            if (allFragment == null) {
                allFragment = new VideoAllFragment();
            }
            host.showFragments(allFragment, timeFragment);
            allFragment.setListener(this);
        }
    }

    /**
     * Unchecks the model in each fragment created so far; each adapter matches it by original
     * path.
     */
    @Override
    public void onVideoRemoved(VideoModel m) {

        if( timeFragment != null ) {
            timeFragment.getAdapter().updateChecked(m, false);
        }

        if( allFragment != null ){
            allFragment.getAdapter().updateChecked(m, false);
        }
    }

    @Override
    public void onComplete() {
        if (allFragment == null) {
            allFragment = new VideoAllFragment();
        }
        host.showFragments(allFragment, null);
        allFragment.setListener(this);

    }

    @Override
    public List<VideoInDays> getDays() {
        return host.getDays();
    }

    @Override
    public List<VideoModel> getVideos() {
        return host.getVideos();
    }

}
