/*
 * Subclass of the library's video player surface that exposes its volume and position calls under
 * other names; the play view reads getCurrentPosition on each timer tick.
 */
package com.jallefen.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class JalleFenVideoPlayerGLSurfaceView extends VideoPlayerGLSurfaceView{
    /**
     * Only this two-argument constructor exists, so the view can be created from layout XML but
     * not from a context alone.
     */
    public JalleFenVideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置音量大小
     */
    public void setMp4Volume(float volume){
        this.setVolume(volume);
    }

    /**
     * 获取当前的播放位置
     */
    public int getCurrentPosition(){
        return this.getCurrentProgress();
    }

    /**
     * 销毁
     */
    @Override
    public void release(){
        super.release();
    }

    /**
     * Seek完成以后的回调,目前为空实现
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener){

    }
}
