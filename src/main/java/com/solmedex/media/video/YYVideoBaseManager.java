/*
 * Holds the current clip model and its player wrapper, turns player callbacks into calls on the
 * listening view, and runs view updates on the main thread. A view calls prepare once per clip and
 * then finishPrepared, which queues message 0 so the newest model's player is prepared on the main
 * looper. When that player reports prepared it is started at once and the view is told. Views swap
 * the listener and the last listener to move playback to and from a fullscreen copy, and the
 * buffer timeout reports error -192 unless an error or release cancels it first.
 */
package com.solmedex.media.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmedex.media.model.VideoEventListener;
import com.solmedex.media.model.VideoModel;
import com.solmedex.media.model.VideoModel2;
import com.solmedex.media.player.VideoPlayerWrapper;
import com.solmedex.media.video.base.YYBaseVideoPlayer;
import com.solmedex.media.video.base.YYVideoViewBridge;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Base of the video managers: opens a player per prepared clip (message 0 prepares a model's
 * player, message 1 is handed to showDisplay), starts the current one and tells the listening
 * player view of prepare, completion, errors and buffering timeouts.
 */
public abstract class YYVideoBaseManager implements YYVideoViewBridge, Renderer2PlayerBridge {
    /**
     * In milliseconds: the timeout fires 8 seconds after startTimeOutBuffer unless
     * cancelTimeOutBuffer runs first.
     */
    private static final int BUFFER_TIME_OUT = 8000;

    protected Context context;
    protected Handler mainThreadHandler;
    protected Handler mMediaHandler;
    protected VideoPlayerWrapper playerManager;
    protected VideoModel2 mVideoModel;
    protected boolean needTimeOutOther;
    protected int currentVideoWidth;
    protected int currentVideoHeight;
    private Map<String, String> mMapHeadData;
    private boolean mLoop;
    private YYBaseVideoPlayer mListener;
    private YYBaseVideoPlayer mLastListener;

    /**
     * The listener is looked up when the runnable fires, so the timeout goes to whichever view is
     * listening at that moment.
     */
    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener() != null) {
                listener().onError(-192, -192);
            }
        }
    };

    /**
     * Must run before any prepare or message, since both handlers are made here; both use the main
     * looper, so preparing a player also happens on the main thread.
     */
    protected void init() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
        mMediaHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    VideoModel2 model = (VideoModel2) msg.obj;
                    // Head data and loop are the ones stored by the latest prepare call. A failed
                    // prepare is reported like a player error, with what -1 and extra 0, and
                    // reaches the view through the main thread.
                    try {
                        model.getPlayerWrapper().prepare(context, model.getUrl(), mMapHeadData, mLoop);
                    } catch (IOException | RuntimeException e) {
                        onError(model.getPlayerWrapper(), -1, 0);
                    }
                } else if (msg.what == 1) {
                    showDisplay(msg);
                }
            }
        };
    }

    public void initContext(Context context) {
        this.context = context;
    }

    protected abstract void showDisplay(Message msg);

    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed,
                        boolean cacheWithPlay, File cachePath, VideoEventListener listener) {
        mMapHeadData = mapHeadData;
        mLoop = loop;
        // Each call wraps a new player with this manager as its callback and passes the previous
        // model to the new one's constructor; playerManager then points at the newest player.
        mVideoModel = new VideoModel2(url, new VideoPlayerWrapper(this), listener, mVideoModel);
        playerManager = mVideoModel.getPlayerWrapper();
    }

    @Override
    public void finishPrepared() {
        // Queues message 0 with the current, last prepared model, so only that model's player is
        // prepared here.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = mVideoModel;
        sendMessage(msg);
    }

    protected void sendMessage(Message msg) {
        mMediaHandler.sendMessage(msg);
    }

    protected void startTimeOutBuffer() {
        mainThreadHandler.postDelayed(mTimeOutRunnable, BUFFER_TIME_OUT);
    }

    protected void cancelTimeOutBuffer() {
        mainThreadHandler.removeCallbacks(mTimeOutRunnable);
    }

    public VideoPlayerWrapper getPlayer() {
        return playerManager;
    }

    @Override
    public void start() {
        if (playerManager != null) {
            playerManager.start();
        }
    }

    @Override
    public void pause() {
        if (playerManager != null && playerManager.isPlaying()) {
            playerManager.pause();
        }
    }

    public long getCurrentPosition() {
        return playerManager == null ? 0 : playerManager.getCurrentPosition();
    }

    public long getDuration() {
        return playerManager == null ? 0 : playerManager.getDuration();
    }

    public int getVideoWidth() {
        return currentVideoWidth;
    }

    public int getVideoHeight() {
        return currentVideoHeight;
    }

    public void onPrepared(IMediaPlayer mp) {
        // Callbacks from a player that is not the current model's, such as one already replaced by
        // a newer prepare, are dropped.
        if (mVideoModel == null || mp != mVideoModel.getPlayerWrapper()) {
            return;
        }
        mVideoModel.setPrepared(true);
        // Playback starts before the view hears of it; the view is told later through a post to
        // the main thread.
        start();
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onPrepared();
                }
            }
        });
    }

    public void onCompletion(IMediaPlayer mp) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onAutoCompletion();
                }
            }
        });
    }

    /**
     * The size is only stored for the getters; no view is told of it here.
     */
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        currentVideoWidth = width;
        currentVideoHeight = height;
    }

    public void onError(IMediaPlayer mp, final int what, final int extra) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error ends any pending buffer timeout, so the view does not also get error
                // -192 afterwards.
                cancelTimeOutBuffer();
                if (listener() != null) {
                    listener().onError(what, extra);
                }
            }
        });
    }

    @Override
    public void releaseMediaPlayer() {
        // Drops a queued prepare so a released player is not prepared afterwards. The current
        // model and player are then forgotten, so start and pause do nothing and the position and
        // duration getters return 0 until the next prepare.
        mMediaHandler.removeMessages(0);
        cancelTimeOutBuffer();
        for (VideoModel model : getVideoModels()) {
            model.getPlayerWrapper().release();
        }
        getVideoModels().clear();
        mVideoModel = null;
        playerManager = null;
    }

    @Override
    public YYBaseVideoPlayer listener() {
        return mListener;
    }

    @Override
    public void setListener(YYBaseVideoPlayer listener) {
        mListener = listener;
    }

    @Override
    public YYBaseVideoPlayer lastListener() {
        // The view that handed its playback to a fullscreen copy; set when the copy opens and
        // cleared when the small player takes playback back.
        return mLastListener;
    }

    @Override
    public void setLastListener(YYBaseVideoPlayer lastListener) {
        mLastListener = lastListener;
    }
}
