/*
 * Lets the user place one sticker, either a still image or a GIF, over a video preview and pick
 * the time range it shows for, then returns the updated draft as the activity result. initView
 * runs findViews, bindClickListeners and initPlayer in that order, and initPlayer ends by starting
 * loadSticker. When an existing sticker is being edited, initPlayer takes it out of the draft's
 * sticker list and keeps a deep copy. Exit puts that copy back, and done converts the sticker's
 * view position, scale and rotation into 1280x720 model values and passes them to
 * stickerPresenter.addSticker. The play and stop listeners replace each other on playButton, and
 * they share sliderFollowing with the player callbacks to decide whether the right handle of the
 * time bar is shown.
 */
package com.solmedex.omsdk.modules.videomovie.sticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BaseSticker;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BitmapSticker;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.GifSticker;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.StickerView;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.ZoomIconEvent;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.gif.GifUtil;
import com.solmedex.omsdk.views.VideoStickerTimeView;
import com.solmedex.omsdk.views.VideoTimeSetSeekBar;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.yytext.movable.MovableIcon;
import com.jallefen.gif.GifAction;
import com.jallefen.gif.GifDecoder;

import java.util.Arrays;

public class VideoStickerEditActivity extends BaseVideoActivity implements VideoStickerView {
    /**
     * Reference width for modelToViewLength and viewToModelLength: a saved scale is multiplied by
     * the player's measured width over this value, and the inverse is applied on save.
     */
    public static final int VIEW_WIDTH = ScreenUtils.dpToPx(355);
    public static final int VIEW_HEIGHT = ScreenUtils.dpToPx(200);


    StickerView stickerView;
    TextView totalTimeText;
    VideoTimeSetSeekBar timeSeekBar;
    VideoStickerTimeView timeView;
    TextView timeText;
    LinearLayout tipLayout;
    Button playButton;
    TextView tipsText;
    TextView stickerTimeText;

    /**
     * Created in initPlayer around the incoming draft; the exit branch reads its draft back and
     * the done branch builds the result through it.
     */
    private StickerDraftProvider stickerPresenter;
    /**
     * Assigned only when loadImageSticker or loadGifSticker runs (the GIF path assigns it on a
     * worker thread), so it stays null until loading has reached that point; done reads its angle,
     * center and scale, and onDestroy releases it.
     */
    private BaseSticker stickerDrawable;

    //记录从草稿中剥离出来的该贴纸模型
    private VideoStickerDraftModel draftModel;
    /**
     * Minimum selection length in milliseconds; the stop handler widens any shorter range to this
     * length.
     */
    private int minRangeMs = 1 * 1000;

    //记录时间轴上滑块的位置是否跟随当前播放位置
    private boolean sliderFollowing = true;


    /**
     * Must run before initPlayer, which uses videoPlayer and timeSeekBar; it also assigns the
     * inherited videoPlayer field.
     */
    private void findViews() {
        stickerView = (StickerView) findViewById(R.id.sf_sticker_frame);

        totalTimeText = (TextView) findViewById(R.id.tv_total_time);

        timeSeekBar = (VideoTimeSetSeekBar) findViewById(R.id.vtss_bar);
        timeView = (VideoStickerTimeView) findViewById(R.id.staus_bar);
        timeText = (TextView) findViewById(R.id.tv_time);
        tipLayout = (LinearLayout) findViewById(R.id.ll_point_tip);
        playButton = (Button) findViewById(R.id.btn_play_stop);
        tipsText = (TextView) findViewById(R.id.tv_tips_start_end);
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        stickerTimeText = (TextView) findViewById(R.id.tv_sticker_time);
    }

