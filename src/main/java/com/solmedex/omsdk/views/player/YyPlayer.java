/*
 * Plays a draft made of several video parts on a GL surface, with a subtitle overlay, a cover
 * image and separate MediaPlayers for background music and voice-over. setDidianDraftModel loads
 * one part's subtitles, effects and stickers into the shared EffectManager and StickerManager
 * singletons, registers every part's video with the GL view and seeks. startPlayback then starts
 * GL playback, a 30 ms Timer and the background music. Each timer tick posts the current position
 * to eventHandler on the UI thread, which reports progress and keeps music and voice-over in step
 * with the video. In single-part mode positions are local to the current part, and the durations
 * of earlier parts are added to get draft-wide time.
 */
package com.solmedex.omsdk.views.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.effect.EffectManager;
import com.jallefen.effect.VideoEffectMeta;
import com.jallefen.filter.EYyFilter;
import com.jallefen.filter.StickerManager;
import com.jallefen.media.player.JalleFenVideoPlayView;
import com.jallefen.media.player.JalleFenVideoPlayerGLSurfaceView;
import com.jallefen.utils.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * Subtitles are drawn by subtitleView, and stickers and effects by the GL view through the manager
 * singletons. Time-based lookups such as voice-over ranges and music position use the draft-wide
 * timeline.
 */
public class YyPlayer extends FrameLayout implements SurfaceHolder.Callback {
    // 是否是单一素材播放模式
    private boolean isSingPartMode = false;
    // 视频播放任务
    private ProgressTask progressTask;

    // 视频进度定时器
    private Timer progressTimer;
    // 草稿数据，存储标记的数据
    private DidianDraftModel draftModel;
    // 当前某个视频片段
    private VideoPartDraftModel currentPart;
    // 视频绘制图层
    private JalleFenVideoPlayerGLSurfaceView glSurfaceView;
    // 背景音乐播放器
    private MediaPlayer bgMusicPlayer;
    // 配音播放器
    private MediaPlayer voiceOverPlayer;
    // 视频播放视图
    private JalleFenVideoPlayView playView;
    // 回调接口
    private PlayerListener playerListener;

    /**
     * Notified through handler message 3, about 100 ms after the GL player reports it is prepared.
     */
    private PrepareListener prepareListener;

    // seek完成回调
    private ProgressListener2 seekListener;
    // 显示字幕
    private MovableView subtitleView;
    // 是否正在播放人声
    private boolean isVoiceOverPlaying = false;
    // 背景音乐声音大小
    private float bgMusicVolume = 1f;
    // 原始视频音量
    private float mp4Volume = 1f;
    // 当前片段是否美颜
    private boolean useBeauty = false;
    // 是否静音
    private boolean isMuteAble = false;
    // 是否已经准备好播放器
    private boolean isPrepared = false;
    // 渲染是否就绪
    private boolean isRenderReady = false;

    private boolean pendingStart = false;

    /**
     * When false, takeScreenshot returns the GL frame alone, without merging the captured view
     * bitmap.
     */
    private boolean isBpCover = true;//截图时是否合并视图画面

    /**
     * 点滴视频播放器，播放草稿
     *
     * @param context
     */
    public YyPlayer(@NonNull Context context) {
        super(context);
        // Every constructor must call initView, because almost every other method dereferences
        // glSurfaceView, playView or subtitleView without a null check.
        initView();
    }

    /**
     * Needs currentPart, so it only works after loadPart has run; setDidianDraftModel and
     * switchToPart both go through loadPart, which calls this at its end.
     */
    public void loadCover() {
        ImageLoader.loadImage(getContext(), currentPart.thumbnailUrl, coverView, 5);
    }

    ImageView coverView;

