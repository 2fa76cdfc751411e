/*
 * Plays an audio course: a MediaPlayer plays the courseware audio while an AlbumGLSurfaceView in
 * audio-course mode shows the script pictures, each for its own duration. setData measures the
 * audio length with a temporary MediaPlayer, sets up the seek bar and total-time text, then loads
 * the pictures and installs a progress source that gives the surface the audio position and length
 * as its clock. play prepares the audio and seeks it; when the seek completes, the audio starts
 * and the surface jumps to the same position. Surface and audio callbacks are posted to a Handler
 * as messages 1 (progress), 2 (prepared) and 3 (completion), which update the seek bar, the time
 * text and the play button, and notify the listener.
 */
package com.solmedex.omsdk.views.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.album.AlbumImageParam;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.view.AlbumGLSurfaceView;

public class YyAudioCoursePlayer extends FrameLayout {
    AlbumGLSurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private CoursewareDidianDraftModel courseware;
    private List<AlbumImageParam> picList;
    private YyAudioCoursePlayerListener listener;
    private boolean playing = false;
    private int duration = 0;
    /**
     * Makes onPrepared2 fire at most once per setData, even if the surface reports prepared again.
     */
    private boolean durationNotified = false;
    ImageView playButton;//开始暂停图片
    SeekBar seekBar;
    LinearLayout controller;
    TextView playingTimeView, totalTimeView;
    private boolean pendingFlag = false;

    public boolean isPlaying() {
        return playing;
    }

    public interface YyAudioCoursePlayerListener {
        void onPrepared2(int duration);

        void onProgress(int progress);

        void onCompletion2();

    }

    public void setOnAudioCoursePlayerListener(YyAudioCoursePlayerListener listener) {
        this.listener = listener;
    }


    public YyAudioCoursePlayer(@NonNull Context context) {
        super(context);
        initView();
    }

    public YyAudioCoursePlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YyAudioCoursePlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Created with no explicit looper, so it binds to the looper of the thread that constructs the
     * view, and the view updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    int progress = message.arg1;
                    playingTimeView.setText(TimeFormatter.formatMinSec(progress));
                    seekBar.setProgress(progress);
                    // This message is only posted when a listener was set at send time (see
                    // surfaceListener.onProgress).
                    listener.onProgress(progress);

                    break;
                case 2:
                    // A zero surface duration sends nothing, and durationNotified stays false so a
                    // later prepare can still notify.
                    if (listener != null && surfaceView.getDuration() != 0) {
                        if (!durationNotified) {
                            listener.onPrepared2(surfaceView.getDuration());
                            durationNotified = true;
                        }
                    }
                    break;
                case 3:
                    LogUtil.d(tag + " mMediaPlayer===onCompletion!!!");

                    // Detached so completion is not reported again until play installs a fresh
                    // listener.
                    mediaPlayer.setOnCompletionListener(null);

                    playing = false;
                    // Returns the button to its play image, the same one stop uses.
                    playButton.setBackgroundResource(R.drawable.om_btn_video_play_cover);

                    if (listener != null) {
                        listener.onCompletion2();
                    }