    private void bindClickListeners() {
        // Both buttons share one listener, which branches on the clicked view's id.
        findViewById(R.id.lly_exit).setOnClickListener(actionClickListener);
        findViewById(R.id.tv_done).setOnClickListener(actionClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_sticker_edit;
    }



    /**
     * Handles exit (restore the draft and close) and done (check the range, save the sticker,
     * return the draft).
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {

                //如果是编辑，先加回草稿
                if (draftModel != null) {
                    // draftModel is non-null only when initPlayer found a match and removed it, so
                    // editIndex is a valid position here; re-inserting it there leaves the sticker
                    // list as it was before editing.
                    stickerPresenter.getDraftModel().sticker.add(editIndex, draftModel);
                }

                //只销毁本级
                finish();
            } else if (id == R.id.tv_done) {

                //防御处理，选择范围小于1s不能处理
                int[] timeRegion = timeSeekBar.getTimeRegion();
                // A range of exactly 1000 ms passes; 999 ms is rejected and the activity stays
                // open.
                if (timeRegion[1] - timeRegion[0] < 1000) {
                    ToastUtils.showShortToast(VideoStickerEditActivity.this, "贴图时长不能小于1s");
                    return;
                }

                // The lookup order matches loadSticker. The newly selected model is preferred
                // here, and the edited one is only a fallback.
                VideoStickerDraftModel draft = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
                // Without either extra, draft stays null and draft.url below would throw.
                if (null == draft) {
                    draft = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                }

                // Maps the angle into 0..360 for angles above -360: -30 becomes 330, and 400
                // becomes 40 through the modulo.
                float rotation = stickerDrawable.getCurrentAngle();
                if (rotation < 0) {
                    rotation = 360f + rotation;
                } else if (rotation >= 360) {
                    rotation = rotation % 360;
                }

                LogUtil.d("onDone======rotation:"+ rotation +":"+ stickerDrawable.getMappedCenterPoint().toString()+
                ";scale:"+viewToModelLength(stickerDrawable.getCurrentScale()));

                //将草稿数据返回
                Intent intent = new Intent();
                // The center is converted from view pixels into the 1280x720 model space, and the
                // scale is converted through VIEW_WIDTH; the start and end times are passed as
                // decimal strings of milliseconds.
                DidianDraftModel stickerDraft = stickerPresenter.addSticker(draft,
                        viewToModelPoint(stickerDrawable.getMappedCenterPoint()),
                        viewToModelLength(stickerDrawable.getCurrentScale()), rotation, draft.url,
                         timeRegion[0] + "", timeRegion[1] + "");
                intent.putExtra("draft_data", stickerDraft);
                setResult(RESULT_OK, intent);

                System.gc();
                //本级消亡
                finish();
            }
        }
    };

    /**
     * Position in draftData.sticker of the sticker being edited, or -1 when a new sticker is
     * added; set in initPlayer and used by the exit branch.
     */
    private int editIndex = -1;
    @Override
    public void initView() {
        // Order matters: the views, including the player, must be bound before initPlayer
        // configures them.
        findViews();
        bindClickListeners();
        initPlayer();
    }

    private void initPlayer() {
        // Extras read here: the whole draft, the start and end in milliseconds (defaults 1 and 0,
        // where 0 means no saved end), and the model of the sticker being edited, if any.
        final DidianDraftModel draftData = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        final int startTime = Integer.valueOf(getIntent().getIntExtra("start", 1));
        final int endTime = Integer.valueOf(getIntent().getIntExtra("end", 0));
        VideoStickerDraftModel curModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");

        // The editor wraps the same draftData object whose sticker list is changed just below.
        stickerPresenter = new StickerDraftEditor(this, draftData);


        //查询同个id的贴图在草稿箱中的位置
        if (draftData.sticker != null && curModel != null) {
            // The loop does not break, so if several entries share the id (compared ignoring case)
            // the last one wins.
            for (int i = 0; i < draftData.sticker.size(); i++) {
                if (draftData.sticker.get(i).id.equalsIgnoreCase(curModel.id)) {
                    editIndex = i;
                }
            }
        }

        if (editIndex != -1) {
            // The copy is taken before removal, so the player and timeline are set up without the
            // edited sticker while exit can still restore it.
            draftModel = (VideoStickerDraftModel)draftData.sticker.get(editIndex).deepCopy();
            draftData.sticker.remove(editIndex);
        }

        videoPlayer.setIsPauseAfterDraw(true);
        // The player receives the draft after the edited sticker has been removed and opens at
        // startTime.
        videoPlayer.setDidianDraftModel(draftData, startTime);

        // Duration is only known once the player is prepared. The selection starts at startTime
        // and runs to the saved end, or to the end of the video if there is none.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                int duration = videoPlayer.getDuration();
                timeSeekBar.setDuration(duration);
                // Example: startTime 2000, endTime 0 and duration 15000 give a cursor of
                // 2000..15000; with endTime 6000 the cursor is 2000..6000.
                timeSeekBar.setCusor(startTime, endTime != 0 ? endTime : duration);
                // The timeline view always spans the whole video, from 0 to duration.
                timeView.setDuration(duration, 0, duration);
                totalTimeText.setText("视频时长 " + TimeFormatter.formatMinSecCentis(duration));
            }
        });

        timeSeekBar.setActivity(this);
        videoPlayer.seekToPosition((long) startTime);

        // reserved has an empty body, so this call has no effect.
        reserved();

        // A saved end means an existing range is being edited: the right handle is fixed instead
        // of following playback, the cursor is set at once, and done is shown without recording.
        if (endTime != 0) {
            sliderFollowing = false;
            timeSeekBar.setRightSeekBarVisiable();
            Log.e("test", "marginRight::xxx");
            timeSeekBar.setCusor(startTime, endTime);
            findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
        }


        playButton.setOnClickListener(playClickListener);

        // The timeline shows the draft's other stickers as blocks; -1 selects none of them.
        if (draftData.sticker != null) {
            timeView.setBlocks(draftData.sticker);
            timeView.setSelectedIndex(-1);
        }

        // Listeners are attached after the cursor setup, and loadSticker runs last, once the
        // player and time bar are ready.
        videoPlayer.setOnYyPlayerListener(playerListener);
        timeSeekBar.setOnVideoTimeSetSeekBarCallBack(seekBarCallback);
        loadSticker();
    }

    /**
     * Starts recording: playback begins at the selection start, the right handle is hidden so the
     * end follows the playhead, done is hidden, and the button switches to the stop listener.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            seekTo(timeSeekBar.getStartProgress());
            timeSeekBar.setRightSeekBarUnVisiable();
            timeSeekBar.setPlaySeekBarVisable(true);
            tipsText.setText("点击结束");
            findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            playButton.setBackgroundResource(R.drawable.om_btn_end_red);
            playButton.setOnClickListener(stopClickListener);
            sliderFollowing = true;
        }
    };

    /**
     * Ends recording: fixes the end handle, decides whether done is shown, pauses, and switches
     * the button back to the play listener.
     */
    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the right handle is hidden, the end has been following playback, so the
            // current play position becomes the end of the range.
            if (timeSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                timeSeekBar.setCusor(timeSeekBar.getStartProgress(), timeSeekBar.getPlayingProgress());
            }
            timeSeekBar.setRightSeekBarVisiable();
            tipsText.setText("点击开始");
            // isSelectionValid needs more than 50 ms; done also checks for at least 1000 ms when
            // it is clicked.
            if (isSelectionValid()) {
                findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_done).setVisibility(View.INVISIBLE);
            }
            videoPlayer.setSubtitleVisiable(false);
            playButton.setBackgroundResource(R.drawable.om_btn_start_green);
            pausePlayback();
            playButton.setOnClickListener(playClickListener);
            timeSeekBar.dismissPopup();
            sliderFollowing = false;

            //选取的时间段过短时，扩展到最小时长
            if (timeSeekBar.getSelectedRange() < minRangeMs) {
                int startProgress = timeSeekBar.getStartProgress();
                int endProgress = timeSeekBar.getStartProgress() + minRangeMs;
                if (endProgress > videoPlayer.getDuration()) {
                    endProgress = timeSeekBar.getEndProgress();
                    startProgress = endProgress - minRangeMs;
                }
                timeSeekBar.setCusor(startProgress, endProgress);
                stickerTimeText.setText(TimeFormatter.formatMinSecCentis(minRangeMs));
            }
        }
    };

    /**
     * Stops any running playback first, then starts playing from the given position in
     * milliseconds.
     */
    private void seekTo(int progress) {
        pausePlayback();
        videoPlayer.startPlayback((long) progress);
    }

    /**
     * While a handle is dragged, playback pauses and the player only seeks; when a handle is
     * released, playback starts.
     */
    private VideoTimeSetSeekBar.SeekBarCallBack seekBarCallback = new VideoTimeSetSeekBar.SeekBarCallBack() {
        @Override
        public void onStartProgress(int progress, SeekBar seekBar) {
            pausePlayback();
            videoPlayer.seekToPosition((long) progress);
        }

        @Override
        public void onStartChanged(int progress) {
            timeSeekBar.setPlaySeekBarVisable(true);
            if (timeSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                // With the right handle hidden, releasing the start handle acts like pressing
                // play, so recording restarts from the new start.
                playClickListener.onClick(null);
            } else {
                seekTo(progress);
            }
        }

        @Override
        public void onEndProgress(int progress, SeekBar seekBar) {
            pausePlayback();
            videoPlayer.seekToPosition((long) progress);
        }

        @Override
        public void onEndChanged(int progress) {
            // Previews the last three seconds before the new end, clamped at 0: an end of 8000
            // plays from 5000, and an end of 2000 plays from 0. onProgress then stops playback at
            // the end handle.
            final int seekTo = progress - 3000 < 0 ? 0 : progress - 3000;
            seekTo(seekTo);
            timeSeekBar.setPlaySeekBarVisable(true);
            findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
        }
    };

    /**
     * Player callbacks keep the time bar's play handle, the duration label and the right handle in
     * step with playback.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            timeSeekBar.setPlaySeekBarVisable(false);
        }

        @Override
        public void onProgress(long progress) {
            LogUtil.d("=====onPlaying");
            //如果progress < startProgress 不赋值
            Integer progressInt = Integer.valueOf(progress+"");
            int showTime = progressInt - timeSeekBar.getStartProgress();
            // Positions before the selection start are ignored, so the label never shows a
            // negative duration.
            if (showTime < 0) {
                return;
            }

            timeSeekBar.setPlayProgress(progressInt);
            stickerTimeText.setText(TimeFormatter.formatMinSecCentis(showTime));

            // Playback pauses automatically at the end of a fixed range, that is, when the right
            // handle is shown.
            if ((timeSeekBar.getRightSeekBarVisiable() == View.VISIBLE) && (progress >= timeSeekBar.getEndProgress())) {
                pausePlayback();
                timeSeekBar.setPlaySeekBarVisable(false);
            }

            // Applied on every progress tick, so the right handle stays hidden during recording
            // and visible otherwise.
            if (sliderFollowing) {
                timeSeekBar.setRightSeekBarUnVisiable();
            } else {
                timeSeekBar.setRightSeekBarVisiable();
            }
        }

        @Override
        public void onPlayComplete() {
            LogUtil.d("=====playComplete");
            // If the video ends while still recording, this acts like pressing stop, so the range
            // ends at the last playing position.
            sliderFollowing = false;
            if (timeSeekBar.getRightSeekBarVisiable() != View.VISIBLE) {
                stopClickListener.onClick(null);
            }
        }
    };

    /**
     * Calls finishPlayback only while the player is playing, so it is harmless to call when
     * playback is already stopped.
     */
    public void pausePlayback() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
        }
    }

    /**
     * Strictly greater than 50 ms: a 50 ms range returns false and a 51 ms range returns true.
     */
    public boolean isSelectionValid() {
        int[] timeRegion = timeSeekBar.getTimeRegion();
        if (timeRegion[1] - timeRegion[0] > 50) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Leaving the screen during playback ends the range exactly as pressing stop would.
        if (videoPlayer.isPlaying()) {
            stopClickListener.onClick(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Forces the sticker view to redraw two seconds after each resume; the Handler is created
        // on the UI thread that calls onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.postInvalidate();
            }
        }, 2000);
        super.onResume();
    }

    private void reserved() {
    }



    /**
     * 将以视频标准宽高(1280x720)为基准的坐标转换为view坐标系的值
     */
    private PointF modelToViewPoint(PointF modelPointF) {
        // Both scaled values are written back into the argument before a new point is returned.
        // Example: with a video view 640 wide, model x 640 becomes 320.
        modelPointF.x = (float) videoPlayer.getVideoViewWidth() / 1280 * modelPointF.x;
        modelPointF.y = (float) videoPlayer.getVideoViewHeight() / 720 * modelPointF.y;

        PointF result = new PointF(modelPointF.x, modelPointF.y);
        return result;
    }

    /**
     * Works on a copy and is the inverse of modelToViewPoint. Example: with a 640x360 view, the
     * point (320,180) becomes (640,360).
     */
    private PointF viewToModelPoint(PointF viewPointF) {
        PointF tempPointF = new PointF(viewPointF.x, viewPointF.y);
        {
            tempPointF.x *= 1280.0f / videoPlayer.getVideoViewWidth();
            tempPointF.y *= 720.0f / videoPlayer.getVideoViewHeight();

            LogUtil.e("StickerPos",
                    "viewPosition2ModelPosition " +
                            "tempPointF" +
                            " x:" + tempPointF.x +
                            " y:" + tempPointF.y);
        }

        return tempPointF;
    }

    /**
     * Uses the player's measured width, while the point conversions use the video view size. If
     * the measured width is twice VIEW_WIDTH, a saved scale of 1.0 becomes 2.0.
     */
    private float modelToViewLength(float modelLength) {
        float viewLength = modelLength *
                ((float) videoPlayer.getMeasuredWidth()) / VIEW_WIDTH;

        return viewLength;
    }

    /**
     * The inverse of modelToViewLength, so a round trip through both keeps the value for the same
     * measured width.
     */
    private float viewToModelLength(float viewLength) {
        float modelLength = viewLength *
                ((float) VIEW_WIDTH / videoPlayer.getMeasuredWidth());

        return modelLength;
    }

    /**
     * 加载静态图
     */

    private void loadImageSticker() {
        // Shows a loading dialog, sleeps 200 ms on a worker thread, then builds and adds the
        // sticker on the UI thread.
        LoadingDialogManager.getInstance().show(this, "加载中");

        new Thread(new Runnable() {
            @Override
            public void run() {
                //延迟200ms再加载图片，期间显示loading
                try {
                    // All three branches below post the same UI work. After an Exception the
                    // worker returns, after any other Throwable it rethrows, and otherwise it
                    // falls through, so the sticker is added either way.
                    Thread.sleep(200);
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoStickerDraftModel stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
                            if (stickerModel == null) {
                                stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                            }


                            // Loads from a file path when the model comes from the SD card,
                            // otherwise from the app's assets.
                            Bitmap bitmap = stickerModel.isFromSDcard ? PictureUtil.loadBigPictureFromPath(stickerModel.url) : PictureUtil.getAssetsPicture(VideoStickerEditActivity.this, stickerModel.url);
                            stickerDrawable = new BitmapSticker(bitmap, false);
                            // The view gets a single zoom icon wired to ZoomIconEvent, is unlocked
                            // and is constrained.
                            MovableIcon zoom = new MovableIcon(ContextCompat.getDrawable(VideoStickerEditActivity.this, R.drawable.om_btn_sticker_turn_n), 1);
                            zoom.setIconEvent(new ZoomIconEvent());
                            stickerView.setIcons(Arrays.asList(zoom));
                            stickerView.setLocked(false);
                            stickerView.setConstrained(true);


                            // Placement always comes from the edited model's extra, even when
                            // selectStickerModel supplied the image. Without it, the sticker is
                            // added at scale 1, rotation 0, with a null position.
                            VideoStickerDraftModel stickerDraft = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                            if (stickerDraft != null) {
                                // position holds model coordinates as "x,y", which are split and
                                // mapped into view pixels.
                                String[] position = stickerDraft.position.split(",");
                                stickerView.addSticker(stickerDrawable, modelToViewLength(Float.valueOf(stickerDraft.scale)), Float.valueOf(stickerDraft.rotate), modelToViewPoint(new PointF(Float.valueOf(position[0]), Float.valueOf(position[1]))));
                            } else {
                                stickerView.addSticker(stickerDrawable, 1.0F, 0.0F, null);
                            }
                            //延迟2s关闭loading
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogManager.getInstance().dismiss();
                                }
                            },2000);
                        }
                    });
                    return;
                } catch (Throwable t) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoStickerDraftModel stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
                            if (stickerModel == null) {
                                stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                            }


                            Bitmap bitmap = stickerModel.isFromSDcard ? PictureUtil.loadBigPictureFromPath(stickerModel.url) : PictureUtil.getAssetsPicture(VideoStickerEditActivity.this, stickerModel.url);
                            stickerDrawable = new BitmapSticker(bitmap, false);
                            MovableIcon zoom = new MovableIcon(ContextCompat.getDrawable(VideoStickerEditActivity.this, R.drawable.om_btn_sticker_turn_n), 1);
                            zoom.setIconEvent(new ZoomIconEvent());
                            stickerView.setIcons(Arrays.asList(zoom));
                            stickerView.setLocked(false);
                            stickerView.setConstrained(true);


                            VideoStickerDraftModel stickerDraft = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                            if (stickerDraft != null) {
                                String[] position = stickerDraft.position.split(",");
                                stickerView.addSticker(stickerDrawable, modelToViewLength(Float.valueOf(stickerDraft.scale)), Float.valueOf(stickerDraft.rotate), modelToViewPoint(new PointF(Float.valueOf(position[0]), Float.valueOf(position[1]))));
                            } else {
                                stickerView.addSticker(stickerDrawable, 1.0F, 0.0F, null);
                            }
                            //延迟2s关闭loading
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogManager.getInstance().dismiss();
                                }
                            },2000);
                        }
                    });
                    throw t;
                }


                // Normal path, reached when the sleep completes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        VideoStickerDraftModel stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
                        if (stickerModel == null) {
                            stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                        }


                        Bitmap bitmap = stickerModel.isFromSDcard ? PictureUtil.loadBigPictureFromPath(stickerModel.url) : PictureUtil.getAssetsPicture(VideoStickerEditActivity.this, stickerModel.url);
                        stickerDrawable = new BitmapSticker(bitmap, false);
                        MovableIcon zoom = new MovableIcon(ContextCompat.getDrawable(VideoStickerEditActivity.this, R.drawable.om_btn_sticker_turn_n), 1);
                        zoom.setIconEvent(new ZoomIconEvent());
                        stickerView.setIcons(Arrays.asList(zoom));
                        stickerView.setLocked(false);
                        stickerView.setConstrained(true);


                        VideoStickerDraftModel stickerDraft = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                        if (stickerDraft != null) {
                            String[] position = stickerDraft.position.split(",");
                            stickerView.addSticker(stickerDrawable, modelToViewLength(Float.valueOf(stickerDraft.scale)), Float.valueOf(stickerDraft.rotate), modelToViewPoint(new PointF(Float.valueOf(position[0]), Float.valueOf(position[1]))));
                        } else {
                            stickerView.addSticker(stickerDrawable, 1.0F, 0.0F, null);
                        }
                        //延迟2s关闭loading
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogManager.getInstance().dismiss();
                            }
                        },2000);
                    }
                });
            }
        }).start();
    }


    /**
     * 加载动图
     */
    private void loadGifSticker(){
        // On a worker thread this picks the model, builds a GifSticker from the first frame, and
        // then loads the GIF. The sticker is added to the view on the UI thread once the parse
        // callback fires.
        LoadingDialogManager.getInstance().show(this, "加载中");

        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoStickerDraftModel stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
                if (stickerModel == null) {
                    stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                }

                Bitmap bitmap = null;

                //先加载第一帧再加载gif
                if (stickerModel.isFromSDcard) {
                    // Reads the first frame from a file or from assets, matching isFromSDcard.
                    bitmap = GifUtil.getFirstFrame(stickerModel.url);
                } else {
                    bitmap = GifUtil.getFirstFrameFromAssest(VideoStickerEditActivity.this, stickerModel.url);
                }

                stickerDrawable = new GifSticker(bitmap, false);

                ((GifSticker) stickerDrawable).loadGif(stickerModel.isFromSDcard, VideoStickerEditActivity.this, stickerModel.url, new GifAction() {
                    @Override
                    public void parseOk(boolean parseStatus, int frameIndex, GifDecoder decoder) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //解析成功，gif在加到试图时候,给500MS的延时时间显示
                                //动图加载要延迟一下
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialogManager.getInstance().dismiss();
                                    }
                                }, 500);

                                // The same icon and placement setup as the static image path, run
                                // from the parse callback.
                                MovableIcon zoom = new MovableIcon(ContextCompat.getDrawable(VideoStickerEditActivity.this, R.drawable.om_btn_sticker_turn_n), 1);
                                zoom.setIconEvent(new ZoomIconEvent());
                                stickerView.setIcons(Arrays.asList(zoom));
                                stickerView.setLocked(false);
                                stickerView.setConstrained(true);

                                // As in loadImageSticker, the saved placement comes only from the
                                // edited model's extra.
                                VideoStickerDraftModel stickerDraft = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
                                if (stickerDraft != null) {
                                    String[] position = stickerDraft.position.split(",");
                                    stickerView.addSticker(stickerDrawable, modelToViewLength(Float.valueOf(stickerDraft.scale)), Float.valueOf(stickerDraft.rotate), modelToViewPoint(new PointF(Float.valueOf(position[0]), Float.valueOf(position[1]))));
                                } else {
                                    stickerView.addSticker(stickerDrawable, 1.0F, 0.0F, null);
                                }
                            }
                        });
                    }

                });
            }
        }).start();
    }

    /**
     * 加载动态图还是静态图
     */
    private void loadSticker() {
        // Prefers the newly selected model and falls back to the edited one. An sc_type of "gif",
        // compared ignoring case, loads an animation; any other value loads a still image; with
        // neither extra, nothing is loaded.
        VideoStickerDraftModel stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("selectStickerModel");
        if (stickerModel == null) {
            stickerModel = (VideoStickerDraftModel) getIntent().getSerializableExtra("VideoStickerDraftModel");
        }
        if (stickerModel != null && stickerModel.sc_type.equalsIgnoreCase("gif")) {
            loadGifSticker();
        } else if (stickerModel != null) {
            loadImageSticker();
        }


        //1.5s后停止播放
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.finishPlayback();
                }
            }
        }, 1500);

    }

    /**
     * Created during field initialization on the thread that constructs the activity; it schedules
     * the loading-dialog dismissals and the delayed stop.
     */
    private Handler handler = new Handler();


    @Override
    public void onDestroy() {
        // The sticker is released only if loading created one; the sticker view is always released
        // before the superclass teardown.
        if (stickerDrawable != null) {
            stickerDrawable.release();
        }

        stickerView.release();
        super.onDestroy();
    }
}