    private void initView() {
        // The layout is inflated with a null parent, so its root's layout attributes are dropped,
        // and addView below gives it default FrameLayout parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.om_yy_player, null);
        coverView = (ImageView) view.findViewById(R.id.player_cover);
        playView = (JalleFenVideoPlayView) view.findViewById(R.id.surfaceview);
        // The GL surface is taken from playView, so both objects drive the same rendering:
        // playback and seeking go to glSurfaceView, while time offsets and seek gestures go to
        // playView.
        glSurfaceView = playView.getmYyGLSurfaceView();
        subtitleView = (MovableView) view.findViewById(R.id.mv_subtitle);
        addView(view);

        // Of the three surface callbacks, only surfaceCreated does work: it caches the default
        // Display.
        glSurfaceView.getHolder().addCallback(this);
        // With on-top false the surface stays behind the window, so the cover and subtitle views
        // drawn in the window remain visible above the video.
        glSurfaceView.setZOrderOnTop(false);
        glSurfaceView.setZOrderMediaOverlay(true);
        // Starts locked so subtitles cannot be dragged during playback; setLocked changes this
        // later.
        subtitleView.setLocked(true);

        // isRenderReady becomes true 500 ms after the GL view reports readiness, and only if the
        // handler still exists, meaning release has not run; onActivityPause sets it back to
        // false.
        glSurfaceView.setOnSurfaceRenderReady(new VideoPlayerGLSurfaceView.OnSurfaceRenderReadyCallback() {
            @Override
            public void onRenderReady() {
                //延迟0.5秒后标记渲染就绪
                if (eventHandler != null) {
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("YyPlayer onRenderReady==============");
                            isRenderReady = true;
                        }
                    }, 500);
                }
            }
        });

        // Prepared is signalled with handler message 3 after 100 ms instead of calling
        // prepareListener directly; the handler then calls onPrepared3 on its own thread.
        glSurfaceView.initVideoCallback(new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
            @Override
            public void playPrepared(MediaPlayer mediaPlayer) {
                if (eventHandler == null) return;

                isPrepared = true;
                eventHandler.sendEmptyMessageDelayed(3, 100);
            }
        }, new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
            @Override
            public void playStart(MediaPlayer mediaPlayer) {
                LogUtil.i("YyPlayer playStart");
                // Forwarded only when the GL view really reports playing, so a start callback for
                // a player that is not running is ignored.
                if (playerListener != null && glSurfaceView.isPlaying()) {
                    playerListener.onPlayStart();
                }
            }

            @Override
            public void playComplete(MediaPlayer mediaPlayer) {
                LogUtil.d("YyPlayer playComplete");
                // finishPlayback runs first, so the listener receives onPlayStopped before
                // onPlayComplete.
                finishPlayback();
                if (!isSingPartMode) {
                    if (playerListener != null) {
                        playerListener.onPlayComplete();
                    }
                } else {
                    if (playerListener != null) {
                        playerListener.onPlayComplete();
                    }
                }
            }

            @Override
            public boolean playFailed(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtil.d("YyPlayer playFailed what:" + what + ";extra" + extra);
                return false;
            }
        }, new VideoPlayerGLSurfaceView.SeekCompleteCallback() {


            @Override
            public void seekComplete(MediaPlayer mp) {
                // Redraws the subtitle overlay so it shows the text for the new position, then
                // hands the GL position to whichever listener the last seekTo call stored, which
                // can be null.
                subtitleView.invalidate();
                if (seekListener != null) {
                    seekListener.onSeekPosition(glSurfaceView.getCurrentPosition());
                }
            }

        });
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new ProgressTask();
    }

    // 获得拼接型号片段，当前片段的起始点偏移
    private int getPartStartOffset() {
        int totalDuration = 0;
        if (isSingPartMode) {
            for (VideoPartDraftModel video : draftModel.videos) {
                if (video.videoID.equalsIgnoreCase(currentPart.videoID)) {
                    break;
                }
                totalDuration += video.duration;
            }
        }
        return totalDuration;
    }

    // 是否有效
    private boolean isDataValid() {
        if (draftModel == null || draftModel.videos == null || currentPart == null || StringUtils.isEmpty(currentPart.videoUrl)) {
            ToastUtils.showShortToast(getContext(), "数据模型为空");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the first part whose cumulative end lies after progress. Example: durations 3000 and
     * 5000 with progress 3000: the first sum is 3000 and 3000 < 3000 fails, so the second part
     * (sum 8000) is loaded. A progress at or past the total loads nothing and keeps the current
     * part.
     */
    private void selectPartAt(int progress) {
        int allDuration = 0;
        for (VideoPartDraftModel part : draftModel.videos) {
            allDuration += part.duration;
            if (progress < allDuration) {
                loadPart(part);
                break;
            }
        }
    }

    public void resetFitFullView() {
        glSurfaceView.setFitFullView(false);
    }

    /**
     * Used for resuming in startDelayed, for progress reports and as the subtitle overlay's time
     * source.
     */
    public int getCurProgress() {
        return glSurfaceView.getCurrentProgress();
    }

    //加载字幕
    private void loadSubtitles(List<VideoSubtitleDraftModel> subtitles) {
        subtitleView.removeAllMovables();
        for (VideoSubtitleDraftModel videoSubtitle : subtitles) {
            TextEffect textEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(videoSubtitle.subtitleStyle));
            textEffect.init(videoSubtitle.text, TextEffect.DEFAULT_TEXT_SIZE, getContext().getApplicationContext());
            // Model scale and position are stored in model units and converted to view units with
            // the Movable helpers before being added.
            float scale = Movable.modelScale2ViewScale(videoSubtitle.scale);
            float angle = videoSubtitle.rotation;
            if (videoSubtitle.subtitleTypeface != null) {
                textEffect.setTypeFace(videoSubtitle.subtitleTypeface.getPath());
            }
            float midX = 0;
            float midY = 0;
            //midPointF为空时位置取(0,0)
            if (!StringUtils.isEmpty(videoSubtitle.midPointF)) {
                midX = Float.valueOf(videoSubtitle.midPointF.split(",")[0]);
                midY = Float.valueOf(videoSubtitle.midPointF.split(",")[1]);
                PointF viewPosition = Movable.modelPosition2ViewPosition(new PointF(midX, midY));
                midX = viewPosition.x;
                midY = viewPosition.y;
            }
            // color must be a string Color.parseColor accepts, otherwise it throws
            // IllegalArgumentException; start and end must be integer strings.
            textEffect.setTextColor(Color.parseColor(videoSubtitle.color));
            textEffect.setStartEnd(Integer.valueOf(videoSubtitle.start), Integer.valueOf(videoSubtitle.end));
            if (videoSubtitle.subtitleStyle != null) {
                LogUtil.d("addMovable position======x:" + midX + ";y:" + midY + " style:" + videoSubtitle.subtitleStyle.getName());
            }
            LogUtil.e("SubtitleStyle", "addMovable YyPlayer changeCurVideoPart() textEffect:" + textEffect);
            subtitleView.addMovable(textEffect, scale, angle, new PointF(midX, midY), true);
        }
        // The overlay is read-only and asks progressProvider for the current GL progress to decide
        // which subtitles to draw.
        subtitleView.setEditAble(false);
        subtitleView.setmOnGetCurrentProgressListener(progressProvider);
    }

    //加载片段
    private void loadPart(VideoPartDraftModel part) {
        currentPart = part;
        // Stored here only; it reaches the GL view when startPlayback calls setMp4Volume.
        mp4Volume = currentPart.videoVolume;
        if (draftModel.bgMusic != null) {
            bgMusicVolume = draftModel.bgMusic.volume;
        }

        useBeauty = part.useBeauty;
        loadSubtitles(draftModel.getValidSubtitleList());

        //按id复用已有的特效
        List<VideoEffectMeta> effectDraftModels = new ArrayList<>();
        effectDraftModels.addAll(EffectManager.getInstance().getAllEffects());
        EffectManager.getInstance().clear();
        List<VideoEffectDraftModel> videoEffect = draftModel.getValidEffectList();
        for (VideoEffectDraftModel ve : videoEffect) {
            VideoEffectMeta ev = null;
            for (VideoEffectMeta ef : effectDraftModels) {
                if (ve.id.equals(ef.id)) {
                    ev = ef;
                    break;
                }
            }
            if (ev == null) {
                ev = new VideoEffectMeta(Integer.valueOf(ve.start), Integer.valueOf(ve.end), ve.mEVideoEffect);
                ev.id = ve.id;
            } else {
                ev.start = Integer.valueOf(ve.start);
                ev.end = Integer.valueOf(ve.end);
            }
            EffectManager.getInstance().add(ev);
        }
        effectDraftModels.clear();


        //添加贴纸、画中画和logo
        List<VideoStickerDraftModel> stickerList = draftModel.getValidStickerList();
        List<VideoStickerDraftModel> pipList = draftModel.getValidPipStickerList();
        List<VideoLogoDraftModel> logoList = draftModel.getValidLogoList();
        // Each logo's end is overwritten with the draft's total video duration, so logos stay
        // visible to the end; this changes the logo models held by the draft.
        for (int i = 0; i < logoList.size(); i++) {
            VideoLogoDraftModel logo = logoList.get(i);
            logo.end = draftModel.getTotalVideoDuration() + "";

        }
        // Picture-in-picture items and logos go through the same sticker path as plain stickers.
        stickerList.addAll(pipList);
        stickerList.addAll(logoList);

        StickerManager stickerManager = StickerManager.getInstance();
        stickerManager.clearStickers();
        // clearStickers runs even when the list is empty, so a draft without stickers leaves none
        // on screen; adding is wrapped in startAddSticker and finishAddSticker.
        if (stickerList != null && !stickerList.isEmpty()) {
            PointF mid = new PointF();
            stickerManager.startAddSticker();
            for (VideoStickerDraftModel stickerDraftModel : stickerList) {
                int start = Integer.valueOf(stickerDraftModel.start);
                int end = Integer.valueOf(stickerDraftModel.end);
                String stickerPath = stickerDraftModel.url;
                // position is an "x,y" string like the subtitle midpoint; rotate and scale are
                // parsed from strings, so malformed values throw here.
                float midX = Float.valueOf(stickerDraftModel.position.split(",")[0]);
                float midY = Float.valueOf(stickerDraftModel.position.split(",")[1]);
                mid.set(midX, midY);
                float angle = Float.valueOf(stickerDraftModel.rotate);
                float scale = Float.valueOf(stickerDraftModel.scale);
                // Four cases by type and origin: gif or png (case-insensitive), with the boolean
                // argument true when isFromSDcard is false. Any other sc_type adds nothing.
                if (stickerDraftModel.sc_type.equalsIgnoreCase("gif") && !stickerDraftModel.isFromSDcard) {
                    stickerManager.addGifSticker(start, end, mid.x, mid.y, angle, scale, true, stickerPath, false);
                } else if (stickerDraftModel.sc_type.equalsIgnoreCase("gif") && stickerDraftModel.isFromSDcard) {
                    stickerManager.addGifSticker(start, end, mid.x, mid.y, angle, scale, false, stickerPath, false);
                } else if (stickerDraftModel.sc_type.equalsIgnoreCase("png") && !stickerDraftModel.isFromSDcard) {
                    stickerManager.addSticker(start, end, mid.x, mid.y, angle, scale, true, stickerPath);
                } else if (stickerDraftModel.sc_type.equalsIgnoreCase("png") && stickerDraftModel.isFromSDcard) {
                    Log.e("PosAdjust", "yyplayer add sticker scale:" + scale + " x:" + midX + " y:" + midY);
                    stickerManager.addSticker(start, end, mid.x, mid.y, angle, scale, false, stickerPath);
                }
            }
            stickerManager.finishAddSticker();
        }

        // In single-part mode playView maps local positions onto the draft timeline with this
        // offset; otherwise it is 0.
        playView.setOffset(getPartStartOffset());
        loadCover();
    }

    //当前片段之前的视频总时长+当前位置
    private int toGlobalTime(int pos) {
        int totalDuration = 0;
        for (VideoPartDraftModel part : draftModel.videos) {
            if (part.videoID.equalsIgnoreCase(currentPart.videoID)) {
                break;
            }
            totalDuration += part.duration;
        }
        return totalDuration + pos;
    }

    /**
     * An empty string makes playBgMusic skip creating a player.
     */
    private String getBgMusicUrl() {
        if (draftModel == null || draftModel.videos == null || draftModel.bgMusic == null) {
            return "";
        }
        return draftModel.bgMusic.url;
    }

    /**
     * Returns the first voice-over whose inclusive [start, end] range contains position, skipping
     * entries with an empty start or end. Example: start 2000, end 6000 matches positions 2000
     * through 6000.
     */
    private VideoVoiceOverDraftModel findVoiceOverAt(long position) {
        List<VideoVoiceOverDraftModel> models = draftModel.voiceOver;
        if (models != null) {
            for (VideoVoiceOverDraftModel pvo : models) {
                String startTime = pvo.start;
                String endTime = pvo.end;
                if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
                    int ps = Integer.valueOf(startTime);
                    int pe = Integer.valueOf(endTime);
                    if (position >= ps && position <= pe) {
                        return pvo;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Runs on the Timer thread, so it cannot touch views; it only posts to eventHandler. While
     * playing it sends the same position twice: message 1 for progress and subtitles, message 2
     * for music and voice-over sync. Holding playerLock keeps release from nulling eventHandler
     * between the check and the send.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (glSurfaceView != null && glSurfaceView.isGloablPlaying()) {
                synchronized (playerLock) {
                    if (eventHandler == null) return;
                    int progress = glSurfaceView.getCurrentPosition();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = progress;
                    eventHandler.sendMessage(message);
                    Message message2 = new Message();
                    message2.what = 2;
                    message2.obj = progress;
                    eventHandler.sendMessage(message2);
                }
            } else {
                // Stops background music and voice-over on the UI thread whenever the global
                // playback is not running.
                synchronized (playerLock) {
                    if (eventHandler == null) return;
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopBgMusic();
                            stopVoiceOver();
                        }
                    });
                }
            }
        }
    }

    private void startProgressTimer() {
        // Stopping first keeps at most one timer running. A new task is needed each time because a
        // cancelled TimerTask cannot be scheduled again.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTask();
        // 每30毫秒执行一次 progressTask
        progressTimer.schedule(progressTask, 0, 30);
    }

    // 停止
    private void stopProgressTimer() {
        // Null checks let this run when nothing is scheduled; both fields end null.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    // 播放人声
    private void playVoiceOver(String url, long position) {
        stopVoiceOver();
        Log.i("PlayVoideOver", "playVoiceOver position:" + position + " url:" + url);
        if (!StringUtils.isEmpty(url)) {
            try {
                voiceOverPlayer = null;
                voiceOverPlayer = new MediaPlayer();
                voiceOverPlayer.reset();
                voiceOverPlayer.setDataSource(url);
                voiceOverPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
                voiceOverPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isVoiceOverPlaying = false;
                        if (voiceOverPlayer != null) {
                            voiceOverPlayer.release();
                            voiceOverPlayer = null;
                        }
                    }
                });
                // The mute state is read once, when the clip's player is created.
                if (isMuteAble) {
                    LogUtil.e("playVoiceOver======mIsMuteAble");
                    voiceOverPlayer.setVolume(0f, 0f);
                } else {
                    LogUtil.e("playVoiceOver======not mIsMuteAble");
                    voiceOverPlayer.setVolume(1f, 1f);
                }
                voiceOverPlayer.prepare();
                // The long is converted through a string, so a value outside int range throws
                // NumberFormatException, which the catch below turns into isVoiceOverPlaying =
                // false.
                voiceOverPlayer.seekTo(Integer.valueOf(position + ""));
                // Set as soon as the seek is requested, so the next 30 ms tick inside the same
                // range does not start the clip again.
                isVoiceOverPlaying = true;
            } catch (Exception e) {
                isVoiceOverPlaying = false;
                LogUtil.d("test", "playMusic-->" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // 停止人声
    private void stopVoiceOver() {
        // The flag is cleared before any release so the handler may start a new clip; exceptions
        // are swallowed, and the field is nulled in finally either way.
        isVoiceOverPlaying = false;
        try {
            if (voiceOverPlayer != null) {
                if (voiceOverPlayer.isPlaying()) {
                    voiceOverPlayer.pause();
                }
                voiceOverPlayer.release();
            }
        } catch (Exception e) {

        } finally {
            voiceOverPlayer = null;
        }
    }

    /**
     * Guards creation and teardown of bgMusicPlayer between the handler thread and stopBgMusic;
     * playBgMusic additionally synchronizes on this.
     */
    private Object bgMusicLock = new Object();

    //播放背景音乐
    private synchronized void playBgMusic(final int position) {
        synchronized (bgMusicLock) {
            String url = getBgMusicUrl();
            if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) {
                return;
            }
            if (!StringUtils.isEmpty(url)) {
                try {

                    bgMusicPlayer = null;
                    bgMusicPlayer = new MediaPlayer();
                    bgMusicPlayer.reset();
                    bgMusicPlayer.setDataSource(url);
                    bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (bgMusicPlayer != null) {
                                bgMusicPlayer.release();
                                bgMusicPlayer = null;
                            }
                            // On completion the player is released and music restarts from 0,
                            // looping the track.
                            playBgMusic(0);//循环播放音乐
                        }
                    });
                    bgMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp1) {
                            int printPos = position;
                            int duration = mp1.getDuration();
                            // Wraps the draft position into the track. Example: position 70000
                            // with a 30000 ms track becomes 40000, then 10000. The duration > 0
                            // check keeps an unknown duration from looping forever, and a position
                            // exactly equal to the duration is not reduced.
                            while (duration > 0 && printPos > duration) {
                                printPos = printPos - duration;
                            }
                            mp1.seekTo(printPos);
                        }
                    });
                    bgMusicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // Muting takes priority over bgMusicVolume when the player is created.
                    if (isMuteAble) {
                        bgMusicPlayer.setVolume(0f, 0f);
                    } else {
                        bgMusicPlayer.setVolume(bgMusicVolume, bgMusicVolume);
                    }
                    bgMusicPlayer.prepare();
                    bgMusicPlayer.start();

                } catch (Exception e) {
                    LogUtil.d("test", "playBgMusic-->" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //停止背景音乐
    private void stopBgMusic() {
        // Uses the same lock as playBgMusic, so a stop cannot run while a new player is being set
        // up.
        synchronized (bgMusicLock) {
            try {
                if (bgMusicPlayer != null) {
                    LogUtil.d("test", "playBgMusic-->stopBgMusic");
                    if (bgMusicPlayer.isPlaying()) {
                        bgMusicPlayer.pause();
                    }
                    bgMusicPlayer.release();
                }
            } catch (Exception e) {

            } finally {
                bgMusicPlayer = null;
            }
        }
    }

    /**
     * 点滴视频播放器
     *
     * @param context
     * @param attrs
     */
    public YyPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 点滴视频播放器
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public YyPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setVideoTransitionType(String transitionName, EVideoTransitions transitions) {
        // Only the enum's ordinal is passed, so the GL view depends on the declaration order of
        // EVideoTransitions.
        glSurfaceView.setVideoTransitionType(transitionName, transitions.ordinal());
    }

    // 设置草稿
    public void setDidianDraftModel(DidianDraftModel draftModel, int selectPart) {
        // Uses part 0 as the current part.
        setDidianDraftModel(draftModel, 0, selectPart);
    }

    public void recalcViewport() {
        glSurfaceView.recalcViewport();
    }

    public void setRenderRotation(int rotation) {
        glSurfaceView.setRotation(rotation);
    }

    /**
     * Compared with the chosen part's id in setDidianDraftModel to skip reloading in single-part
     * mode; resetVideoId clears it.
     */
    private String currentVideoId = "";

    public void resetVideoId() {
        currentVideoId = "";
    }

    // 设置数据模型，播放哪个片段
    public void setDidianDraftModel(DidianDraftModel draftModel, int curIndex, final int selectPart) {
        //如果是单素材模式，判断当前片段id是否一致
        if (isSingPartMode && currentVideoId.equalsIgnoreCase(draftModel.videos.get(curIndex).videoID)) {
            return;
        }
        isPrepared = false;
        this.draftModel = draftModel;// 草稿model
        loadPart(this.draftModel.videos.get(curIndex));
        resetFitFullView();
        com.solmedex.media.log.MediaLog.debug("VideoTrack",
                "initData YyPlayer setDidianDraftModel mIsPlaySingPart:" + isSingPartMode + " cur url:" + currentPart.videoUrl);
        for (int j = 0; j < this.draftModel.videos.size(); j++) {
            VideoPartDraftModel part = this.draftModel.videos.get(j);
            // Parts without a transition pass -1 instead of an ordinal.
            glSurfaceView.addVideo(part.videoUrl, part.transitions != null ? part.transitions.ordinal() : -1, part.getFilterConfig(), part.useBeauty, part.rotation, part.videoVolume);
        }
        glSurfaceView.finishAddVideo();
        if (isSingPartMode) {
            // Single-part mode is set after all videos are added, naming the current part's url.
            glSurfaceView.setSingleMode(isSingPartMode, currentPart.videoUrl);
        }

        glSurfaceView.seekTo(selectPart);
    }

    public void seekToStart() {
        // Starts playback from 0 rather than only seeking there.
        startPlayback((long) 0);
    }

    public void startDelayed(int delay) {
        // Uses eventHandler directly, so it must not be called after release, which sets the
        // handler to null.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback((long) getCurProgress());
            }
        }, delay);
    }

    // 从指定位置开始播放
    public void startPlayback(long position) {
        FileLog.i("YyPlayer start position;" + position);
        try {
            if (!isSingPartMode) {
                selectPartAt(Integer.parseInt("" + position));
            }
            if (!isDataValid()) return;
            // 在开启视频播放是开启  消息发送
            startProgressTimer();
            subtitleView.setVideoDurationOffset(getPartStartOffset());
            playView.setOffset(getPartStartOffset());
            glSurfaceView.setMp4Volume(mp4Volume);
            Log.i("VoiceRecord", "GLView YyPlayer setMp4Volume volume:" + mp4Volume);

            // Starts the GL view at the given position; getCurProgress and the timer's
            // getCurrentPosition then report how far playback has gone.
            glSurfaceView.start((int) position);
            setBeautyEnabled(useBeauty);
            // Music follows the draft-wide timeline, so a local position in single-part mode is
            // converted first.
            playBgMusic(isSingPartMode ? toGlobalTime((int) position) : (int) position);
        } catch (Exception e) {
            LogUtil.e("======Exception:" + e.getMessage());
        }
    }

    //刷新单帧
    public void refresh() {
        // Redraws only while paused, for example after a filter change, since playback already
        // renders new frames.
        if (!glSurfaceView.isPlaying()) {
            glSurfaceView.requestRender();
        }
    }

    public void setOnCurVideoPlayFinishCallback(VideoPlayerGLSurfaceView.OnPlayFinishCallback callback) {
        glSurfaceView.setOnCurVideoPlayFinishCallback(callback);
    }

    /**
     * Unlike finishPlayback, this neither reports a final position nor requests a frame.
     */
    public void pausePlayback() {
        glSurfaceView.pause();
        stopProgressTimer();
        stopBgMusic();
        stopVoiceOver();
        if (playerListener != null) {
            playerListener.onPlayStopped();
        }
    }

    public void finishPlayback() {
        glSurfaceView.pause();
        // Reports the final position 500 ms later through the View's own queue, so it still fires
        // after release has cleared eventHandler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onProgress(glSurfaceView.getCurrentPosition());
                }
            }
        }, 500);

        stopProgressTimer();
        stopBgMusic();
        stopVoiceOver();
        if (playerListener != null) {
            playerListener.onPlayStopped();
        }
        // Requests one more render so the paused frame stays on screen.
        renderFrame();

    }

    public boolean isRenderReady() {
        return isRenderReady;
    }

    public boolean isPlaying() {
        return glSurfaceView.isPlaying();
    }

    //seekTo为异步操作
    public void seekTo(long position, ProgressListener2 seekListener) {
        if (glSurfaceView.isPlaying()) return;
        this.seekListener = seekListener;
        glSurfaceView.seekTo((int) position);
        if (isSingPartMode) {
            playView.seekTo(toGlobalTime(Integer.valueOf(position + "")));
        } else {
            playView.seekTo(Integer.valueOf(position + ""));
        }
    }

    public void renderFrame() {
        glSurfaceView.requestRender();
    }

    public void seekToPosition(long position) {
        seekTo(position, null);
    }

    /**
     * 截屏合并操作分离
     *
     * @param cb
     */
    public void takeScreenshot(final ScreenshotCallback cb) {
        // The view bitmap is captured synchronously before the GL capture is requested. The
        // callback receives null if either capture is null, otherwise the GL bitmap, merged with
        // the view bitmap when isBpCover is true.
        if (cb == null) return;
        final Bitmap viewBitmap = PictureUtil.getBitmapFromView(this);
        glSurfaceView.takeShot(new VideoPlayerGLSurfaceView.TakeShotCallback() {
            @Override
            public void takeShotOK(Bitmap bitmap) {
                if (bitmap == null) {
                    cb.onShot(null);
                    return;
                }
                if (viewBitmap == null) {
                    cb.onShot(null);
                    return;
                }
                if (isBpCover) {
                    bitmap = PictureUtil.mergeBitmap(bitmap, viewBitmap);
                }
                cb.onShot(bitmap);
            }
        });
    }

    public void startSeek() {
        playView.onStartSeek();
    }

    public void stopSeek(long position) {
        playView.onStopSeekTo(Integer.valueOf(position + ""));
    }

    public int getDuration() {
        return glSurfaceView.getDuration();
    }

    /**
     * Stores and applies both volumes through the two setters below.
     */
    public void setVolume(float bgMusicVolume, float mp4Volume) {
        setBgMusicVolume(bgMusicVolume);
        setMp4Volume(mp4Volume);
    }

    //设置静音
    public void setMuteAble(boolean muteAble) {
        // The GL view is muted at once; background music and voice-over read isMuteAble only when
        // their next player is created.
        isMuteAble = muteAble;
        glSurfaceView.setMuteAble(muteAble);
    }

    // 设置背景音量
    public void setBgMusicVolume(float bgMusicVolume) {
        // Applied at once to a running music player, and kept for the next one.
        this.bgMusicVolume = bgMusicVolume;
        if (bgMusicPlayer != null) {
            bgMusicPlayer.setVolume(bgMusicVolume, bgMusicVolume);
        }
    }

    // 旋转片段
    public void rotateVideo(int rotation) {
        glSurfaceView.rotate(rotation);
        // The rotation is also written into the current part model, so it needs a loaded part.
        currentPart.rotation = rotation;
    }

    // 视频音量
    public void setMp4Volume(float mp4Volume) {
        // Sets the field and the GL view together, so getMp4Volume matches what is playing.
        this.mp4Volume = mp4Volume;
        glSurfaceView.setMp4Volume(mp4Volume);
    }

    public float getMp4Volume() {
        return mp4Volume;
    }

    public void setFitFullView(boolean fitFullView) {
        glSurfaceView.setFitFullView(fitFullView);
    }

    public void applyFilter(final EYyFilter filter) {
        // Only the filter's config is passed to the GL view.
        glSurfaceView.setFilterWithConfig(filter.getConfig());
    }

    // 美颜
    public void setBeautyEnabled(boolean flag) {
        // The flag lasts until the next loadPart, which resets it from the part's useBeauty.
        useBeauty = flag;
        if (flag) {
            glSurfaceView.setFilterBeauty();
        } else {
            glSurfaceView.removeFilterBeauty();
        }
    }

    public void setGreenFilter(Bitmap bitmap) {
        glSurfaceView.setFilterGreen(bitmap);
    }

    public void setGreenType(int val) {
        glSurfaceView.setGreenType(val);
    }

    public void setColorToReplaceParams(float simi, float smooth) {
        glSurfaceView.setColorToReplaceParams(simi, smooth);
    }

    // 视频画布的宽
    public int getVideoViewWidth() {
        return glSurfaceView.getViewWidth();
    }

    // 视频画布的高
    public int getVideoViewHeight() {
        return glSurfaceView.getViewHeight();
    }

    // 是否绘制后暂停
    public void setIsPauseAfterDraw(boolean isPauseAfterDraw) {
        glSurfaceView.setIsPauseAfterDraw(isPauseAfterDraw);
    }

    // 是否播放选择部分
    public void setIsPlaySingPart(boolean isPlaySingPart) {
        // Must be set before setDidianDraftModel, which reads it to choose single-part handling.
        isSingPartMode = isPlaySingPart;
    }

    public void setIsBpCover(boolean isBpCover) {
        this.isBpCover = isBpCover;
    }

    public void playSingleEffect(VideoEffectMeta ev) {
        playView.alwaysPlayOneEffect(ev);
    }

    // 设置字幕编辑
    public void setLocked(boolean lock) {
        subtitleView.setLocked(lock);
    }

    // 设置当前片段
    public void switchToPart(int index) {
        // Indexes at or past the part count are ignored. This reloads the part's overlays and
        // offset but does not register videos or seek.
        if (index >= draftModel.videos.size()) {
            return;
        }
        loadPart(draftModel.videos.get(index));
    }

    boolean unusedFlagC = false;


    private boolean mHides = false;

    private boolean unusedFlagD = false;

    /**
     * Set in surfaceCreated.
     */
    protected Display display;
    // 消息对象
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress = 0;
            switch (msg.what) {
                case 1://player进度位移
                    // Progress is reported only while both playing flags are true, and is capped
                    // at the duration; for example, 10040 with a 10000 duration reports 10000.
                    if (glSurfaceView.isPlaying() && glSurfaceView.isGloablPlaying()) {
                        if (subtitleView != null) {
                            subtitleView.postInvalidate();
                        }
                        if (playerListener != null) {
                            progress = glSurfaceView.getCurrentProgress();
                            if (progress >= glSurfaceView.getDuration()) {
                                progress = glSurfaceView.getDuration();
                            }
                            playerListener.onProgress(progress);
                        }
                    } else {
                        return;
                    }
                    break;
                case 2://背景音乐&配音
                    // The video position is converted to draft time, music is kept running, and a
                    // voice-over whose range contains it starts at the offset into its clip.
                    // Example: progress 4500 with a clip starting at 3000 plays from 1500.
                    if (!glSurfaceView.isPlaying()) return;
                    progress = (Integer) msg.obj;
                    if (isSingPartMode) {
                        progress = toGlobalTime(progress);
                    }
                    //播放背景音乐
                    playBgMusic(progress);
                    //播放人声
                    VideoVoiceOverDraftModel pvo = findVoiceOverAt(progress);
                    if (pvo != null && !isVoiceOverPlaying) {
                        int ps = Integer.valueOf(pvo.start);
                        playVoiceOver(pvo.url, progress - ps);
                    }
                    break;
                case 3:
                    if (prepareListener != null) {
                        prepareListener.onPrepared3();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Gives the subtitle overlay the same progress value that message 1 reports to the listener.
     */
    private MovableView.OnGetCurrentProgress progressProvider = new MovableView.OnGetCurrentProgress() {
        @Override
        public int getCurrentProgress() {
            return glSurfaceView.getCurrentProgress();
        }
    };

    // 设置播放回调
    public void setOnYyPlayerListener(PlayerListener listener) {
        // Receives progress, start, stop and completion events.
        playerListener = listener;
    }

    public void setOnYyPlayerPrepareListener(PrepareListener listener) {
        prepareListener = listener;
    }

    public void onActivityPause() {
        // Rendering stays marked not ready until the GL view calls its ready callback again after
        // resume.
        isRenderReady = false;
        playView.onPause();
        glSurfaceView.onSurfaceDeinit();
        stopBgMusic();
    }

    public void onActivityResume() {
        // playView is resumed before the GL surface is set up again, mirroring the reverse order
        // in onActivityPause.
        playView.onResume();
        glSurfaceView.onSurfaceInit();
    }

    /**
     * Shared with ProgressTask so release and the timer's posting cannot interleave.
     */
    private final Object playerLock = new Object();

    //释放资源
    public void release() {
        // After this, eventHandler is null; the timer task and GL callbacks check for that and do
        // nothing, but startDelayed cannot be used.
        synchronized (playerLock) {
            glSurfaceView.release();
            playView.release();
            subtitleView.release();
            stopProgressTimer();
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }
            if (voiceOverPlayer != null) {
                voiceOverPlayer.release();
            }
            if (eventHandler != null) {
                eventHandler.removeCallbacksAndMessages(null);
            }
            eventHandler = null;
        }
    }

    /**
     * onProgress receives getCurrentProgress capped at the duration during playback, and
     * getCurrentPosition once more 500 ms after finishPlayback.
     */
    public interface PlayerListener {
        /**
         * 进度变动回调
         *
         * @param progress
         */
        void onProgress(long progress);

        /**
         * 全部播放完成回调
         */
        void onPlayComplete();

        /**
         * 播放
         */
        void onPlayStart();

        /**
         * 停止播放
         */
        void onPlayStopped();
    }

    /**
     * onPrepared3 runs on the handler's thread about 100 ms after the GL player reports it is
     * prepared.
     */
    public interface PrepareListener {
        void onPrepared3();
    }

    /**
     * onSeekPosition receives the GL player's current position once an asynchronous seek
     * completes.
     */
    public interface ProgressListener2 {
        /**
         * 指定进度完成
         *
         * @param progress
         */
        void onSeekPosition(int progress);

    }

    /**
     * onShot receives null when either the view capture or the GL capture failed.
     */
    public interface ScreenshotCallback {
        void onShot(Bitmap img);
    }

    public void setSubtitleVisiable(boolean visibility) {
    }

    private int currentPartIndex = -1;
}
