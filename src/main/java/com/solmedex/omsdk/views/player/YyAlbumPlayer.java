/*
 * Shows an album slideshow on an AlbumGLSurfaceView, with a locked MovableView on top that draws
 * timed subtitles. setData reads the first didian draft, loads its image params into the surface,
 * recomputes the duration, then applies the theme and optional looping background music before
 * rebuilding the subtitles. The subtitle layer reads its time from the surface's progress, so both
 * layers run on one clock. The playing flag is set by play and cleared by stop or by reaching the
 * end in onProgress, and it gates the progress and finish callbacks sent to the registered
 * listener.
 */
package com.solmedex.omsdk.views.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.combine.VideoCombineUtils;

import java.util.List;

import org.wysaid.view.AlbumGLSurfaceView;
import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * 相册播放器<br>
 * 通过AlbumGLSurfaceView实现播放，字幕通过{@link MovableView}显示<br>
 * 通过{@link #setData(FilmVideoBiz)} 设置数据，<br>
 * 通过{@link #play(int)}播放{@link #stop()}停止{@link #release}资源回收<br>
 */

public class YyAlbumPlayer extends FrameLayout {

    private AlbumGLSurfaceView surfaceView;
    private MovableView subtitleView;

    private AlbumDidianDraftModel draft;
    private YyAlbumPlayerListener listener;
    /**
     * Only while this is true are progress ticks forwarded and end of playback detected.
     */
    private boolean playing = false;
    private int duration = 0;


    public YyAlbumPlayer(@NonNull Context context) {
        super(context);
        initView();
    }

    public YyAlbumPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YyAlbumPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * 监听播放器播放各状态信息
     */
    public interface YyAlbumPlayerListener {
        void onPrepared(int duration);

        void onPlayFinished();

        void onProgress(int progress);

        void onSnapshot(Bitmap bitmap);

    }

    /**
     * 添加监听器
     */

    public void setOnYyAlbumPlayerListener(YyAlbumPlayerListener listener) {
        this.listener = listener;
    }


    /**
     * initial ui
     */

    private void initView() {
        // Inflated without a parent, so the tree is attached only by the addView call below.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.om_yy_album_player, null);
        surfaceView = (AlbumGLSurfaceView) rootView.findViewById(R.id.surfaceview);

        subtitleView = (MovableView) rootView.findViewById(R.id.mv_subtitle);
        subtitleView.setLocked(true);

        // The subtitle layer asks for the current time through this callback, so the start/end
        // windows given to each TextEffect are matched against the surface's playback position.
        subtitleView.setmOnGetCurrentProgressListener(new MovableView.OnGetCurrentProgress() {
            @Override
            public int getCurrentProgress() {
                return surfaceView.getProgress();
            }
        });

        // Surface events reach the outer listener only through preparedListener.
        surfaceView.setOnPreparedListener(preparedListener);

        addView(rootView);

    }

    public void setAlbumTheme(AlbumTheme albumTheme) {

        if (surfaceView != null) {
            surfaceView.setAlbumTheme(albumTheme);
        }

    }


    /**
     * Field initializers run after super() returns but before the constructor body calls initView,
     * so this is already non-null when it is registered.
     */
    private AlbumGLSurfaceView.PlaybackListener  preparedListener = new AlbumGLSurfaceView.PlaybackListener() {

        //Callback when player get ready.
        @Override
        public void onPrepared() {
            // A zero duration, for example before any images have been added, suppresses the
            // prepared callback.
            if (listener != null && surfaceView.getDuration() != 0) {
                listener.onPrepared(surfaceView.getDuration());
            }
        }

        //Callback when play progress changes.
        @Override
        public void onProgress(int progress) {

            if (listener == null) {
                return;
            }

            if(playing){
                listener.onProgress(progress);
                // Example: with a duration of 15000 and a tick at 15000, playing is cleared first,
                // so later ticks are ignored and onPlayFinished fires once per play.
                if (progress >= surfaceView.getDuration()) {
                    playing = false;
                    onPlayStopped();
                    listener.onPlayFinished();
                }
            }
        }

        //Callback when play complete.
        @Override
        public void onFinished() {
            // The listener is not told here; it learns that playback finished only from the
            // progress check above.
            onPlayStopped();
        }
    };

    /**
     * set data
     *
     * @param biz
     */
    public void setData(FilmVideoBiz biz) {
        // 重置图片列表
        surfaceView.clearImageParams();
        // Requires a non-empty didianList whose first entry is an AlbumDidianDraftModel, otherwise
        // this throws; any other entries are ignored.
        draft = (AlbumDidianDraftModel) biz.getMetadataDraftModel().didianList.get(0);
        for (AlbumImageParam param : draft.getAlbumImageParamList()) {
            surfaceView.addImageParam(param);
        }
        // Recomputed after every image has been added, so the total covers the whole new list.
        surfaceView.recalculateDuration();
        AlbumTheme albumTheme = draft.albumThemeDraftModel.getTheme(getContext());
        surfaceView.setAlbumTheme(albumTheme);
        if (null != draft.bgMusic) {

            AlbumTheme.BgSoundModel bgSoundModel = new AlbumTheme.BgSoundModel();
            bgSoundModel.isLoop = true;
            bgSoundModel.start = 0;
            // The sound length is the cropped span. For example, cropStart 2000 and cropEnd 12000
            // give an end of 10000, and isLoop repeats it.
            bgSoundModel.end = (draft.bgMusic.cropEnd - draft.bgMusic.cropStart);
            bgSoundModel.isAsset = false;
            bgSoundModel.url = draft.bgMusic.url;
            bgSoundModel.volume = draft.bgMusic.volume;
            surfaceView.setAlbumBgSound(bgSoundModel);
        }

        setSubtitle(draft.subtitle);
    }


    public void setSubtitle(List<VideoSubtitleDraftModel> subtitleModels) {
        // A null list keeps the current subtitles, while an empty list clears them all.
        if (subtitleModels == null) {
            return;
        }
        subtitleView.removeAllMovables();
        if (!subtitleModels.isEmpty()) {

            for (VideoSubtitleDraftModel model : subtitleModels) {
                TextEffect textEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(model.subtitleStyle));
                textEffect.id = model.id;
                textEffect.setTypeFace(model.subtitleTypeface.getPath());
                textEffect.init(model.text, TextEffect.DEFAULT_TEXT_SIZE, getContext().getApplicationContext());
                // Start and end are stored as strings; non-numeric text throws
                // NumberFormatException.
                textEffect.setStartEnd(Integer.parseInt(model.start), Integer.parseInt(model.end));
                // Accepts colour strings such as "#FF0000"; an unparseable value throws
                // IllegalArgumentException.
                textEffect.setTextColor(Color.parseColor(model.color));

                float scale = Movable.modelScale2ViewScale(model.scale);
                float rotation = model.rotation;

                // midPointF holds "x,y". For example, "120.5,340" gives x 120.5 and y 340; a
                // string without a comma throws on index 1.
                float x = Float.valueOf(model.midPointF.split(",")[0]);
                float y = Float.valueOf(model.midPointF.split(",")[1]);
                PointF translate = Movable.modelPosition2ViewPosition(new PointF(x, y));

                Log.i("AddSubtitle", "YyAlbumPlayer model:" + model + " x:" + translate.x + " y:" + translate.y + " scale:" + (scale) + " modelScale:" + model.scale + " rotation:" + rotation + " text:" + model.text + " color:" + model.color);
                subtitleView.addMovable(textEffect, scale, rotation, translate, false);
            }
        }

    }

    public void play(int progress) {
        // The flag is set before seeking, so ticks that follow the seek are already forwarded.
        playing = true;
        surfaceView.seekTo(progress);
        onPlayStarted();
    }


    public void setIsPauseAfterFirsetDraw(boolean isPauseAfterFirsetDraw) {
        surfaceView.setIsPauseAfterFirsetDraw(isPauseAfterFirsetDraw);
    }

    //截图，结果通过监听器回调
    public void takeSnapshot() {
        surfaceView.takeScreenshot(new VideoPlayerGLSurfaceView.TakeShotCallback() {
            @Override
            public void takeShotOK(Bitmap bitmap) {
                LogUtil.d("YyAlbumPlayer takeShot bitmap callback");
                // A null bitmap is only logged and is still passed to onSnapshot.
                if (bitmap == null) {
                    LogUtil.d("YyAlbumPlayer takeShot bitmap is null");
                }

                if (listener != null) {
                    listener.onSnapshot(bitmap);
                }

            }
        });
    }
    public void seekTo(int progress) {
        // Unlike play, this moves the position without touching the playing flag.
        surfaceView.doSeek(progress);
    }

    public void stop() {
        // Cleared before pausing so that ticks still arriving are no longer forwarded.
        playing = false;
        surfaceView.pausePlayback();
        onPlayStopped();
    }

    public boolean isPlaying() {
        return playing;
    }





    /**
     * 暂停或恢复播放动作，只供activity或者fragment onPause和onResume方法调用
     */
    public void pause() {
        // Only forwards the GL surface lifecycle; the playing flag is not changed.
        surfaceView.onPause();
    }

    public void resume() {
        surfaceView.onResume();
    }

    /**
     * 回收音视频播放资源，可在Activity或者Fragment调用
     */
    public void release() {
        surfaceView.releaseResources();
        subtitleView.release();
    }


    public int getCurrentProgress() {
        return surfaceView.getProgress();
    }

    public int getDration() {
        return duration;
    }

    private void onPlayStarted() {
    }

    private void onPlayStopped() {
    }

}
