/*
 * Draws the stickers kept by the StickerManager singleton over the video for the current playback
 * time. The play view's timer pushes the playing flag and the time in ms on each tick. The tick
 * itself asks for a redraw only while playing; seekTo and invalidateView ask for one directly.
 * onDraw draws nothing until a time has been set. After that it draws static stickers inside their
 * time window, and GIF stickers either inside their window or, when looping, from their start
 * onward.
 */
package com.jallefen.media.player;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jallefen.filter.StickerManager;
import com.jallefen.filter.StickerMeta;

import java.util.List;

public class JalleFenStickerView extends View {

    /**
     * -1 means no time has been set yet, and onDraw skips all drawing while it holds.
     */
    private int mCurProgress = -1;
    private boolean mIsPlaying = false;

    private void init() {
    }

    public JalleFenStickerView(Context context) {
        super(context);
        init();
    }

    public JalleFenStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JalleFenStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public void setCurrentProgress(int mCurProgress) {
        this.mCurProgress = mCurProgress;
    }


    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * This is called with the player's state on every tick, so while playing it asks for a redraw
     * about every 100 ms; false asks for nothing.
     */
    public void setmIsPlaying(boolean mIsPlaying) {
        this.mIsPlaying = mIsPlaying;
        if(this.mIsPlaying){
            invalidateView();
        }
    }


    public boolean hasSticker(){
        return StickerManager.getInstance().hasStickers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mCurProgress == -1) return;

        if(StickerManager.getInstance().hasStickers()){
            // 静态贴纸
            List<StickerMeta> metaList = StickerManager.getInstance().getStickerMetas();
            // 画gif之前要重置gif的画布
            StickerMeta.resetMovieCanvas();
            // The window includes start and excludes end: with start 1000 and end 1500, a time of
            // 1500 draws nothing.
            for(StickerMeta meta : metaList){
                if(meta.start <= mCurProgress && meta.end > mCurProgress){
                    meta.draw(canvas,!mIsPlaying);
                }
            }


            // gif贴纸
            List<StickerMeta> movieList = StickerManager.getInstance().getGifStickerMetas();
            for(StickerMeta meta : movieList){
                // 播放gif动画
                if(meta.start <= mCurProgress) {
                    if(meta.isLoop){
                        // 循环回放
                        meta.draw(canvas,!mIsPlaying);
                    }else{
                        if(meta.end > mCurProgress){
                            meta.draw(canvas,!mIsPlaying);
                        }
                    }
                }
            }
        }
    }
    public void invalidateView(){
        if(this.getVisibility() == View.VISIBLE){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
        }
    }
    public void seekTo(int ms) {
        setCurrentProgress(ms);
        invalidateView();
    }
}
