/*
 * Starts and stops the video effects kept by the EffectManager singleton to match the playback
 * time, and attaches each effect it plays to this layout. The play view's timer calls setIsPlaying
 * and setCurrentProgress on each tick. Between onStartSeek and onStopSeek those ticks are ignored,
 * and the seek calls drive the effects instead. An effect is active when the time lies between
 * start and end, both inclusive, or from start onward when end is -1.
 */
package com.jallefen.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jallefen.effect.EffectManager;
import com.jallefen.effect.VideoEffectMeta;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 滤镜效果的承载view,播放中的滤镜都以它为父view
 *
 */

public class JalleFenVideoEffectView extends FrameLayout{
    private int mCurProgress;
    private VideoEffectMeta mVideoEffectMeta;
    private boolean mIsPlaying = false;
    /**
     * Once alwaysPlayOneEffect sets this, it is never cleared, and mVideoEffectMeta is then used
     * on every tick, so the meta passed there must not be null.
     */
    private boolean alwaysPlayOneEffect = false;
    private boolean mIsOnSeek = false;

    /**
     * Refilled from the manager's list on each tick, so the loop iterates its own copy.
     */
    private List<VideoEffectMeta> drawList = new ArrayList<>();

    public JalleFenVideoEffectView(Context context) {
        super(context);
        init();
    }

    public JalleFenVideoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JalleFenVideoEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * 是否正在播放的标志
     */
    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    /**
     * 是否一直播放同一个滤镜效果
     */
    public void alwaysPlayOneEffect(VideoEffectMeta videoEffectMeta) {
        mVideoEffectMeta = videoEffectMeta;
        alwaysPlayOneEffect = true;
    }


    public boolean hasEffect(){
        return !EffectManager.getInstance().getAllEffects().isEmpty();
    }
    /**
     * 控制滤镜的播放与暂停
     */
    public void setCurrentProgress(int mCurrentProgress) {
        // 如果正在seek,不给curProgrss赋值
        if(mIsOnSeek){
            return;
        }
        this.mCurProgress = mCurrentProgress;
        if (alwaysPlayOneEffect && mIsPlaying) {
            mVideoEffectMeta.setParentView(this);
            mVideoEffectMeta.play();
        } else if (alwaysPlayOneEffect && !mIsPlaying) {
            mVideoEffectMeta.pause();
        }
        drawList.clear();
        drawList.addAll(EffectManager.getInstance().getAllEffects());
        for (VideoEffectMeta effectMeta : drawList) {
            // Example: with start 2000 and end -1, the effect stays active at 5000. While paused,
            // in-range effects are left as they are rather than played, but out-of-range ones are
            // still stopped.
            if (mCurProgress >= effectMeta.start && (mCurProgress <= effectMeta.end || effectMeta.end == -1)) {
                if(mIsPlaying){
                    effectMeta.setParentView(this);
                    effectMeta.play();
                }
            } else {
                effectMeta.stop();
            }
        }
    }

    /**
     * 开始拖动进度seek
     */
    public void onStartSeek(){
        mIsOnSeek = true;
    }

    /**
     * 进行时刻seekTo
     */
    public void onSeek(int ms){
        // 拖动进度条时,设定滤镜的位置,播放和停止
        List<VideoEffectMeta> videoEffectMetas = EffectManager.getInstance().getAllEffects();
        for(VideoEffectMeta effectMeta : videoEffectMetas){
            // Unlike the tick, a seek plays in-range effects whether or not the video is playing.
            if(ms >= effectMeta.start && (ms <= effectMeta.end || effectMeta.end == -1)){
                effectMeta.setParentView(this);
                effectMeta.play();
            }else{
                effectMeta.stop();
            }
        }
    }

    /**
     * 拖动进度条结束
     */
    public void onStopSeek(int ms){
        // 拖动进度条时,设定滤镜的位置,播放和停止
        List<VideoEffectMeta> videoEffectMetas = EffectManager.getInstance().getAllEffects();
        for(VideoEffectMeta effectMeta : videoEffectMetas){
            if(ms >= effectMeta.start && (ms <= effectMeta.end || effectMeta.end == -1)){
                effectMeta.setParentView(this);
                effectMeta.play();
            }else{
                effectMeta.stop();
            }
        }
        // From here on, the timer ticks set the time again.
        mIsOnSeek = false;
    }
}