                    break;
            }
        }
    };

    public final String tag = "TAG_YyAudioCoursePlayer";
    /**
     * Lets the surface follow the audio. Before the first play there is no player, so progress
     * reads 0; the length is the duration measured in setData.
     */
    private AlbumGLSurfaceView.ProgressSource progressListener = new AlbumGLSurfaceView.ProgressSource() {
        // 当前音频播放位置
        @Override
        public int getProgress2() {
            if (null != mediaPlayer) {
                return mediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        }

        // 音频总时长
        @Override
        public int getDuration2() {
            return duration;
        }
    };
    private AlbumGLSurfaceView.PlaybackListener surfaceListener = new AlbumGLSurfaceView.PlaybackListener() {
        //Callback when player get ready.
        @Override
        public void onPrepared() {

            LogUtil.d(tag + " onPrepared()");
            // Blur is switched off on every prepare before the prepared message is posted.
            surfaceView.setBlurEnabled(false);
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }

        //Callback when play progress changes.
        @Override
        public void onProgress(int progress) {

            LogUtil.d(tag + " onProgressChanged===progress:" + progress + ";duration:" + surfaceView.getDuration());

            if (listener == null) {
                return;
            }

            if (playing) {

                // Ticks at 0 are dropped, so a report of the start position does not reset the
                // seek bar or the time text.
                if (progress != 0) {

                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }

            }
        }

        //Callback when play complete.
        @Override
        public void onFinished() {

            // Only logs; end of playback is driven by the audio player's completion (message 3).
            LogUtil.d(tag + " onComplete()");
        }
    };

    /**
     * 开始播放函数，从progress处开始<br>
     *
     * @param progress
     */
    public void play(final int progress) {
        LogUtil.d(tag + " play:progress:" + progress + ";mIsPlaying:" + playing);
        // A second play while playing is ignored; after stop, playing again goes through a full
        // reset and prepare.
        if (playing) return;
        try {
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            }
            // Puts a new or reused player back into its idle state so setDataSource can be called
            // again.
            mediaPlayer.reset();
            // If setData has not been called, courseware is null; the exception is caught below,
            // so play logs and returns with the flag still false.
            mediaPlayer.setDataSource(courseware.audioPath);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            });
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The audio is positioned at the requested time before it starts.
                    mediaPlayer.seekTo(progress);

                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Audio starts only after the seek has finished, and the pictures are then
                    // moved to the same time. For example, play(30000) starts both at 30 s.
                    mp.start();
                    surfaceView.seekTo(progress);
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            // Any failure in the setup (bad path, prepare error, missing data) leaves the button
            // and the flag unchanged.
            LogUtil.e(tag + "   ====play start error:" + e.getMessage());
            return;
        }
        // Marked playing once prepare has returned, which can be before the seek-complete callback
        // actually starts the audio.
        playButton.setBackgroundResource(R.mipmap.om_btn_play_cover_pause);
        playing = true;
    }


    /**
     * 停止播放函数<br>
     */
    public void stop() {
        // The pictures are always paused; the audio is paused only if it is actually running. The
        // next play reprepares the audio from its own progress argument.
        surfaceView.pausePlayback();
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        playButton.setBackgroundResource(R.drawable.om_btn_video_play_cover);
        playing = false;
    }

    /**
     * 设置课件
     *
     * @param courseware
     */
    public void setData(CoursewareDidianDraftModel courseware) {
        durationNotified = false;

        this.courseware = courseware;

        // 取音频总时长
        MediaPlayer mp = MediaPlayer.create(getContext(), Uri.parse(courseware.audioPath));
        try {
            mp.reset();
            mp.setDataSource(courseware.audioPath);
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        totalTimeView.setText(TimeFormatter.formatMinSec(duration));
        // The seek bar max is the duration in milliseconds, the same unit as the progress messages
        // and seekTo.
        seekBar.setMax(duration);
        seekBar.setProgress(0);
        LogUtil.w(tag + " === mediaPlayer.getDuration()" + duration);

        // Runs after the duration is set, so the progress source reports the new length.
        loadPics();
    }

    /**
     * 设置播放时间<br>
     *
     * @param progress
     */
    public void seekTo(int progress) {
        // Moves only the pictures and the controls; the audio position is set by the next call to
        // play.
        surfaceView.doSeek(progress);
        seekBar.setProgress(progress);
        playingTimeView.setText(TimeFormatter.formatMinSec(progress));
    }

    private void loadPics() {

        // 重置图片列表
        surfaceView.clearImageParams();
        surfaceView.setPlayerProgressListener(progressListener);

        if (null == picList) {
            picList = new ArrayList<>();
        }
        // Cleared on every load, so with no script models the surface is left with no images.
        picList.clear();

        if (null == courseware || null == courseware.scriptModels || courseware.scriptModels.size() == 0) {

            return;
        }

        for (CoursewarePicModel model : courseware.scriptModels) {
            AlbumImageParam param = new AlbumImageParam();
            param.setUrl(model.path);
            param.setDuration(model.duration);
            // Every picture gets transition type -1.
            param.setTransitionType(-1);
            picList.add(param);
            surfaceView.addImageParam(param);
        }
        // Recomputed once, after every picture has been added.
        surfaceView.recalculateDuration();
    }

    /**
     * 获取音频总时长<br>
     *
     * @return
     */
    public int getDuration() {
        return duration;
    }

    public AlbumGLSurfaceView getAlbumGLSurfaceView() {
        return surfaceView;
    }


    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.om_yy_audiocourse_player, null);
        surfaceView = (AlbumGLSurfaceView) rootView.findViewById(R.id.surfaceview);
        controller = (LinearLayout) rootView.findViewById(R.id.view_bottom);
        seekBar = (SeekBar) controller.findViewById(R.id.seekbar);
        totalTimeView = (TextView) controller.findViewById(R.id.tv_total_time);
        playButton = (ImageView) rootView.findViewById(R.id.iv_btn_play);
        playingTimeView = (TextView) controller.findViewById(R.id.tv_playing_time);
        surfaceView.setOnPreparedListener(surfaceListener);
        // Set once when the view is built, before any data is loaded.
        surfaceView.setIsAudioCourseMode(true);
        addView(rootView);

    }


    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * 暂停或恢复播放动作，只供activity或者fragment onPause和onResume方法调用
     */
    public void pause() {
        surfaceView.onPause();
    }

    public void resume() {
        surfaceView.onResume();

        // 播放中则让画面与音频位置同步
        if (playing) {
            // mediaPlayer is non-null here because playing becomes true only after play has built
            // and prepared it. For example, returning at 42 s of audio moves the pictures to 42 s.
            surfaceView.seekTo(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * 回收音视频播放资源，可在Activity或者Fragment调用
     */

    public void release() {
        // Clearing the flag and nulling the player makes the next play create a new MediaPlayer.
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        surfaceView.releaseResources();
    }

    public ImageView getPlayBtnImageView() {
        return playButton;
    }

    public LinearLayout getController() {
        return controller;
    }


    public void setPlayBtnVisable(int visablility) {
        playButton.setVisibility(visablility);
    }

    public void setControllerVisable(int visablility) {
        controller.setVisibility(visablility);
    }
}
