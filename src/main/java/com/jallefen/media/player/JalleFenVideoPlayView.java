/*
 * Stacks the GL video surface, the sticker view and the effect view from one inflated layout, and
 * keeps the overlays in step with the video. Once the player reports it is prepared, a Timer fires
 * every 100 ms on a background thread and posts a message to mHandler. On the handler's thread,
 * that message reads the playing state and position, adds mOffset and passes both to the sticker
 * and effect views. onPause and release stop the timer, and onResume restarts it once preparation
 * has happened. Seek calls pass their ms to the overlays directly, without mOffset.
 */
package com.jallefen.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jallefen.R;
import com.jallefen.effect.VideoEffectMeta;

import java.util.Timer;
import java.util.TimerTask;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class JalleFenVideoPlayView extends FrameLayout{
    private JalleFenVideoPlayerGLSurfaceView mYyGLSurfaceView;
    private JalleFenStickerView mYyStickerView;
    private JalleFenVideoEffectView mJalleFenVideoEffectView;

    private Timer mVideoTimer;
    private TimerTask mVideoTimerTask;
    private static final int TIME_UPDATE = 0x300;
    // 截取视频时预览播放从0s开始,所以设定offset,表示视频开始播放的时间
    // 为了在截取视频的情况下控制滤镜出现和消失
    private int mOffset = 0;
    /**
     * Built on the looper of the thread that constructs the view, so the overlays are updated on
     * that thread; the message code is not checked.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean isPlaying = mYyGLSurfaceView.isPlaying();
            // Example: with mOffset 3000 and a player position of 1200, the overlays are told
            // 4200.
            int curProgress = mOffset + mYyGLSurfaceView.getCurrentPosition();
            // 更新贴纸播放
            mYyStickerView.setmIsPlaying(isPlaying);
            mYyStickerView.setCurrentProgress(curProgress);
            // 更新滤镜播放
            mJalleFenVideoEffectView.setIsPlaying(isPlaying);
            mJalleFenVideoEffectView.setCurrentProgress(curProgress);
            return false;
        }
    });
    /**
     * Set once and never reset, so onResume restarts the timer only after the first prepared
     * callback.
     */
    private boolean mHasPrepared = false;
    private VideoPlayerGLSurfaceView.PlayPreparedCallback mOnVideoPreparedCallback = new VideoPlayerGLSurfaceView.PlayPreparedCallback(){
        @Override
        public void playPrepared(MediaPlayer mp) {
            mHasPrepared = true;
            startTimer();
        }
    };

    public JalleFenVideoPlayView(Context context) {
        super(context.getApplicationContext());
        init();
    }

    public JalleFenVideoPlayView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    public JalleFenVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        init();
    }

    /**
     * 设定视频裁剪的偏移值，为了在预览页正确操作滤镜
     */
    public void setOffset(int offset){
        this.mOffset = offset;
    }

    public void onStartSeek(){
        // 更新滤镜的播放状态
        mJalleFenVideoEffectView.onStartSeek();
    }
    /**
     * 调整滤镜进度
     */
    public void seekTo(int ms) {
        // 更新贴纸状态
        mYyStickerView.seekTo(ms);
        // 更新滤镜状态，
        mJalleFenVideoEffectView.onSeek(ms);

    }

    /**
     * 调整滤镜进度
     */
    public void onStopSeekTo(int ms) {
        // 更新滤镜状态，
        mJalleFenVideoEffectView.onStopSeek(ms);
    }

    public void alwaysPlayOneEffect(VideoEffectMeta meta){
        mJalleFenVideoEffectView.alwaysPlayOneEffect(meta);
    }
    /**
     * 暂停播放
     */
    public void onPause() {
        // 暂停后,滤镜的进度不再更新
        stopTimer();
    }

    public void release(){
        stopTimer();
    }

    /**
     * 恢复进度更新,并刷新贴纸
     */
    public void onResume(){
        // Before the first prepared callback, onResume only redraws the stickers.
        if(mHasPrepared){
            startTimer();
        }
        if(mYyStickerView != null){
            mYyStickerView.invalidateView();
        }
    }

    private void startTimer(){
        // Cancelling first keeps at most one timer running, and since a cancelled Timer cannot be
        // scheduled again, a new one is created each time.
        stopTimer();
        mVideoTimer = new Timer();
        mVideoTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 使用Handler的原因,是Timer时间是子线程,所以需要将结果传递到主线程中进行操作
                mHandler.sendEmptyMessage(TIME_UPDATE);
            }
        };
        // No initial delay, then one tick every 100 ms.
        mVideoTimer.schedule(mVideoTimerTask, 0, 100);
    }

    public void stopTimer(){
        if(mVideoTimer != null){
            mVideoTimer.cancel();
            mVideoTimer = null;
        }
        if(mVideoTimerTask != null){
            mVideoTimerTask.cancel();
            mVideoTimerTask = null;
        }
    }

    private void init(){
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it FrameLayout's default match-parent params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_jallefen_video_play_view,null);
        mYyGLSurfaceView = (JalleFenVideoPlayerGLSurfaceView)view.findViewById(R.id.surfaceview);
        mYyStickerView = (JalleFenStickerView)view.findViewById(R.id.stickerView);
        mJalleFenVideoEffectView = (JalleFenVideoEffectView) view.findViewById(R.id.effedt_view);
        this.addView(view);
        // 视频准备好以后开始定时更新贴纸和滤镜的进度
        mYyGLSurfaceView.addStickerOnPreparedCallback(mOnVideoPreparedCallback);
    }

    public JalleFenVideoPlayerGLSurfaceView getmYyGLSurfaceView() {
        return mYyGLSurfaceView;
    }

    public JalleFenStickerView getmYyStickerView() {
        return mYyStickerView;
    }

    public void notifyStickerChange() {
        mYyStickerView.invalidateView();
    }
}
