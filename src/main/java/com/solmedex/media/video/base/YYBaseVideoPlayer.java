/*
 * Draws a player with start, back and fullscreen buttons and keeps a play state that drives the
 * start image. startPlayLogic makes this view the manager's listener and queues its clips; the
 * manager then calls onPrepared, onAutoCompletion, onError or onCompletion, which only set the
 * state. Opening fullscreen builds a second instance of the concrete class by reflection, lays it
 * over the activity content, copies the setup fields into it and makes it the listener, while this
 * view waits as the last listener. onBackFullscreen reverses that and takes over the copy's state.
 * Subclasses supply the layout, images, manager, renderer bridge and view ids.
 */
package com.solmedex.media.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmedex.media.R;
import com.solmedex.media.fullscreen.FullscreenHelper;
import com.solmedex.media.model.VideoEventListener;
import com.solmedex.media.video.Renderer2PlayerBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the video player views: a layout with a surface, a start, a back and a fullscreen
 * button, played through a video manager that reports back to the view listening to it. The
 * window fullscreen copy is a second view of the same class laid over the activity's content.
 */
public abstract class YYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * -1 only while constructing; init sets NORMAL before any constructor returns.
     */
    protected int mCurrentState = -1;
    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected boolean mLooping;
    protected List<String> mAddUrls = new ArrayList<>();
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    public YYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        // Set before init because init reads it to choose the button image and the back button
        // visibility; the other constructors leave it false.
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public YYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public YYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from the constructors, so the abstract getters called here run before subclass fields
     * are set. The layout must hold views with ids start, back and fullscreen, or the listener
     * setup below throws NullPointerException.
     */
    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mBackButton = (ImageView) findViewById(R.id.back);
        mFullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the copy the button leaves fullscreen; in the small player it opens a copy,
                // passing true for both the action bar and status bar flags.
                if (mIfCurrentIsFullscreen) {
                    backFromFull(getContext());
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
        mBackButton.setVisibility(mIfCurrentIsFullscreen || isBackBtnShowAlways() ? VISIBLE : GONE);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromFull(getContext());
            }
        });
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public abstract int getLayoutId();

    public abstract int getEnlargeImageRes();

    public abstract int getShrinkImageRes();

    public abstract YYVideoViewBridge getYYVideoManager();

    public abstract Renderer2PlayerBridge getRenderer2PlayerBridge();

    protected abstract boolean backFromFull(Context context);

    protected abstract void releaseVideos();

    protected abstract int getFullId();

    protected abstract int getSmallId();

    protected abstract void updateStartImage();

    protected boolean isBackBtnShowAlways() {
        return false;
    }

    protected VideoEventListener getRenderparam(int position) {
        return VideoEventListener.createDefault();
    }

    /**
     * Only stores the clip and resets the state; nothing plays until startPlayLogic.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Prepares the set-up clip, or every added clip, in the manager; playback starts once prepared. */
    public void startPlayLogic() {
        YYVideoViewBridge manager = getYYVideoManager();
        // A different view that was listening is told first, so it shows normal before its player
        // is released.
        if (manager.listener() != null && manager.listener() != this) {
            manager.listener().onCompletion();
        }
        manager.releaseMediaPlayer();
        manager.setListener(this);
        // Added urls take precedence over the set-up url, and each gets its own event listener by
        // index. Example: two added urls give prepare calls for index 0 and 1, then a single
        // finishPrepared.
        List<String> urls = mAddUrls.isEmpty() ? Collections.singletonList(mUrl) : mAddUrls;
        for (int i = 0; i < urls.size(); i++) {
            manager.prepare(urls.get(i), null, mLooping, 1f, mCache, null, getRenderparam(i));
        }
        manager.finishPrepared();
        // The state stays PREPAREING until the manager calls onPrepared, giving PLAYING, or
        // onError, giving ERROR.
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    protected void clickStartIcon() {
        // A tap pauses when playing and resumes when paused; in any other state except preparing
        // it starts from scratch, so taps while preparing do nothing.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    /**
     * Every state change goes through here, so the start image always matches the state.
     */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        updateStartImage();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void onPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    /** The manager has left this view: another one plays, or the videos were released. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void onVideoPause() {
        // Only a playing view pauses the manager; in other states the call does nothing.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            getYYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        // Only a paused view restarts the manager; other states leave it alone.
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            getYYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        // The subclass release may already reset this view through onCompletion; setting NORMAL
        // again covers the case where this view was not the listener.
        releaseVideos();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /**
     * Lays a fullscreen copy of this player over the activity's content; the copy listens to the
     * manager from then on, so playback goes on in it.
     */
    public YYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        FullscreenHelper.enterFullscreen(context, actionBar, statusBar);
        ViewGroup vp = (ViewGroup) FullscreenHelper.getActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        View old = vp.findViewById(getFullId());
        // An older copy with the same id is removed first, so at most one copy sits over the
        // content.
        if (old != null) {
            vp.removeView(old);
        }
        YYBaseVideoPlayer full;
        try {
            // Needs a public constructor taking Context and Boolean in the concrete class; without
            // it, opening fullscreen throws IllegalStateException.
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setId(getFullId());
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mLooping = mLooping;
        // The url list is shared, not copied, so urls added through either view show in both.
        full.mAddUrls = mAddUrls;
        full.mPlayTag = mPlayTag;
        full.mPlayPosition = mPlayPosition;
        // The copy starts in this view's state, so its start image matches.
        full.setStateAndUi(mCurrentState);
        vp.addView(full, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The manager's callbacks go to the copy from here on, and this view is kept to take
        // playback back.
        getYYVideoManager().setLastListener(this);
        getYYVideoManager().setListener(full);
        return full;
    }

    /** Called on the small player when its fullscreen copy goes: it takes the playback back. */
    public void onBackFullscreen() {
        ViewGroup vp = (ViewGroup) FullscreenHelper.getActivity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        View full = vp.findViewById(getFullId());
        if (full != null) {
            // The copy's state may have changed while it was listening, so it is taken over before
            // the copy is removed.
            setStateAndUi(((YYBaseVideoPlayer) full).mCurrentState);
            vp.removeView(full);
        }
        getYYVideoManager().setListener(this);
        getYYVideoManager().setLastListener(null);
    }

    /** Moves the back button below the status bar. */
    public void setBackButtonMarginTop() {
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, which
        // leaves the top margin at 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        MarginLayoutParams params = (MarginLayoutParams) mBackButton.getLayoutParams();
        params.topMargin = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        mBackButton.setLayoutParams(params);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change reaches the renderer bridge; with the single-clip manager the viewport
        // changes only once the clip is prepared.
        getRenderer2PlayerBridge().onSurfaceChange(w, h);
    }
}
