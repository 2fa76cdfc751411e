/*
 * Plays an audiobook made of consecutive audio parts behind a GL cover view, with optional looping
 * background music. The timeline is the parts' durations laid end to end. play(pre) finds the part
 * that contains pre, prepares a MediaPlayer for that part's file, seeks to the offset inside it
 * and moves on to the next part when it completes. Meanwhile the GL view asks back for overall
 * progress, computed as the total of the earlier parts plus the current player position. setData
 * must run before play because both rely on filmVideo and currentPart, and stop releases both
 * players and pauses the view.
 */
package com.solmedex.omsdk.views.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.models.draft.VideoBgMusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

import org.wysaid.view.AlbumGLSurfaceView;
import org.wysaid.view.SoundReadingGLSurfaceView;

public class YyFmPlayer extends FrameLayout {

    //图片专辑
    private SoundReadingGLSurfaceView soundReadingView;

    //分段音频播放
    private MediaPlayer mediaPlayer;

    //背景音
    private MediaPlayer bgMusicPlayer;

    /**
     * True from play until stop, a failed prepare, or the view reporting the end; the GL view
     * reads it through isPlaying of the progress listener.
     */
    private boolean playing = false;

    //背景音乐是否播放
    private boolean bgMusicPlaying = false;
    /**
     * Receives prepared, progress and finished events; every use checks it for null, so leaving it
     * unset is allowed.
     */
    private YyAlbumPlayer.YyAlbumPlayerListener albumPlayerListener;
    private VideoBgMusicDraftModel bgMusicDraft;
    private FilmVideoBiz filmVideo;
    private ABPartDraftModel currentPart;
    /**
     * Set through setIsNeedPlayBgm; while false, playBgMusic returns at once and background music
     * never starts.
     */
    private boolean needPlayBgm = false;

    public YyFmPlayer(@NonNull Context context) {
        super(context);
        initView();
    }

    public YyFmPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YyFmPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Relays the GL view's playback events to albumPlayerListener.
     */
    private AlbumGLSurfaceView.PlaybackListener albumProgressListener = new AlbumGLSurfaceView.PlaybackListener() {
        @Override
        public void onPrepared() {
            if (albumPlayerListener != null) {
                // 播放器准备好了
                albumPlayerListener.onPrepared(soundReadingView.getDuration());
            }
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.d("YyFmPlayer onProgressChanged:progress:" + progress + ";duration:" + soundReadingView.getDuration());

            if (albumPlayerListener == null) {
                return;
            }

            // Progress 0 and progress while stopped are dropped; clearing playing before
            // onPlayFinished means a later tick at or past the duration cannot report the end a
            // second time.
            if (playing && progress != 0) {
                // 简单的状态判断
                albumPlayerListener.onProgress(progress);
                // 播放器播放完毕了
                if (progress >= soundReadingView.getDuration()) {
                    playing = false;
                    albumPlayerListener.onPlayFinished();
                }
            }
        }

        @Override
        public void onFinished() {
            //播放完成
            LogUtil.d("YyFmPlayer player play completed");
            playing = false;
            if (albumPlayerListener != null) {
                albumPlayerListener.onPlayFinished();
            }
        }
    };

