/*
 * Plays a list of clips back to back, each through its own MediaPlayer prepared asynchronously.
 * The play list is either all clips or one chosen clip. A clip starts on the timeline at the sum
 * of the durations of the clips before it: seekTo maps a timeline position to a clip and offset,
 * and each completion starts the next clip while global play is on. Filter settings are only
 * stored before a render request, since the renderer just clears. takeShot decodes the current
 * frame on a worker thread and filters it with beauty and the config. Clips must be added, then
 * finishAddVideo called, and the prepared callback awaited before seeking or starting.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import org.wysaid.nativePort.CGEImageHandler;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a list of clips one after another as one video: each clip has its own MediaPlayer, and
 * positions, duration and seeks are on the joined timeline (or on one clip in single mode).
 * Filter, beauty, green screen, rotation and transition are kept for the renderer, which draws
 * the frames; takeShot filters the current frame of the clip.
 */
public class VideoPlayerGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "VideoPlayerGLView";

    /**
     * Called at the end of every clip, before deciding whether to move on.
     */
    public interface OnPlayFinishCallback {
        void onPlayFinished();
    }

    public interface OnSurfaceRenderReadyCallback {
        void onRenderReady();
    }

    /**
     * playStart comes from start, and playComplete when the list ends or global play is off;
     * playFailed's result becomes the MediaPlayer error listener's return value.
     */
    public interface PlayCompletionCallback {
        void playStart(MediaPlayer player);

        void playComplete(MediaPlayer player);

        boolean playFailed(MediaPlayer player, int what, int extra);
    }

    /**
     * Fires only when every clip is prepared, and gets the player of the clip that finished
     * preparing last.
     */
    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface SeekCompleteCallback {
        void seekComplete(MediaPlayer player);
    }

    public interface TakeShotCallback {
        void takeShotOK(Bitmap bitmap);
    }

    /**
     * The player is null until finishAddVideo; prepared and duration stay false and 0 until that
     * player is prepared.
     */
    protected static class Clip {
        String url;
        int transition;
        String filterConfig;
        boolean useBeauty;
        int rotation;
        float volume;
        MediaPlayer player;
        int duration;
        boolean prepared;
    }

    protected final List<Clip> mClips = new ArrayList<>();
    /**
     * Points at mClips, or at a one-clip list in single mode.
     */
    protected List<Clip> mPlayList = mClips;
    /**
     * Index into mPlayList; current() clamps it to the last clip.
     */
    protected int mCurIndex;
    /**
     * Whether playback should carry on across clips; pause, the end of the list and release clear
     * it.
     */
    protected boolean mGlobalPlaying;
    private boolean mMute;
    /**
     * Master volume multiplied into each clip's own volume.
     */
    private float mVolume = 1.0f;
    private String mFilterConfig;
    private boolean mBeauty;
    private Bitmap mGreenBitmap;
    private int mGreenType = -1;
    private float mGreenSimilarity;
    private float mGreenSmoothing;
    private boolean mFitFullView;
    /**
     * When true, a seek that completes while global play is off pauses a player that is playing.
     */
    private boolean mPauseAfterDraw;
    private String mTransitionName;
    /**
     * Size worked out by recalcViewport, available through getViewWidth and getViewHeight.
     */
    private int mViewWidth;
    private int mViewHeight;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PlayPreparedCallback mPreparedCallback;
    private PlayCompletionCallback mCompletionCallback;
    private SeekCompleteCallback mSeekCompleteCallback;
    /**
     * Called after the main prepared callback, in the order they were added.
     */
    private final List<PlayPreparedCallback> mStickerPreparedCallbacks = new ArrayList<>();
    private OnSurfaceRenderReadyCallback mRenderReadyCallback;
    private OnPlayFinishCallback mPlayFinishCallback;

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void initVideoCallback(PlayPreparedCallback prepared, PlayCompletionCallback completion, SeekCompleteCallback seek) {
        mPreparedCallback = prepared;
        mCompletionCallback = completion;
        mSeekCompleteCallback = seek;
    }

    public void addStickerOnPreparedCallback(PlayPreparedCallback callback) {
        mStickerPreparedCallbacks.add(callback);
    }

    public void setOnSurfaceRenderReady(OnSurfaceRenderReadyCallback callback) {
        mRenderReadyCallback = callback;
    }

    public void setOnCurVideoPlayFinishCallback(OnPlayFinishCallback callback) {
        mPlayFinishCallback = callback;
    }

    /**
     * The clip gets no player until finishAddVideo.
     */
    public void addVideo(String url, int transition, String filterConfig, boolean useBeauty, int rotation, float volume) {
        Clip clip = new Clip();
        clip.url = url;
        clip.transition = transition;
        clip.filterConfig = filterConfig;
        clip.useBeauty = useBeauty;
        clip.rotation = rotation;
        clip.volume = volume;
        mClips.add(clip);
    }

    /** Opens a player for every clip added since the last release and prepares them all. */
    public void finishAddVideo() {
        for (final Clip clip : mClips) {
            // Clips that already have a player are skipped, so repeated calls open only the newly
            // added clips.
            if (clip.player != null) {
                continue;
            }
            final MediaPlayer player = new MediaPlayer();
            clip.player = player;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    clip.prepared = true;
                    clip.duration = mp.getDuration();
                    // Volume is applied here because applyVolume skips clips that are not prepared
                    // yet.
                    applyVolume(clip);
                    // A clip that fails to prepare never sets its flag, so in that case these
                    // callbacks never fire.
                    if (allPrepared()) {
                        recalcViewport();
                        if (mPreparedCallback != null) {
                            mPreparedCallback.playPrepared(mp);
                        }
                        for (PlayPreparedCallback callback : mStickerPreparedCallbacks) {
                            callback.playPrepared(mp);
                        }
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onClipCompleted(clip);
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (mSeekCompleteCallback != null) {
                        mSeekCompleteCallback.seekComplete(mp);
                    }
                    if (mPauseAfterDraw && !mGlobalPlaying && mp.isPlaying()) {
                        pause();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "play failed " + clip.url + " what:" + what + " extra:" + extra);
                    // Returning false makes MediaPlayer go on to call the completion listener, so
                    // a failed clip then goes through onClipCompleted.
                    return mCompletionCallback != null && mCompletionCallback.playFailed(mp, what, extra);
                }
            });
            try {
                player.setDataSource(clip.url);
                player.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "open " + clip.url, e);
                if (mCompletionCallback != null) {
                    // Reports a failed open as an unknown error; the callback's return value is
                    // not used here.
                    mCompletionCallback.playFailed(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    /**
     * True for an empty list.
     */
    private boolean allPrepared() {
        for (Clip clip : mClips) {
            if (!clip.prepared) {
                return false;
            }
        }
        return true;
    }

    /** Plays only the clip at url, with positions within it, or the whole list again. */
    public void setSingleMode(boolean single, String url) {
        // Pauses before the list changes; a url that matches no clip leaves the full list in
        // place.
        pause();
        mPlayList = mClips;
        if (single) {
            for (Clip clip : mClips) {
                if (clip.url.equals(url)) {
                    mPlayList = new ArrayList<>();
                    mPlayList.add(clip);
                    break;
                }
            }
        }
        mCurIndex = 0;
    }

    /**
     * A clip not in the play list, with index -1, is handled as the end of play.
     */
    private void onClipCompleted(Clip clip) {
        if (mPlayFinishCallback != null) {
            mPlayFinishCallback.onPlayFinished();
        }
        int index = mPlayList.indexOf(clip);
        if (mGlobalPlaying && index >= 0 && index + 1 < mPlayList.size()) {
            mCurIndex = index + 1;
            Clip next = mPlayList.get(mCurIndex);
            // The next clip always plays from its beginning.
            next.player.seekTo(0);
            next.player.start();
            return;
        }
        mGlobalPlaying = false;
        if (mCompletionCallback != null) {
            mCompletionCallback.playComplete(clip.player);
        }
    }

    private Clip current() {
        // Null only for an empty play list.
        return mPlayList.isEmpty() ? null : mPlayList.get(Math.min(mCurIndex, mPlayList.size() - 1));
    }

    /**
     * Sums the durations of the clips before the index, e.g. for 3000, 5000 and 2000 ms,
     * startOf(2) is 8000 and startOf(3) is 10000.
     */
    private int startOf(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += mPlayList.get(i).duration;
        }
        return start;
    }

    /** Moves to the clip holding the position on the timeline and seeks in it. */
    public void seekTo(int position) {
        if (mPlayList.isEmpty()) {
            return;
        }
        int index = 0;
        int start = 0;
        // Moves on while the position lies past the clip's end and never past the last clip, e.g.
        // 9000 with the durations above gives clip 2 with start 8000 and offset 1000.
        while (index < mPlayList.size() - 1 && position >= start + mPlayList.get(index).duration) {
            start += mPlayList.get(index).duration;
            index++;
        }
        Clip target = mPlayList.get(index);
        if (index != mCurIndex) {
            Clip old = current();
            // Playback moves to the target clip only when the old player was playing and global
            // play is on.
            if (old != null && old.prepared && old.player.isPlaying()) {
                old.player.pause();
                if (mGlobalPlaying) {
                    target.player.start();
                }
            }
            mCurIndex = index;
        }
        if (target.prepared) {
            // The offset is clamped to 0 to the clip's duration; an unprepared target becomes
            // current but is not sought.
            target.player.seekTo(Math.max(0, Math.min(position - start, target.duration)));
        }
        requestRender();
    }

    public void start(int position) {
        Clip clip = current();
        // The current clip must be prepared before anything starts.
        if (clip == null || !clip.prepared) {
            return;
        }
        seekTo(position);
        // seekTo may have moved to another clip, so the current one is read again.
        clip = current();
        mGlobalPlaying = true;
        clip.player.start();
        if (mCompletionCallback != null) {
            mCompletionCallback.playStart(clip.player);
        }
    }

    public void pause() {
        mGlobalPlaying = false;
        Clip clip = current();
        if (clip != null && clip.prepared && clip.player.isPlaying()) {
            clip.player.pause();
        }
    }

    public boolean isPlaying() {
        Clip clip = current();
        return clip != null && clip.prepared && clip.player.isPlaying();
    }

    public boolean isGloablPlaying() {
        return mGlobalPlaying;
    }

    public int getCurrentProgress() {
        Clip clip = current();
        if (clip == null || !clip.prepared) {
            return 0;
        }
        // Start of the current clip plus its player position, e.g. 8000 + 1000 = 9000 ms.
        return startOf(mPlayList.indexOf(clip)) + clip.player.getCurrentPosition();
    }

    public int getCurrentPosition() {
        return getCurrentProgress();
    }

    public int getDuration() {
        // The total of all durations in the play list; clips not yet prepared add 0.
        return startOf(mPlayList.size());
    }

    private void applyVolume(Clip clip) {
        if (clip.prepared) {
            // E.g. a clip volume of 0.5 and a master of 0.8 give 0.4 on both channels; mute gives
            // 0.
            float volume = mMute ? 0 : clip.volume * mVolume;
            clip.player.setVolume(volume, volume);
        }
    }

    public void setVolume(float volume) {
        mVolume = volume;
        // Goes over mClips, not mPlayList, so clips outside single mode are updated too.
        for (Clip clip : mClips) {
            applyVolume(clip);
        }
    }

    public void setMuteAble(boolean mute) {
        mMute = mute;
        setVolume(mVolume);
    }

    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
        requestRender();
    }

    public void setFilterBeauty() {
        mBeauty = true;
        requestRender();
    }

    public void removeFilterBeauty() {
        mBeauty = false;
        requestRender();
    }

    public void setFilterGreen(Bitmap bitmap) {
        mGreenBitmap = bitmap;
        requestRender();
    }

    public void setGreenType(int type) {
        mGreenType = type;
        requestRender();
    }

    public void setColorToReplaceParams(float similarity, float smoothing) {
        mGreenSimilarity = similarity;
        mGreenSmoothing = smoothing;
        requestRender();
    }

    public void setVideoTransitionType(String name, int type) {
        // The name is stored for the view, while the type goes only onto the current clip.
        mTransitionName = name;
        Clip clip = current();
        if (clip != null) {
            clip.transition = type;
        }
    }

    public void rotate(int rotation) {
        Clip clip = current();
        if (clip != null) {
            clip.rotation = rotation;
        }
        recalcViewport();
    }

    public void setIsPauseAfterDraw(boolean pauseAfterDraw) {
        mPauseAfterDraw = pauseAfterDraw;
    }

    public void setFitFullView(boolean fitFullView) {
        mFitFullView = fitFullView;
        recalcViewport();
    }

    /** Fits the current clip (turned by its rotation) into the view, or fills it. */
    public void recalcViewport() {
        Clip clip = current();
        // Until a prepared clip and a laid-out view exist, the viewport is the whole view.
        if (clip == null || !clip.prepared || getWidth() == 0 || getHeight() == 0) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
            return;
        }
        int w = clip.player.getVideoWidth(), h = clip.player.getVideoHeight();
        // A rotation of 90 or 270 swaps the sides, e.g. 1920x1080 becomes 1080x1920.
        if (clip.rotation % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        if (mFitFullView || w <= 0 || h <= 0) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
            return;
        }
        // The smaller ratio keeps the whole frame inside, e.g. a 1080x1920 view and a 1920x1080
        // video give 0.5625, so 1080x608 after rounding.
        float scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
        mViewWidth = Math.round(w * scale);
        mViewHeight = Math.round(h * scale);
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalcViewport();
    }

    /** Hands the current frame, filtered as shown, to the callback on the main thread. */
    public void takeShot(final TakeShotCallback callback) {
        final Clip clip = current();
        // The position is read in ms on the calling thread, before the worker starts.
        final int position = clip == null || !clip.prepared ? 0 : clip.player.getCurrentPosition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                if (clip != null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(clip.url);
                        // Milliseconds become microseconds in long arithmetic, since int would
                        // overflow past about 2147483 ms; OPTION_CLOSEST asks for the frame
                        // nearest that time.
                        frame = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "takeShot " + clip.url, e);
                    } finally {
                        try {
                            // A new retriever is used for each shot and is always released.
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Only beauty and the filter config are applied to the shot.
                if (frame != null) {
                    CGEImageHandler handler = new CGEImageHandler();
                    handler.initWidthBitmap(frame);
                    if (mBeauty) {
                        handler.setFilterBeauty(frame.getWidth(), frame.getHeight());
                    }
                    handler.setFilterWithConfig(mFilterConfig);
                    handler.processingFilters();
                    frame = handler.getResultBitmap();
                    handler.release();
                }
                final Bitmap result = frame;
                // The callback runs on the main thread, with null when no frame could be read.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.takeShotOK(result);
                    }
                });
            }
        }).start();
    }

    public void onSurfaceInit() {
        onResume();
    }

    public void onSurfaceDeinit() {
        // Playback is paused before the GL thread.
        pause();
        onPause();
    }

    /**
     * Releases every player and empties the list, so clips must be added and prepared again; the
     * callbacks stay set.
     */
    public void release() {
        mGlobalPlaying = false;
        for (Clip clip : mClips) {
            if (clip.player != null) {
                clip.player.release();
            }
        }
        mClips.clear();
        mPlayList = mClips;
        mCurIndex = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        // The render-ready callback is moved from the GL thread to the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderReadyCallback != null) {
                    mRenderReadyCallback.onRenderReady();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
