/*
 * Plays one looping video in a player inflated into the given container, hidden until playVideo
 * shows it. playVideo sets up the URL, starts playback and opens the player's window fullscreen
 * copy, then rewires that copy's back and fullscreen buttons to the FullscreenController. Back
 * first leaves the controller's fullscreen when its state is 1. Otherwise it hides the view, which
 * also leaves window fullscreen and pauses and releases the player.
 */
package com.solmedex.omsdk.modules.social.community.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.media.fullscreen.FullscreenController;
import com.solmedex.media.video.RRCCVideoPlayer;
import com.solmedex.media.video.YYVideoManager;
import com.solmedex.media.video.base.YYBaseVideoPlayer;
import com.solmedex.omsdk.R;

/**
 * Class: 竖向视频播放view
 */
public class PortraitVideoView {

    private ViewGroup container;
    private Activity activity;
    private View view;
    private RRCCVideoPlayer player;
    private FullscreenController fullscreenController;


    public PortraitVideoView(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
        view = View.inflate(container.getContext(), R.layout.portrait_fullscreen_videoplayer, null);
        view.setVisibility(View.GONE);
        player = (RRCCVideoPlayer) view.findViewById(R.id.video_player);
        player.setLooping(true);
        fullscreenController = new FullscreenController(this.activity,this.player);
        this.container.addView(view);
    }

    public void playVideo(String url){
        show();
        player.setUp(url, true,"");
        player.startPlayLogic();

        // The buttons are wired on the returned fullscreen player fp, not on the inline player.
        YYBaseVideoPlayer fp = player.startWindowFullscreen(activity, false, false);
        fp.setBackButtonMarginTop();
        fp.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fullscreenController.getState() == 1){
                    fullscreenController.exitFullscreen();
                } else
                    hide();
            }
        });
        fp.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
        fp.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullscreenController.enterFullscreen();
            }
        });
    }

    /**
     * Returns true when the back press was used, either to leave the controller's fullscreen or to
     * hide a visible view; false lets the caller handle it.
     */
    public boolean handleBack(){
        if(fullscreenController.getState() == 1){
            fullscreenController.exitFullscreen();
            return true;
        } else{
            if(isShowing()){
                hide();
                return true;
            }
        }
        return false;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }
    /**
     * Leaves window fullscreen before pausing and releasing, so every hide ends playback and
     * playVideo must set the URL up again.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        YYVideoManager.backFromWindowFull(activity);
        player.onVideoPause();
        player.release();
    }

    public void pause(){
        player.onVideoPause();
    }

    public void release(){
        hide();
        if (fullscreenController != null) {
            fullscreenController.release();
        }
    }

    public boolean isShowing(){
        return view.getVisibility() == View.VISIBLE;
    }
}