    private SoundReadingGLSurfaceView.PlayerProgressListener soundReadingProgressListener = new SoundReadingGLSurfaceView.PlayerProgressListener() {
        @Override
        public int getDuration3() {
            // Total length of the audiobook, handed to the view together with the overall position
            // below.
            return filmVideo.getABDidianDraftModel().getTotalDuration();
        }

        @Override
        public int getProgress3() {
            if (mediaPlayer != null) {
                try {
                    // Overall position is the summed length of the parts before currentPart plus
                    // the position within the current file; with parts of 3000, 5000 and 2000 ms
                    // and the second part at 1000 ms this returns 4000. Any player exception
                    // yields 0.
                    int beforeDuration = getBeforeDuration();
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    return beforeDuration + currentPosition;
                } catch (Exception e) {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }
    };

    /**
     * 播放背景音乐
     */
    private void playBgMusic(final int beginPos) {
        LogUtil.d("YyFmPlayer ====playBgMusic:" + beginPos);

        if (!needPlayBgm) {//不用播放
            return;
        }

        if (bgMusicDraft == null) {
            return;
        }

        String url = bgMusicDraft.url;

        // The flag is set before preparing, so a second call while a track is active returns here
        // instead of building another player.
        if (bgMusicPlaying) return;
        if (!TextUtils.isEmpty(url)) {
            bgMusicPlaying = true;
            //播放
            try {
                // A player left from an earlier track is released before a new one is built.
                if (bgMusicPlayer != null) {
                    bgMusicPlayer.pause();
                    bgMusicPlayer.release();
                    bgMusicPlayer = null;
                }
                bgMusicPlayer = new MediaPlayer();
                bgMusicPlayer.reset();
                bgMusicPlayer.setDataSource(url);
                // The start offset wraps the overall position around the cropped span; for
                // beginPos 25000 with cropStart 2000 and cropEnd 12000 the span is 10000 and the
                // seek goes to 5000, passed to seekTo as is rather than added to cropStart.
                final int seekOffset = beginPos % (bgMusicDraft.cropEnd - bgMusicDraft.cropStart);
                bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The track loops: the player is dropped, the flag cleared, and
                        // playBgMusic(0) starts again from offset 0 as long as needPlayBgm is
                        // still true.
                        if (bgMusicPlayer != null) {
                            bgMusicPlayer.release();
                            bgMusicPlayer = null;
                        }
                        bgMusicPlaying = false;
                        playBgMusic(0);
                    }
                });

                bgMusicPlayer.setVolume(bgMusicDraft.volume, bgMusicDraft.volume);
                bgMusicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Start waits for prepare and then the seek to finish, so the track begins at
                // seekOffset rather than at zero.
                bgMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(seekOffset);

                    }
                });
                bgMusicPlayer.prepare();
            } catch (Exception e) {
            }
        }
    }

    private void stopBgMusic() {
        try {
            // Release runs only while bgMusicPlaying is set; the finally block clears the flag and
            // the reference in every case, even if pause or release throws.
            if (bgMusicPlayer != null && bgMusicPlaying) {
                LogUtil.d("test", "playBgMusic-->stopBgMusic");
                bgMusicPlayer.pause();
                bgMusicPlayer.release();
            }
        } catch (Exception e) {
        } finally {
            bgMusicPlaying = false;
            bgMusicPlayer = null;
        }
    }

    /**
     * 查找那一段
     */
    private void findPartAt(int position) {
        // Walks the running sum of part durations and keeps the first part whose end lies past
        // position; with parts 3000, 5000, 2000 a position of 4000 selects the second, since 3000
        // is not greater than 4000 but 8000 is. A position at or beyond the total leaves
        // currentPart unchanged.
        int temp = 0;
        for (ABPartDraftModel part : filmVideo.getABDidianDraftModel().audios) {
            temp += part.duration;
            if (temp > position) {
                currentPart = part;
                return;
            }
        }
    }

    /**
     * 当前段之前所有段的总时长
     */
    private int getBeforeDuration() {
        // Parts are matched by id ignoring case and the sum stops at the first match; if no id
        // matches, the total of all parts is returned.
        int temp = 0;
        for (ABPartDraftModel part : filmVideo.getABDidianDraftModel().audios) {
            if (currentPart.id.equalsIgnoreCase(part.id)) {
                break;
            }
            temp += part.duration;
        }
        return temp;
    }

    /**
     * 总进度在所在段内的进度
     */
    private int getProgressInPart(int position) {
        // Subtracts whole parts until the remainder goes negative, then adds that part back;
        // position 4000 with parts 3000, 5000, 2000 gives 1000 - 5000 = -4000, restored to 1000.
        // Position 10000 ends at exactly 0 and returns 0.
        int res = position;
        for (ABPartDraftModel part : filmVideo.getABDidianDraftModel().audios) {
            res -= part.duration;
            if(res<0){
                res = res + part.duration;
                break;
            }
        }
        return res;
    }

    private boolean isLastPart() {
        List<ABPartDraftModel> partDraftModels = filmVideo.getABDidianDraftModel().audios;
        // Compares only with the final entry; audios must be non-empty or get throws.
        ABPartDraftModel last = partDraftModels.get(partDraftModels.size() - 1);
        if (currentPart.id.equalsIgnoreCase(last.id)) {
            return true;
        }
        return false;
    }

    private int getNextABPartBeginPos() {
        // Returns the end time of currentPart, which is where the following part begins; with the
        // second of 3000, 5000, 2000 current it returns 8000.
        int temp = 0;
        for (ABPartDraftModel part : filmVideo.getABDidianDraftModel().audios) {//临时量从0开始加

            temp += part.duration;
            if (currentPart.id.equalsIgnoreCase(part.id)) {
                return temp;
            }
        }
        return temp;
    }

    public void play(int pre) {
        LogUtil.e("YyFmPlayer   ====play start pre:" + pre);

        // Raised before the GL view starts, since the progress listener reports this flag to the
        // view.
        playing = true;

        soundReadingView.startAt(pre);
        //音乐播放
        //1.找到pre
        findPartAt(pre);
        // currentPart now holds the part containing pre, and a new player replaces any previous
        // one for that part's file.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentPart.projectPath);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //判断是不是最后一段播放完毕
                    mediaPlayer.setOnCompletionListener(null);
                    // A non-final part hands over to play at the next part's start, which restarts
                    // the view there; background music is stopped first so the nested play call
                    // starts it again at the new position. The last part reports the end and then
                    // stops everything.
                    if (!isLastPart()) {
                        //如果不是最后一部分播放完
                        //2.通知播放下一段
                        int pro = getNextABPartBeginPos();
                        LogUtil.e("YyFmPlayer   ====play start pro:" + pro);
                        stopBgMusic();
                        play(pro);
                    } else {
                        //3.最后一段播放完播放完毕了
                        if (albumPlayerListener != null) {
                            albumPlayerListener.onPlayFinished();
                        }
                        stop();
                    }

                }
            });
            mediaPlayer.setVolume(1, 1);

            // Prepare, seek and start are chained through listeners so the part starts at pre's
            // offset inside it, as computed by getProgressInPart.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //获取progress
                    int progressInABPart = getProgressInPart(pre);
                    //seekTo
                    LogUtil.e("YyFmPlayer   ====play start progressInABPart:" + progressInABPart);
                    mediaPlayer.seekTo(progressInABPart);
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepare() is synchronous. A failure is logged, the player is released, playback
            // stops and the listener is told it finished.
            mediaPlayer.prepare();
        } catch (Exception e) {
            LogUtil.e("YyFmPlayer   ====play start error:" + e.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stop();
            if (albumPlayerListener != null) {
                albumPlayerListener.onPlayFinished();
            }
            return;
        }
        //播放音乐

        playBgMusic(pre);

    }


    public void setData(FilmVideoBiz filmVideoBiz) {
        this.filmVideo = filmVideoBiz;
        // Must precede play: it sets the timeline source, the background music draft and the first
        // currentPart, and get(0) throws if the audiobook has no parts.
        SoundDraftModel soundDraft = filmVideo.getSoundDraftModel();
        bgMusicDraft = filmVideo.getABDidianDraftModel().bgMusic;
        currentPart = filmVideo.getABDidianDraftModel().audios.get(0);
        // The cover comes from the sound draft when present, otherwise the audiobook's own cover,
        // otherwise a bundled default image passed with an extra true flag.
        if (soundDraft != null) {
            soundReadingView.setSoundReadingParam(soundDraft.coverUrl, null);
        } else {
            //没有声音草稿，用有声书封面，没有封面就用默认的
            ABDidianDraftModel didianDraft = filmVideo.getABDidianDraftModel();
            if (TextUtils.isEmpty(didianDraft.coverUrl)) {
                soundReadingView.setSoundReadingParam("fm_bg/fm_bg_01.jpg", null, true);
            } else {
                soundReadingView.setSoundReadingParam(didianDraft.coverUrl, null);
            }
        }
    }

    public void seekTo(int pre) {
        // Only the GL view is moved; the part players keep their positions until play is called
        // again.
        soundReadingView.seekTo(pre);
    }

    public void stop() {
        // Clearing playing first makes the progress listener report not playing while the players
        // are torn down.
        playing = false;
        soundReadingView.pausePlayback();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        stopBgMusic();

    }

    public boolean isPlaying() {
        return playing;
    }


    private void initView() {
        View player = LayoutInflater.from(getContext()).inflate(R.layout.om_yy_fm_player, null);
        soundReadingView = player.findViewById(R.id.surfaceview);
        soundReadingView.setOnPreparedListener(albumProgressListener);
        // The view is told to use outside progress and is given soundReadingProgressListener,
        // which supplies the audiobook's duration, overall position and playing flag.
        soundReadingView.setUseOutSideProgress(true);
        soundReadingView.setPlayerProgressListener(soundReadingProgressListener);
        addView(player);
    }


    public void setOnYyAlbumPlayerListener(YyAlbumPlayer.YyAlbumPlayerListener listener) {
        this.albumPlayerListener = listener;
    }


    public void setIsNeedPlayBgm(boolean needPlayBgm) {
        this.needPlayBgm = needPlayBgm;
    }

    /**
     * Only the GL view is paused or resumed; the part and background players are not touched.
     */
    public void pause() {
        soundReadingView.onPause();
    }

    public void resume() {
        soundReadingView.onResume();
    }

    public void release() {
        soundReadingView.releaseResources();
    }
}
