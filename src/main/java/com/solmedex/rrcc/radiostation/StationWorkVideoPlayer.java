package com.solmedex.rrcc.radiostation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmedex.media.video.RRCCVideoPlayer;
import com.solmedex.media.video.YYVideoManager;

/**
 * The work page's video player: RRCCVideoPlayer with a title line, a prepared callback and a top
 * margin for centring short videos in portrait.
 */
public class StationWorkVideoPlayer extends RRCCVideoPlayer {

    /**
     * Callbacks of the player; override the ones needed.
     */
    public static class PlayerEventAdapter {
        public void onPrepared(String url, Object... objects) {
        }
    }

    private PlayerEventAdapter callBack;
    private TextView titleView;
    private boolean touchWidget;

    public StationWorkVideoPlayer(Context context) {
        super(context);
    }

    public StationWorkVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoAllCallBack(PlayerEventAdapter callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (callBack != null) callBack.onPrepared(mUrl, mTitle);
    }

    public TextView getTitleTextView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setVisibility(View.GONE);
            addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        titleView.setText(mTitle);
        return titleView;
    }

    /**
     * Kept for the caller; this player has no swipe gestures for the flag to switch.
     */
    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public int getCurrentVideoHeight() {
        return YYVideoManager.instance().getVideoHeight();
    }

    public View getStartButton() {
        return mStartButton;
    }

    public void setMarginTop(int marginTop) {
        View content = getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.topMargin = marginTop;
        content.setLayoutParams(params);
    }
}
