/*
 * Plays an ordered list of images as an animated album on a GL surface. A millisecond clock is
 * advanced at a fixed rate by a main-thread handler, and each frame is drawn on the GL thread.
 * Each image param gets a start offset from recalculateDuration, and the view tracks the current
 * and next param. When the current param can no longer show at the clock position, playback moves
 * to the next one. The theme supplies per-index transform, transition and filter settings,
 * stickers and background sounds; GL work is posted with queueEvent, and textures load only once
 * the surface size is known.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.filter.StickerManager;
import com.jallefen.utils.ImageUtil;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.nativePort.CGEAlbumRenderer;

public class AlbumGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Used with integer division, so 1000 / 30 gives 33: the loop reposts every 33 ms and advances
     * the clock by 33 ms, about 30.3 ticks per second.
     */
    private static final int frameRatioPerSecond = 30; //帧率

    /**
     * onPrepared is guarded by notifiedPrepared; onProgress receives the clock in ms after each
     * param update; onFinished is called from the progress loop once the clock reaches the total
     * duration.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onProgress(int progressMs);

        void onFinished();
    }

    /**
     * When set, getDuration and getProgress report this source's values, while drawing still
     * follows the internal progressMs and durationMs.
     */
    public interface ProgressSource {
        int getProgress2();

        int getDuration2();
    }

    /**
     * Draws the current image and performs the final render to the screen; during a transition it
     * blends in the framebuffer produced by nextRenderer.
     */
    private CGEAlbumRenderer renderer;
    /**
     * Processes the upcoming image only during transitions; it is created in initRenderers, and
     * only after renderer's init succeeds.
     */
    private CGEAlbumRenderer nextRenderer;

    private AlbumTheme theme;
    private boolean blurEnabled = true;
    private Handler mHandler = new Handler(); // 播放进度调度

    private boolean audioCourseMode = false;
    /**
     * 音频课程模式，影响图片尺寸的计算
     *
     * @param isAudioCourseMode 是否为音频课程模式
     */
    public void setIsAudioCourseMode(boolean isAudioCourseMode) {
        this.audioCourseMode = isAudioCourseMode;
    }

    private BgSoundManager bgSoundManager = new BgSoundManager();

    /**
     * Holds the theme's background sounds. setBgSounds prepares each item from assets with the
     * view's context. releaseBgSounds frees the items and drops the list, so later pause or update
     * calls do nothing until a new list is set.
     */
    class BgSoundManager {
        List<AlbumTheme.BgSoundModel> bgSounds;

        void setBgSounds(List<AlbumTheme.BgSoundModel> bgSounds) {
            this.bgSounds = bgSounds;
            if (bgSounds != null) {
                for (AlbumTheme.BgSoundModel item : bgSounds) {
                    item.initAssetSound(getContext());
                }
            }
        }

        void releaseBgSounds() {
            if (bgSounds != null) {
                for (AlbumTheme.BgSoundModel item : bgSounds) {
                    item.release();
                }
                bgSounds = null;
            }
        }

        void pauseBgSounds() {
            if (bgSounds != null) {
                for (AlbumTheme.BgSoundModel item : bgSounds) {
                    item.pause();
                }
            }
        }

        void updateBgSoundProgress() {
            if (bgSounds != null) {
                for (AlbumTheme.BgSoundModel item : bgSounds) {
                    // Passes the shared clock and running flag to each item so the item decides
                    // itself whether to play; called once per drawn frame.
                    item.onProgressChange(progressMs, progressRunning);
                }
            }
        }
    }

    /**
     * List order is playback order; add and areParamsPrepared synchronize on the list itself
     * because the GL thread also walks it.
     */
    private List<AlbumImageParam> imageParams = new ArrayList<>(); // 相册模板图片列表，重要
    private AlbumImageParam nextParam;
    private AlbumImageParam currentParam;


    private PlaybackListener listener; //播放器的回调
    private ProgressSource progressSource;
    private boolean surfaceReady = false;
    /**
     * Position of currentParam in imageParams; updateCurrentParam advances it together with
     * currentParam.
     */
    private int currentIndex = 0;
    /**
     * Index whose filter was last pushed to renderer, with -1 meaning none has been applied.
     */
    private int appliedIndex = -1;

    public AlbumGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requests a GLES 2 context and an RGBA8888 surface with an 8-bit depth buffer and no
        // stencil.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        // On-demand rendering: frames appear only through requestRender from the progress loop,
        // seeks and surface changes.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }

    /**
     * 播放器的回调
     */
    public void setOnPreparedListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 设置相册模板
     */
    public void setAlbumTheme(AlbumTheme theme) {
        // Clearing appliedIndex forces the next effect update to push the new theme's filter even
        // when the index did not change.
        appliedIndex = -1;
        this.theme = theme;
        StickerManager.getInstance().clearStickers();
        VideoCombineUtils.getInstance().reset();
        Log.d("AlbumGLView", "set album theme:" + this.theme);
        // The old sounds are stopped and freed before the new theme's sounds are prepared, so two
        // lists never play together.
        bgSoundManager.pauseBgSounds();
        bgSoundManager.releaseBgSounds();
        if (this.theme != null) {
            // The theme is prepared with the total from getDuration, so durations should already
            // be computed by recalculateDuration when no ProgressSource is set.
            this.theme.prepare(getDuration());
            Log.d("AlbumGLView", "set album theme name:" + this.theme.name);
            bgSoundManager.setBgSounds(this.theme.bgSound);
        }
        requestFilterUpdate(false);
    }

    /**
     * Replaces any theme sounds with a one-item list holding just this sound.
     */
    public void setAlbumBgSound(AlbumTheme.BgSoundModel bgSound) {
        bgSoundManager.pauseBgSounds();
        bgSoundManager.releaseBgSounds();
        List<AlbumTheme.BgSoundModel> bgSounds = new ArrayList<>();
        bgSounds.add(bgSound);
        bgSoundManager.setBgSounds(bgSounds);
    }

    /**
     * Pass true only when already on the GL thread (onSurfaceChanged, or onDrawFrame through
     * updateCurrentParam); false posts the work to the GL thread, because renderer is a GL object.
     */
    private void requestFilterUpdate(final boolean refreshNow) {
        if (refreshNow) {
            applyCurrentEffect();
        } else {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyCurrentEffect();
                }
            });
        }
    }

    /**
     * Copies the theme's transform and transition types for currentIndex into currentParam and
     * pushes that index's filter to renderer. The renderer's filter is cleared first, so any early
     * return leaves no filter applied. Without a theme, or with an index past the list, the
     * current param is reset to transform 0 and transition -1.
     */
    private void applyCurrentEffect() {
        if (currentParam == null && !surfaceReady) return;
        if (renderer != null) {
            renderer.setFilterWidthConfig("");
            appliedIndex = -1;
        }
        if (theme == null || imageParams == null || currentIndex >= imageParams.size()) {
            if (renderer != null && currentParam != null) {
                currentParam.setTransformType(0);
                currentParam.setTransitionType(-1);
            }
            return;
        }
        if (imageParams.get(currentIndex) == currentParam) {
            currentIndex = imageParams.indexOf(currentParam);
        }
        if (appliedIndex == currentIndex) return;
        int transformType = theme.getSingleEffect(currentIndex);
        currentParam.setTransformType(transformType);
        int transitionType = theme.getTransType(currentIndex);
        currentParam.setTransitionType(transitionType);
        String filterConfig = theme.getFilter(currentIndex);
        if (renderer != null) {
            Log.i("FilterConfig", "set filter:" + filterConfig);
            renderer.setFilterWidthConfig(filterConfig);
            // appliedIndex is recorded only when a renderer actually received the filter.
            appliedIndex = currentIndex;
        }
    }

    /**
     * Serializes notifyIfReady, which runs on the GL thread and on whichever thread calls
     * recalculateDuration, so the flag below is tested and set atomically.
     */
    private Object prepareLock = new Object();
    private boolean notifiedPrepared = false;

    private void notifyIfReady() {
        synchronized (prepareLock) {
            // The renderer must exist, so nothing fires before onSurfaceChanged, which calls this
            // again. An empty list counts as prepared.
            if (!notifiedPrepared && areParamsPrepared() && renderer != null) {
                if (listener != null) {
                    listener.onPrepared();
                }
                notifiedPrepared = true;
            }
        }
    }

    /**
     * 判断所有的参数是否准备好
     */
    private boolean areParamsPrepared() {
        synchronized (imageParams) {
            for (AlbumImageParam param : imageParams) {
                if (!param.isPrepared()) {
                    Log.d("AlbumGLView", "isParamsPrepared false");
                    return false;
                }
            }
        }
        Log.d("AlbumGLView", "isParamsPrepared true");
        return true;
    }

    /**
     * 播放进度发生改变，回调给外面
     */
    private void notifyProgress() {
        if (listener != null) {
            listener.onProgress(progressMs);
        }
    }

    /**
     * Playback clock in ms, advanced by progressRunnable and set by doSeek; durationMs is the sum
     * of all param durations.
     */
    private int progressMs;
    private int durationMs;

    /**
     * 出现增删，需要重新计算时长
     */
    public void recalculateDuration() {
        // Gives each param the sum of the durations before it. Example: durations 3000, 2000 and
        // 4000 get offsets 0, 3000 and 5000, for a total of 9000. The clock restarts at 0.
        durationMs = 0;
        progressMs = 0;
        int durationBefore = 0;
        for (AlbumImageParam param : imageParams) {
            param.setDurationBefore(durationBefore);
            durationMs += param.getDuration();
            durationBefore += param.getDuration();
        }
        notifyIfReady();
        requestFilterUpdate(false);
    }

    /**
     * 添加相册模板参数
     */
    public void addImageParam(AlbumImageParam param) {
        // Null params and params whose file is missing are dropped with only a log entry.
        if (param == null) return;
        if (!param.isExist()) {
            Log.e("AlbumGLView", "addAlbumImageParam file not exist");
            return;
        }
        synchronized (imageParams) {
            imageParams.add(param);
        }
        // Does nothing until the surface is ready; onSurfaceChanged then queues loads for every
        // param in the list.
        queueTextureLoad(param);
        // Only the first add sets currentParam and only the second sets nextParam; the total
        // duration is not updated here, so call recalculateDuration after adding.
        if (imageParams.size() == 1) {
            currentIndex = 0;
            currentParam = imageParams.get(currentIndex);
        }
        if (imageParams.size() == 2) {
            nextParam = imageParams.get(1);
        }
    }

    public void clearImageParams() {
        // This takes renderLock so that onDrawFrame never sees a half-cleared state. The texture
        // params are collected before the list is emptied and their textures are deleted later on
        // the GL thread.
        synchronized (renderLock) {
            texIds.clear();
            for (AlbumImageParam item : imageParams) {
                texIds.add(item.getImageTexID());
            }
            final List<AlbumImageParam> clearedParams = new ArrayList<>(imageParams);
            imageParams.clear();
            // Lets onPrepared fire again for the next list.
            notifiedPrepared = false;
            currentParam = null;
            currentIndex = 0;
            nextParam = null;
            // Deletion is queued on the GL thread because texture calls must run with this view's
            // GL context current.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    for (AlbumImageParam item : clearedParams) {
                        org.wysaid.common.TextureUtil.deleteTexture(item.getImageTexID());
                    }
                }
            });
        }
    }

    List<Integer> texIds = new ArrayList<>();

    /**
     * Loading happens on the GL thread, followed by a readiness check so onPrepared can fire after
     * the last texture arrives.
     */
    private void queueTextureLoad(final AlbumImageParam param) {
        if (surfaceReady) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    loadTexture(param);
                    notifyIfReady();
                }
            });
        }

    }

    private final Object bitmapLock = new Object();

    /**
     * Runs on the GL thread and skips params whose texture id is already non-negative. It decodes
     * the image and hands the bitmap and view sizes to the param for layout, adding an extra
     * argument of 1 in audio-course mode. It then uploads the bitmap as a texture and recycles the
     * bitmap.
     */
    private void loadTexture(AlbumImageParam param) {
        synchronized (bitmapLock) {
            if (param.getImageTexID() < 0) {
                Bitmap bmp = ImageUtil.loadBigPictureFromPath(param.getUrl(), false);
                if (audioCourseMode) {
                    param.setWidthHeight(bmp.getWidth(), bmp.getHeight(), viewWidth, viewHeight, 1);
                } else {
                    param.setWidthHeight(bmp.getWidth(), bmp.getHeight(), viewWidth, viewHeight);
                }
                int texId = org.wysaid.common.TextureUtil.genTexture(bmp);
                param.setImageTexID(texId);
                bmp.recycle();
            }
        }
    }

    /**
     * 获取播放总时长
     */
    public int getDuration() {
        if (progressSource != null) {
            return progressSource.getDuration2();
        }
        return durationMs;
    }

    /**
     * 获取当前播放进度
     */
    public int getProgress() {
        if (progressSource != null) {
            return progressSource.getProgress2();
        }
        return progressMs;
    }

    /**
     * Placeholder size until onSurfaceChanged supplies the real one; texture loads are not queued
     * before then, so layouts use the real size.
     */
    private int viewWidth = 1000;
    private int viewHeight = 1000;

    /**
     * Releases any existing pair and builds new ones at the surface size. The stored blur flag is
     * applied, so setBlurEnabled called before the surface exists still takes effect.
     */
    private void initRenderers() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (nextRenderer != null) {
            nextRenderer.release();
            nextRenderer = null;
        }

        if (renderer == null) {
            renderer = new CGEAlbumRenderer();
            if (renderer.init(viewWidth, viewHeight, viewWidth, viewHeight)) {
                nextRenderer = new CGEAlbumRenderer();
                nextRenderer.init(viewWidth, viewHeight, viewWidth, viewHeight);
                renderer.openBlur(blurEnabled);
            } else {
                Log.e("AlbumGLView", "Album Recorder init failed!");
            }
        }
    }

    /**
     * Runs on the main-thread handler. It requests a frame, checks for the end using the clock
     * before this tick's increment, then adds 33 ms and reposts only while progressRunning is set.
     * Example: with a 9000 ms total, the finished callback fires on the first tick whose clock
     * reads 9000 or more.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            requestRender();

            if (progressMs >= durationMs) {
                onPlaybackFinished();
            }

            progressMs += (1000 / frameRatioPerSecond);
            if (progressRunning) {
                mHandler.postDelayed(progressRunnable, 1000 / frameRatioPerSecond);
            }
        }
    };

    private boolean progressRunning = false; //播放进度是否正在调度

    //播放结束
    private void onPlaybackFinished() {
        bgSoundManager.pauseBgSounds();
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Serializes doSeek with the transition block of onDrawFrame, since both read and replace
     * nextParam.
     */
    private final Object seekLock = new Object();
    /**
     * Set only by seekTo, so the seek restarts the clock; a direct doSeek call leaves playback
     * stopped and draws a single frame.
     */
    private boolean resumeAfterSeek = false;

    /**
     * seek 到某个时间点播放
     */
    public void seekTo(int toMs) {
        // Seeking to the current position just starts the clock, so seekTo also serves as play or
        // resume.
        if (toMs != progressMs) {
            resumeAfterSeek = true;
            doSeek(toMs);
        } else {
            startProgressLoop();
        }
    }

    public void doSeek(int toMs) {
        synchronized (seekLock) {
            stopProgressLoop();
            // Clamps the target to 0..durationMs; for example, a seek to 12000 with a 9000 ms
            // total lands on 9000.
            progressMs = (toMs < 0) ? 0 : ((toMs > durationMs) ? durationMs : toMs);
            // The scan does not stop at the first match, so when several params accept the time,
            // the last one in the list becomes current.
            if (currentParam == null || !currentParam.canShow(progressMs)) {
                int index = 0;
                for (AlbumImageParam albumImageParam : imageParams) {
                    if (albumImageParam.canShow(progressMs)) {
                        currentParam = albumImageParam;
                        currentIndex = index;
                        nextParam = getNextAlbumImageParam();
                        requestFilterUpdate(false);
                    }
                    index++;
                }
            }
            // false queues the filter update, since this method may run off the GL thread.
            updateCurrentParam(false);
            if (resumeAfterSeek) {
                startProgressLoop();
                resumeAfterSeek = false;
            } else {
                requestRender();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        stopProgressLoop();
        bgSoundManager.pauseBgSounds();
    }

    /**
     * Posts immediately, so the first frame is requested without waiting a tick.
     */
    private void startProgressLoop() {
        if (!progressRunning) {
            mHandler.post(progressRunnable);
            progressRunning = true;
        }
    }

    private void stopProgressLoop() {
        if (progressRunning) {
            progressRunning = false;
            // Removes every pending message on mHandler, which here carries only progressRunnable.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        if (theme != null) {
            theme.releaseStickerTex();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Frames are composited without depth or stencil tests.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0, 0, 0, 1.0f);

        viewWidth = width;
        viewHeight = height;
        Log.i("SizeAnalyze", "onSurfaceChanged viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
        initRenderers();

        surfaceReady = true;
        for (AlbumImageParam param : imageParams) {
            queueTextureLoad(param);
        }
        notifyIfReady();
        requestRender();
        requestFilterUpdate(true);
        requestRender();
    }

    /**
     * 刷新帧
     */
    @Override
    public void onDrawFrame(GL10 g10) {
        LogUtil.d("AlbumDrawFrame clear...");
        long frameEndTimeMs = System.currentTimeMillis();
        synchronized (renderLock) {
            if (currentParam == null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                Log.e("AlbumGLView", "onDrawFrame current param is null");
                return;
            }
            int textureID = currentParam.getImageTexID();
            if (textureID == -1) {
                Log.e("AlbumGLView", "onDrawFrame texId = -1");
                return;
            }
            if (renderer == null) {
                Log.e("AlbumGLView", "onDrawFrame mAlbumRenderer null");
                return;
            }

            // Stops the clock after the first frame that has content, leaving that frame on screen
            // as a still.
            if (pauseAfterFirstDraw) {
                pausePlayback();
                pauseAfterFirstDraw = false;
            }

            renderer.setBlurLeftTopRatio(currentParam.getLeftRatio(), currentParam.getTopRatio());
            // Feeds the texture in, runs processing, then applies the param's transform type at
            // its current percent.
            renderer.update(textureID);
            renderer.runProc();
            renderer.transform(currentParam.getmTransformType(), currentParam.getTransformPercent());
        // A transition needs a next param and a current param whose transition window contains the
        // clock.
        if (isTransitioning()) {
            synchronized (seekLock) {
                int dstTex = nextParam.getImageTexID();
                if (dstTex != -1) {
                    //转场开始时初始化计时和下一张图的效果
                    if (!transitionActive) {
                        // At the start of a transition, elapsed time is seeded with the last
                        // frame's draw time, and the duration is the time left until the current
                        // param's getDurationInList. Example: 5000 minus 4000 gives 1000 ms.
                        transitionElapsedMs = (int) frameTimeMs;
                        transitionDuration = currentParam.getDurationInList() - progressMs;
                        transitionActive = true;
                        updateTransitionTheme();
                    }
                    // Example: 500 ms elapsed of 1000 gives 0.5; overshoot is clamped to 1.
                    transitionProgress = (float) transitionElapsedMs / (float) transitionDuration;
                    if (transitionProgress > 1.0) {
                        transitionProgress = 1.0f;
                    }
                    nextRenderer.setBlurLeftTopRatio(nextParam.getLeftRatio(), nextParam.getTopRatio());
                    nextRenderer.update(dstTex);
                    int nextFramebuffer = nextRenderer.runProc();
                    // The incoming image is shown at its initial transform value rather than its
                    // running percent.
                    nextRenderer.transform(nextParam.getmTransformType(), nextParam.getInitTransValue());
                    // -1 means nextRenderer produced no framebuffer, so no blend happens this
                    // frame.
                    if (nextFramebuffer != -1) {
                        renderer.trans(currentParam.getTransitionType(), transitionProgress, nextFramebuffer);
                    }
                }
            }
        } else {
            // Ensures the next transition re-seeds its timing and next-image settings.
            transitionActive = false;
        }
        if (theme != null) {
            // The sticker is chosen by the clock position; -1 means none.
            int stickerId = theme.getStickerID(progressMs);
            if (stickerId != -1) {
                renderer.stick(stickerId);
            }
        }
        // The final render goes to the default framebuffer, with blending enabled only around that
        // call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        renderer.render(0, 0, viewWidth, viewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);

        // true, because this runs on the GL thread, so a new image's filter is applied before the
        // next frame.
        updateCurrentParam(true);
        bgSoundManager.updateBgSoundProgress();
        // Time spent drawing this frame, used to seed the next transition's elapsed time.
        frameTimeMs = System.currentTimeMillis() - frameEndTimeMs;
        // Elapsed time follows playback progress, so the time between frames counts too.
        if (transitionActive) {
            // Example: 1000 ms duration, end at 5000 and clock at 4300 give 1000 - 700 = 300 ms
            // elapsed.
            transitionElapsedMs = transitionDuration - (currentParam.getDurationInList() - progressMs);
        }
        }
    }

    public void setIsPauseAfterFirsetDraw(boolean block) {
        pauseAfterFirstDraw = block;
    }

    private int stickerTexId = 0;
    private int pointerTexId = 0;

    /**
     * Decodes both images from external storage on every call, but creates each texture only once,
     * while its id is 0. Calls then alternate: even counts refresh and return the sticker texture,
     * odd counts the pointer texture. Each refresh recycles the bitmap it just uploaded.
     */
    int getNormalTestTexID() {
        //sticker texture
        stickerBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/res/sticker2.png");
        pointerBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/res/ic_pointer.png");
        if (stickerTexId == 0) {
            stickerTexId = org.wysaid.common.TextureUtil.genTexture(stickerBitmap);
        }

        if (pointerTexId == 0) {
            pointerTexId = org.wysaid.common.TextureUtil.genTexture(pointerBitmap);
        }

        //交替返回贴纸纹理和指针纹理
        if (bitmapToggle++ % 2 == 0) {
            org.wysaid.common.TextureUtil.updateTexture(stickerTexId, stickerBitmap);
            stickerBitmap.recycle();
            return stickerTexId;
        } else {
            org.wysaid.common.TextureUtil.updateTexture(pointerTexId, pointerBitmap);
            pointerBitmap.recycle();
            return pointerTexId;
        }
    }

    Bitmap stickerBitmap;
    Bitmap pointerBitmap;
    int bitmapToggle = 0;

    /**
     * Applies the theme settings for currentIndex + 1 to the next param and the next renderer;
     * onDrawFrame calls it once, when a transition starts.
     */
    private void updateTransitionTheme() {
        if (theme != null) {
            int transformType = theme.getSingleEffect(currentIndex + 1);
            nextParam.setTransformType(transformType);
            int transitionType = theme.getTransType(currentIndex + 1);
            nextParam.setTransitionType(transitionType);
            String filterConfig = theme.getFilter(currentIndex + 1);
            if (nextRenderer != null) {
                nextRenderer.setFilterWidthConfig(filterConfig);
            }
            Log.d("AlbumGLView", "UpdateTheme updateTransTheme transformType:" + transformType + " transitionType:" + transitionType + " filter:" + filterConfig);
        }
    }

    /**
     * True from the frame a transition starts until the image switch or a frame outside the
     * window.
     */
    boolean transitionActive = false;
    private int transitionDuration = 0;
    long frameTimeMs = 30L; // estimated time of the first frame in ms.
    int transitionElapsedMs = 0;
    float transitionProgress = 0f;

    final Object renderLock = new Object();

    private boolean pauseAfterFirstDraw = false; //第一帧绘制后暂停播放

    /**
     * Expects currentParam to be non-null; onDrawFrame checks that before calling.
     */
    private boolean isTransitioning() {
        return nextParam != null && currentParam.canTransition(progressMs);
    }

    /**
     * Looks up the param after currentParam by list position and returns null when currentParam is
     * last.
     */
    private AlbumImageParam getNextAlbumImageParam() {
        int index = imageParams.indexOf(currentParam);
        if (index < imageParams.size() - 1) {
            return imageParams.get(index + 1);
        }
        return null;
    }

    /**
     * When the clock leaves the current param's range, moves to nextParam, or else looks up the
     * following param by list position. When no later param exists, it stops the clock at the end
     * of the list. Either way, the param then receives the clock and listeners get progress.
     * mixImages true means the caller is on the GL thread.
     */
    private void updateCurrentParam(boolean mixImages) {
        if (currentParam == null) return;
        if (!currentParam.canShow(progressMs)) {
            Log.d("AlbumGLView", "=== change:" + nextParam);
            if (nextParam != null) {
                currentParam = nextParam;
                currentIndex += 1;
                nextParam = getNextAlbumImageParam();
                requestFilterUpdate(mixImages);
            } else {
                AlbumImageParam next = getNextAlbumImageParam();
                if (next != null) {
                    currentParam = next;
                    currentIndex = imageParams.indexOf(currentParam);
                    requestFilterUpdate(mixImages);
                } else {
                    stopProgressLoop();
                }
            }
            // Any switch ends the transition, so the new pair starts with fresh timing.
            transitionActive = false;
        }
        currentParam.onProgressChanged(progressMs);
        notifyProgress();
    }

    /**
     * Frees both renderers and every texture on the GL thread and empties the list; frames then
     * return early until onSurfaceChanged rebuilds the renderers.
     */
    public void releaseResources() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                if (nextRenderer != null) {
                    nextRenderer.release();
                    nextRenderer = null;
                }

                for (AlbumImageParam item : imageParams) {
                    org.wysaid.common.TextureUtil.deleteTexture(item.getImageTexID());
                }
                imageParams.clear();
            }
        });
    }

    /**
     * Must run on the GL thread after drawing. It reads the whole view from the bound framebuffer
     * as RGBA bytes. The matrix maps y to height - y to undo GL's bottom-up row order; for height
     * 1000, row 0 moves to 1000.
     */
    private Bitmap captureFrame() {
        int width = viewWidth;
        int height = viewHeight;
        Log.d("TakeShot", "x:" + 0 + " y:" + 0 + "width:" + width + " height:" + height);
        IntBuffer pixelBuffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixelBuffer);

        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        final Matrix canvasMatrix = new Matrix();

        // 垂直翻转，glReadPixels 读出的图像上下颠倒
        canvasMatrix.setTranslate(0, -height / 2.0f);
        canvasMatrix.postScale(1, -1);
        canvasMatrix.postTranslate(0, height / 2.0f);
        canvas.drawBitmap(bitmap, canvasMatrix, null);
        bitmap.recycle();
        return bmp;
    }

    /**
     * Being constant true, this skips the null check on the screenshot callback.
     */
    private static final boolean assertionsDisabled = true; //为true时不校验回调

    /**
     * With no renderer, the callback receives null immediately on the caller's thread. Otherwise
     * it is called on the GL thread, after an optional redraw so the buffer holds the current
     * frame.
     */
    public synchronized void captureScreenshot(final VideoPlayerGLSurfaceView.TakeShotCallback callback, final boolean refreshFirst) {
        if (!assertionsDisabled && null == callback)
            throw new AssertionError("callback must not be null!");

        if (renderer == null) {
            callback.takeShotOK(null);
            return;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {

                if (refreshFirst) {
                    onDrawFrame(null);
                }

                Bitmap bmp = captureFrame();
                callback.takeShotOK(bmp);
            }
        });
    }

    /**
     * Always redraws before capturing.
     */
    public synchronized void takeScreenshot(final VideoPlayerGLSurfaceView.TakeShotCallback callback) {
        captureScreenshot(callback, true);
    }

    /**
     * The stored flag is reused by initRenderers; the live renderer, if any, is updated on the GL
     * thread.
     */
    public void setBlurEnabled(final boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (renderer == null)
                    return;
                renderer.openBlur(blurEnabled);
            }
        });
    }

    /**
     * 播发器显示进度
     */
    public void setPlayerProgressListener(ProgressSource source) {
        // Affects only what getDuration and getProgress report.
        progressSource = source;
    }
}
