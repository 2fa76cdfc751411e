/*
 * Queues up to six video URLs, each with its own render parameters, then starts playback of the
 * first one. Callers add videos with addVideo and call finishAddVideo last; that method hands the
 * first queued URL to setUp. Video management, the renderer bridge, returning from full screen and
 * release all go to the YYMultiVideoManager found by getKey. Because getKey returns the TAG
 * constant, every instance uses the same manager.
 */
package com.solmedex.media.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solmedex.common.constant.PlaybackState;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.media.R;
import com.solmedex.media.model.VideoEventListener;
import com.solmedex.media.video.base.YYVideoViewBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准播放器，支持同界面添加多个视频.
 */

public class StandardYYMultiVideoPlayer extends StandardYYVideoPlayer {
    private static final String TAG = "StandardYYMultiVideoPlayer";

    /**
     * addVideo fills this list alongside mAddUrls, so entry i here pairs with the i-th URL added
     * through that method.
     */
    List<AddVideoParams> addVideoParams = new ArrayList<>();

    int oldShowType; // 记录之前的显示模式

    public StandardYYMultiVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardYYMultiVideoPlayer(Context context) {
        super(context);
    }

    public StandardYYMultiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        oldShowType = PlaybackState.getCount();
        PlaybackState.markReady();
        PlaybackState.markDone();
        PlaybackState.setCount(3); // 显示模式设置成3路
        PlaybackState.setIndex(1);

    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    /**
     * 添加一个视频，最多 6 个
     *
     * @param url           视频地址
     * @param renderparam 渲染参数，为空时使用默认值。
     */
    public void addVideo(String url, VideoEventListener renderparam) {
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("addVideo url null.");
            return;
        }
        // The cap counts mAddUrls, so URLs placed there by other code also count toward the six. A
        // rejected URL is logged and not queued.
        if (mAddUrls.size() >= 6) {
            LogUtil.e("addVideo at most 6.");
            return;
        }
        AddVideoParams videoParams = new AddVideoParams();
        videoParams.url = url;
        // Every queued entry carries either the caller's listener or one from createDefault().
        videoParams.renderParam = renderparam == null ? VideoEventListener.createDefault() : renderparam;
        addVideoParams.add(videoParams);
        mAddUrls.add(url);
    }

    @Override
    protected VideoEventListener getRenderparam(int position) {

        // An out-of-range position, such as 3 when only two videos were added, gets a fresh
        // default instead of an exception.
        if (position >= 0 && position < addVideoParams.size()) {
            return addVideoParams.get(position).renderParam;
        }
        return VideoEventListener.createDefault();
    }

    public void removeVideo(String url) {

    }

    /**
     * 视频地址追加完成，最后调完此方法，显示第一个视频
     *
     * @param title 视频标题
     */
    public void finishAddVideo(String title) {
        if (mAddUrls.isEmpty()) {
            LogUtil.e("finishAddVideo video list is empty.");
            return;
        }
        // Only the first URL is set up here, with false as the second argument. The other URLs
        // stay in mAddUrls.
        setUp(mAddUrls.get(0), false, title);

    }

    // 返回child 里面定制的YYVideo 实例

    @Override
    public YYVideoViewBridge getYYVideoManager() {
        // The manager is looked up twice by the same key. The first lookup only hands it the
        // application context, not this view's context.
        YYMultiVideoManager.getYYMultiVideoManager(getKey()).initContext(getContext().getApplicationContext());
        return YYMultiVideoManager.getYYMultiVideoManager(getKey());
    }

    @Override
    public Renderer2PlayerBridge getRenderer2PlayerBridge() {
        return YYMultiVideoManager.getYYMultiVideoManager(getKey());
    }

    @Override
    protected boolean backFromFull(Context context) {
        return YYMultiVideoManager.backFromWindowFull(context, getKey());
    }

    @Override
    protected void releaseVideos() {
        YYMultiVideoManager.releaseAllVideos(getKey());
    }

    @Override
    protected int getFullId() {
        return YYMultiVideoManager.FULLSCREEN_ID;
    }

    @Override
    protected int getSmallId() {
        return YYMultiVideoManager.SMALL_ID;
    }

    class AddVideoParams {
        String url;
        VideoEventListener renderParam;

    }

    /**
     * Each call resets mPlayPosition to 0. An empty mPlayTag only logs an error. The returned key
     * is always TAG.
     */
    public String getKey() {
        mPlayPosition=0;
        if (mPlayPosition == -22) {
            LogUtil.e(getClass().getSimpleName() + " used getKey() ******* PlayPosition never set. ********");
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            LogUtil.e(getClass().getSimpleName() + " used getKey() ******* PlayTag never set. ********");
        }
        return TAG;
    }
}
