/*
 * Plays a list of clips back to back as one timeline, with a transition drawn from each clip into
 * the next; managers are kept in a static map, one per string key. Each prepare call adds one
 * VideoModel2, and onPrepared waits until every model's player is ready. Only then does it start
 * the current clip, compute each clip's start on the shared timeline, size the viewports and
 * notify the listener on the main thread. While rendering, textureProcess stops every clip but the
 * current one, and tranIfNecessary blends in the next clip's output while a transition runs.
 * onCompletion moves curPlayIndex forward, or wraps to 0 on the last clip; the player callbacks
 * and the render path all read that shared index.
 */
package com.solmedex.media.video;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.constant.PlaybackState;
import com.solmedex.media.R;
import com.solmedex.media.model.VideoEventListener;
import com.solmedex.media.model.VideoModel2;
import com.solmedex.media.player.VideoPlayerWrapper;
import com.solmedex.media.fullscreen.FullscreenHelper;
import com.solmedex.media.render.processor.TextureProcessor;
import com.solmedex.media.video.base.YYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class YYMultiVideoManager extends YYVideoBaseManager {
    public static String TAG = "YYMultiVideoManager";
    public static final int SMALL_ID = R.id.multi_small_id;
    /**
     * backFromWindowFull and isFullState look for a view with this id under the activity content
     * view to tell whether full screen is showing.
     */
    public static final int FULLSCREEN_ID = R.id.multi_full_id;

    /**
     * Filled lazily by getYYMultiVideoManager, which creates a manager the first time a key is
     * seen.
     */
    private static Map<String, YYMultiVideoManager> sMap = new HashMap<>();
    /**
     * List order is playback order, because prepare appends one model per call.
     */
    protected List<VideoModel2> mVideoModels = new ArrayList<>();
    /**
     * Combined timeline length, recomputed by calcDuration once every clip is prepared.
     */
    protected long mDuration;
    /**
     * Index of the clip now playing: onCompletion writes it, and start, getPlayer,
     * getCurrentPosition and textureProcess read it.
     */
    volatile int curPlayIndex = 0;
    /**
     * Holds the last position returned by getCurrentPosition, already shifted by the clip's
     * position offset.
     */
    long curPosOnlyForGetpos = 0;
    /**
     * How many milliseconds before a style0 clip ends that getCurrentPosition starts the next
     * clip.
     */
    private static final int START_NEXT_PROMPT_TIME = 1000;

    private Object startNextObject = new Object();
    /**
     * Written under calcViewportObj in onPrepared and read by calcPlayerViewport, so viewports are
     * only sized once every clip is ready.
     */
    private boolean mHasAllPrepared = false;
    private Object onPreparedObj = new Object();
    /**
     * Becomes true only after every model accepts the viewport; while false, each later call tries
     * again.
     */
    private boolean mHasCalcPlayerViewport = false;
    private Object calcViewportObj = new Object();
    private Object onCompletionObj = new Object();
    /**
     * textureProcess copies curPlayIndex here, so tranIfNecessary works on the same model even if
     * a completion moves curPlayIndex during a frame.
     */
    int textureProcessModelIndex = 0;
    private Object textureProcesObj = new Object();
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Index of the model whose transition ran most recently, or -1 when none is pending.
     */
    int transIndex = -1;

    public static synchronized Map<String, YYMultiVideoManager> instance() {
        return sMap;
    }

    public YYMultiVideoManager() {
        init();
    }

    @Override
    protected void showDisplay(Message msg) {

    }

    @Override
    public void start() {
        // Points the inherited playerManager at the current clip, so base-class calls that use
        // playerManager act on it too.
        playerManager = mVideoModels.get(curPlayIndex).getPlayerWrapper();
        if (playerManager != null && !playerManager.isPlaying()) {
            playerManager.start();
        }
    }

    @Override
    public VideoPlayerWrapper getPlayer() {
        return mVideoModels.get(curPlayIndex).getPlayerWrapper();
    }

    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed,
                        boolean cacheWithPlay, File cachePath, VideoEventListener listener) {
        super.prepare(url, mapHeadData, loop, speed, cacheWithPlay, cachePath, listener);
        // Appends the mVideoModel left by super.prepare, so the order of prepare calls sets the
        // playback order.
        mVideoModels.add(mVideoModel);
    }

    @Override
    public void finishPrepared() {
        // Sends a what = 0 message for each model, and restarts the timeout buffer once per model
        // when needTimeOutOther is set.
        for (VideoModel2 model : mVideoModels) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = model;
            sendMessage(msg);

            if (needTimeOutOther) {
                //开启倒计时缓冲
                startTimeOutBuffer();
            }
        }
    }

    //###################### Static ##############################
    public static boolean backFromWindowFull(Context context, String key) {
        // Returns true only when a full-screen view was found and closed, after telling the keyed
        // manager's last listener.
        boolean backFrom = false;
        ViewGroup vp = (ViewGroup) (FullscreenHelper.getActivity(context)).findViewById(Window.ID_ANDROID_CONTENT);
        View oldF = vp.findViewById(FULLSCREEN_ID);
        if (oldF != null) {
            backFrom = true;
            FullscreenHelper.exitFullscreen(context);
            if (getYYMultiVideoManager(key).lastListener() != null) {
                getYYMultiVideoManager(key).lastListener().onBackFullscreen();
            }
        }
        return backFrom;
    }

    /**
     * 释放所有视频
     */
    public static void releaseAllVideos(String key) {
        // Acts on the manager for key, not on this instance, and sends onCompletion to the
        // listener before the players are released.
        if (getYYMultiVideoManager(key).listener() != null) {
            getYYMultiVideoManager(key).listener().onCompletion();
        }
        getYYMultiVideoManager(key).releaseMediaPlayer();
    }

    /**
     * 暂停播放
     */
    public void onPause(String key) {
        // Like the resume methods below, this only forwards the event to the listener of the
        // manager for key; it does not pause any player itself.
        if (getYYMultiVideoManager(key).listener() != null) {
            getYYMultiVideoManager(key).listener().onVideoPause();
        }
    }

    /**
     * 恢复暂停状态
     */
    public void onResume(String key) {
        if (getYYMultiVideoManager(key).listener() != null) {
            getYYMultiVideoManager(key).listener().onVideoResume();
        }
    }

    public void onResume(String key, boolean seek) {
        if (getYYMultiVideoManager(key).listener() != null) {
            getYYMultiVideoManager(key).listener().onVideoResume(seek);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 until start has set playerManager.
        if (playerManager != null) {
            curPosOnlyForGetpos = playerManager.getCurrentPosition();
            // For a style0 transition, the next clip starts early. Example: at 4500 ms into a 5000
            // ms clip, 4500 + 1000 >= 5000, so startNext runs.
            if (mVideoModels.get(curPlayIndex).getTransitionStyle() == EVideoTransitions.style0.ordinal()
                    && curPosOnlyForGetpos + START_NEXT_PROMPT_TIME >= playerManager.getMediaPlayer().getDuration()) {
                //预启动下一个视频
                startNext(curPlayIndex);
            }
            // Shifts the clip-local position onto the combined timeline using the model's position
            // offset.
            curPosOnlyForGetpos += mVideoModels.get(curPlayIndex).getPositionOffset();
            Log.i("CurPos", "curPosOnlyForGetpos:" + curPosOnlyForGetpos);
            return curPosOnlyForGetpos;
        }

        return 0;
    }

    private VideoModel2 startNext(int index) {
        synchronized (startNextObject) {
            // Returns null for the last clip. Otherwise it starts the next player only if it is
            // not already playing, so repeated calls on every frame do not restart it.
            if (index < mVideoModels.size() - 1) {
                if (!mVideoModels.get(index + 1).getPlayerWrapper().isPlaying()) {
                    mVideoModels.get(index + 1).getPlayerWrapper().start();
                }
                return mVideoModels.get(index + 1);
            }

            return null;
        }
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    private void calcDuration() {
        // Each clip's start offset is subtracted before it is placed, so clips overlap by that
        // amount. Example: clip lengths 5000 and 4000 ms, offsets 0 and 1000, give starts at 0 and
        // 4000 and a total of 8000 ms.
        mDuration = 0;
        for (VideoModel2 model : mVideoModels) {
            mDuration -= model.getStartOffset();
            model.setStartPosition(mDuration);
            mDuration += model.getPlayerWrapper().getMediaPlayer().getDuration();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        synchronized (onPreparedObj) {
            // Each prepared player is held paused, so nothing plays until every clip is ready.
            if (mp.isPlaying()) {
                mp.pause();
            }
            boolean allPrepared = true;
            // Marks the model that owns mp as prepared, and clears allPrepared if any other model
            // is still unprepared.
            for (int i = 0; i < mVideoModels.size(); i++) {
                if (mVideoModels.get(i).getPlayerWrapper().getMediaPlayer() == mp) {
                    mVideoModels.get(i).setPrepared(true);
                } else if (!mVideoModels.get(i).isPrepared()) {
                    allPrepared = false;
                }
            }
            Log.e("VideoStart", "--->onPrepared allPrepared:" + allPrepared + "       mp:" + mp);

            synchronized (calcViewportObj) {
                mHasAllPrepared = allPrepared;
            }
            if (mHasAllPrepared) {
                // After the last clip is ready: start the current clip, lay out the timeline, size
                // the viewports, then on the main thread cancel the buffer timeout and report
                // onPrepared.
                start();
                calcDuration();

                calcPlayerViewport();

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelTimeOutBuffer();
                        if (listener() != null) {
                            listener().onPrepared();
                        }
                    }
                });
            }
        }
    }

    private void calcPlayerViewport() {
        synchronized (calcViewportObj) {
            // Sizing waits for a non-zero surface size and for all clips to be prepared, so
            // onSurfaceChange and onPrepared each retry it. If any model's updateViewport returns
            // false, the flag is reset and the next call tries all models again.
            if (mHasCalcPlayerViewport == false) {
                boolean updated = true;
                Log.i("VideoRotation", "calcPlayerViewport mHasAllPrepared:" + mHasAllPrepared
                        + " size:" + mVideoModels.size() + " mSurfaceWidth:" + mSurfaceWidth + " mSurfaceHeight:" + mSurfaceHeight);
                if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                    if (mHasAllPrepared) {
                        mHasCalcPlayerViewport = true;
                        for (VideoModel2 model : mVideoModels) {
                            if (model.updateViewport(mSurfaceWidth, mSurfaceHeight) == false) {
                                updated = false;
                                break;
                            }
                        }
                        if (!updated) {
                            mHasCalcPlayerViewport = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceChange(int width, int height) {
        // Stores the new surface size, then retries viewport sizing with it.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        calcPlayerViewport();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Reads the size from the player itself rather than from the callback arguments.
        currentVideoWidth = mp.getVideoWidth();
        currentVideoHeight = mp.getVideoHeight();
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        // Finds which model finished. If no model owns player, curPlayIndex keeps its old value.
        for (int i = 0; i < mVideoModels.size(); i++) {
            if (mVideoModels.get(i).getPlayerWrapper().getMediaPlayer() == player) {
                curPlayIndex = i;
                break;
            }
        }
        // When the last clip ends, the index wraps to 0 and playerManager is reset, but nothing
        // restarts; the listener only gets onAutoCompletion.
        if (curPlayIndex == mVideoModels.size() - 1) {
            curPlayIndex = 0;
            playerManager = mVideoModels.get(curPlayIndex).getPlayerWrapper();
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelTimeOutBuffer();
                    if (listener() != null) {
                        listener().onAutoCompletion();
                    }
                }
            });
        } else if (curPlayIndex + 1 < mVideoModels.size()) {
            curPlayIndex++;
            Log.i("TransPercent", "onCompletion curPlayIndex:" + curPlayIndex);
            mVideoModels.get(curPlayIndex).setStartPosition(mVideoModels.get(curPlayIndex).getStartPosition());
            // start plays the clip curPlayIndex now points to.
            start();
        }

    }

    @Override
    public void onCreateTextureProcessor(TextureProcessor play, TextureProcessor trans) {
        // Processors alternate by position: models 0, 2, 4 get play and models 1, 3 get trans.
        TextureProcessor texPro = play;//第一个必须是播放器
        for (VideoModel2 model : mVideoModels) {
            model.setTextureProcessor(texPro);
            if (texPro == play) {
                texPro = trans;//第二个是转场处理者
            } else {
                texPro = play;
            }
        }
    }

    @Override
    public TextureProcessor textureProcess() {
        synchronized (textureProcesObj) {
            // The index copied here is the one tranIfNecessary reads later in the same call.
            textureProcessModelIndex = curPlayIndex;
            Log.i("TransPercent", "------------------textureProcess curPlayIndex:" + curPlayIndex
                    + "  models:" + mVideoModels.size());
            VideoModel2 model = mVideoModels.get(textureProcessModelIndex);
            //停止其他视频
            for (int i = 0; i < mVideoModels.size(); i++) {
                if (i != textureProcessModelIndex) {
                    mVideoModels.get(i).stop();
                }
            }
            model.renderTexture();

            return tranIfNecessary(model.renderTexture());
        }
    }

    @Override
    public TextureProcessor tranIfNecessary(TextureProcessor playerProcessor) {
        VideoModel2 model = mVideoModels.get(textureProcessModelIndex);
        float transPercent = model.getTransPercent();
        // A non-negative transPercent means a transition is running. The next clip is started and
        // rendered, and its output is blended in with the current clip's transition style.
        if (transPercent >= 0) {
            //处理转场
            Log.i("TransPercent", "transPercent() transPercent:" + transPercent + " curPlayIndex:" + textureProcessModelIndex);
            transIndex = textureProcessModelIndex;
            VideoModel2 nextModel = startNext(transIndex);  //转场，需要启动下一个视频
            if (nextModel != null) {
                nextModel.renderTexture();
                playerProcessor.trans(model.getTransitionStyle(), transPercent, nextModel.getTextureOutput());
            }
        } else {
            //没有转场了
            Log.e("TransPercent", "tranIfNecessary  transIndex:" + transIndex + " curPlayIndex:" + textureProcessModelIndex);
            // When the transition has ended but the index has not moved yet, the next clip's
            // processor is returned, so the frame already shows the next clip. Once the index
            // moves on, transIndex goes back to -1.
            if (transIndex != -1) {
                if (transIndex == textureProcessModelIndex) {
                    if (textureProcessModelIndex < mVideoModels.size() - 1) {
                        //返回下一个视频的processor
                        return mVideoModels.get(textureProcessModelIndex + 1).getTextureProcessor();
                    }
                } else {
                    transIndex = -1;
                }
            }
        }
        return playerProcessor;
    }

    @Override
    public int getVideoWidth() {
        // PlaybackState index 1 gives 800 wide and index 2 gives 400 wide; any other index uses
        // the base size. getVideoHeight pairs them with 450 and 300.
        if (PlaybackState.getIndex() == 1) {
            return 800;
        } else if (PlaybackState.getIndex() == 2) {
            return 400;
        } else {
            return super.getVideoWidth();
        }
    }

    @Override
    public int getVideoHeight() {
        if (PlaybackState.getIndex() == 1) {
            return 450;
        } else if (PlaybackState.getIndex() == 2) {
            return 300;
        } else {
            return super.getVideoHeight();
        }
    }

    @Override
    public List<VideoModel2> getVideoModels() {
        return mVideoModels;
    }

    //###################### instance action ##############################

    public static synchronized YYMultiVideoManager getYYMultiVideoManager(String key) {
        // An empty or null key throws instead of creating a manager.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("key not be empty");
        }
        YYMultiVideoManager manager = sMap.get(key);
        if (manager == null) {
            manager = new YYMultiVideoManager();
            sMap.put(key, manager);
        }
        return manager;
    }

    /**
     * Each of these loops passes an entry's own key back to it, so every keyed manager's listener
     * gets the event.
     */
    public static void onPauseAll() {
        if (sMap.size() > 0) {
            for (Map.Entry<String, YYMultiVideoManager> entry : sMap.entrySet()) {
                YYMultiVideoManager videoManager = entry.getValue();
                videoManager.onPause(entry.getKey());
            }
        }
    }

    public static void onResumeAll() {
        if (sMap.size() > 0) {
            for (Map.Entry<String, YYMultiVideoManager> entry : sMap.entrySet()) {
                YYMultiVideoManager gsyVideoManager = entry.getValue();
                gsyVideoManager.onResume(entry.getKey());
            }
        }
    }

    public static void onResumeAll(boolean seek) {
        if (sMap.size() > 0) {
            for (Map.Entry<String, YYMultiVideoManager> entry : sMap.entrySet()) {
                YYMultiVideoManager gsyVideoManager = entry.getValue();
                gsyVideoManager.onResume(entry.getKey(), seek);
            }
        }
    }

    /**
     * Releases every keyed manager's players and notifies their listeners, then empties the map.
     */
    public static void clearAllVideo() {
        if (sMap.size() > 0) {
            for (Map.Entry<String, YYMultiVideoManager> entry : sMap.entrySet()) {
                releaseAllVideos(entry.getKey());
            }
        }
        sMap.clear();
    }

    public static void removeManager(String key) {
        // Drops the manager from the map without releasing its players.
        sMap.remove(key);
    }

    public static boolean isFullState(Activity activity) {
        final ViewGroup vp = (ViewGroup) (FullscreenHelper.getActivity(activity)).findViewById(Window.ID_ANDROID_CONTENT);
        // A view found with FULLSCREEN_ID is cast to YYVideoPlayer, so a view of any other type
        // there throws ClassCastException.
        final View full = vp.findViewById(FULLSCREEN_ID);
        YYVideoPlayer fullPlayer = null;
        if (full != null) {
            fullPlayer = (YYVideoPlayer) full;
        }
        return fullPlayer != null;
    }

}
