/*
 * Lets the user key out one colour from a single video part of a draft, preview it over a chosen
 * background, and write the result back over that part's file. initView reads the draft, the part
 * index and the movie id from the intent, builds the data source, loads a copy of the draft into
 * the player, and picks the second bundled background as the default. The colour buttons and the
 * two parameter seek bars set greenType, colorSmoothing and colorThreshold, which both the live
 * preview and synthesizeVideo read. On success the new video replaces the original file, its
 * thumbnail is redrawn, RESULT_OK is set and the screen closes.
 */
package com.solmedex.omsdk.modules.videomovie.greenscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.adapter.GreenScreenBgAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.dialog.SynthesisVideoDialog;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.io.File;

/**
 * 视频绿幕抠像
 */

public class VideoGreenScreenActivity extends BaseVideoActivity implements GreenScreenView {

    /**
     * Holds the draft passed in by intent and the video part being edited. It is created in
     * initView before setupPlayer reads it.
     */
    private GreenScreenDataSource dataSource;
    private GreenScreenBgAdapter bgAdapter;
    /**
     * Read from the intent extra "movieId" and forwarded to the photo picker as "movie_id".
     */
    private String movieId;

    ///////////////////////////////////////////    Views    /////////////////////////////////////////////////
    SeekBar subtitleSeekBar;
    TextView totalTimeText;
    TextView cursorTimeText;
    Button playButton;

    boolean seekWasPlaying = false;
    /**
     * Holds the background thumbnails, not subtitles: initView gives it a horizontal layout and
     * bgAdapter.
     */
    RecyclerView subtitleList;

    /**
     * Runs from bindViews after videoPlayer is assigned, because resetParams below calls into the
     * player through setGreenType.
     */
    private void initViews() {
        paramLayout = findViewById(R.id.ll_paramsetting);
        findViewById(R.id.ll_settingparam_title).setOnClickListener(clickListener);
        findViewById(R.id.ll_choosebg_title).setOnClickListener(clickListener);
        bgLayout = findViewById(R.id.ll_choosebg);
        noneIcon = findViewById(R.id.iv_none);
        greenIcon = findViewById(R.id.iv_green);
        redIcon = findViewById(R.id.iv_red);
        blueIcon = findViewById(R.id.iv_blue);
        smoothingValueText = (TextView) findViewById(R.id.tv_smoothing);
        thresholdValueText = (TextView) findViewById(R.id.tv_thresholdSensitivity);
        mattingTab = (TextView) findViewById(R.id.tv_matting);
        bgTab = (TextView) findViewById(R.id.tv_bg);
        mattingTabIcon = (ImageView) findViewById(R.id.iv_matting);
        bgTabIcon = (ImageView) findViewById(R.id.iv_bg);
        smoothingSeekBar = (SeekBar) findViewById(R.id.sb_smoothing);
        smoothingSeekBar.setOnSeekBarChangeListener(smoothingListener);
        thresholdSeekBar = (SeekBar) findViewById(R.id.sb_thresholdSensitivity);
        thresholdSeekBar.setOnSeekBarChangeListener(thresholdListener);
        findViewById(R.id.tv_reset).setOnClickListener(clickListener);
        findViewById(R.id.iv_none_green_type).setOnClickListener(clickListener);
        findViewById(R.id.tv_green).setOnClickListener(clickListener);
        findViewById(R.id.tv_blue).setOnClickListener(clickListener);
        findViewById(R.id.tv_red).setOnClickListener(clickListener);
        // On first run greenType is already 2, so setGreenType(2) returns at once; only the seek
        // bar progress changes and triggers applyColorParams through the listeners.
        resetParams();
        showParamPanel();
    }

    /**
     * Shows the background list and hides the matting parameters, then highlights the background
     * tab and dims the matting tab.
     */
    protected void showBgPanel() {
        paramLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.VISIBLE);
        updateTabStyle(mattingTab, false, mattingTabIcon, R.mipmap.ic_video_green_matting_n, R.mipmap.ic_video_green_matting_p);
        updateTabStyle(bgTab, true, bgTabIcon, R.mipmap.ic_video_green_bg_n, R.mipmap.ic_video_green_bg_p);
    }

    protected void showParamPanel() {
        paramLayout.setVisibility(View.VISIBLE);
        bgLayout.setVisibility(View.GONE);
        updateTabStyle(mattingTab, true, mattingTabIcon, R.mipmap.ic_video_green_matting_n, R.mipmap.ic_video_green_matting_p);
        updateTabStyle(bgTab, false, bgTabIcon, R.mipmap.ic_video_green_bg_n, R.mipmap.ic_video_green_bg_p);
    }

    /**
     * When find is true the tab gets the highlight colour and findResId; otherwise it gets white
     * text and normalResId.
     */
    private void updateTabStyle(TextView tabTitleText, boolean find, ImageView tabIcon, int normalResId, int findResId) {
        if (find) {
            tabTitleText.setTextColor(getResources().getColor(R.color.bg_gree));
            tabIcon.setImageResource(findResId);
        } else {
            tabTitleText.setTextColor(getResources().getColor(R.color.white));
            tabIcon.setImageResource(normalResId);
        }
    }

    /**
     * Maps the button codes to player values: 0 (none) becomes -1, while 1 red, 2 green and 3 blue
     * pass through. The early return compares the value as passed, before that mapping.
     */
    protected void setGreenType(@IntRange(from = -1, to = 3) int value) {
        if (value == greenType) {
            return;
        }
        // Hides all four ticks first, so only the one for the new choice ends up visible.
        noneIcon.setVisibility(View.GONE);
        greenIcon.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);
        blueIcon.setVisibility(View.GONE);
        switch (value) {
            case 0:
                noneIcon.setVisibility(View.VISIBLE);
                value = -1;
                break;
            case 1:
                redIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                greenIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                blueIcon.setVisibility(View.VISIBLE);
                break;
        }
        greenType = value;
        videoPlayer.setGreenType(greenType);
        // Restarting from the beginning lets the preview show the new key colour straight away.
        videoPlayer.seekToStart();
    }

    /**
     * Turns the raw seek bar progress into player parameters as smoothing = p × 0.001 + 0.1 and
     * threshold = p × 0.00135 + 0.3. For example, the reset values p = 0 and p = 41 give 0.1 and
     * 0.35535. The results stay in the fields that synthesizeVideo later passes on.
     */
    private void applyColorParams() {
        colorSmoothing = smoothingSeekBar.getProgress();
        colorThreshold = thresholdSeekBar.getProgress();
        colorSmoothing = colorSmoothing * 0.001f + 0.1f;
        colorThreshold = colorThreshold * 0.00135f + 0.3f;
        videoPlayer.setColorToReplaceParams(colorSmoothing, colorThreshold);
        videoPlayer.refresh();
    }

    /**
     * setProgress calls the listeners only when the value changes, so a reset that leaves a bar
     * unchanged does not reapply the parameters for that bar.
     */
    protected void resetParams() {
        setGreenType(2);
        smoothingSeekBar.setProgress(0);
        thresholdSeekBar.setProgress(41);
    }

    TextView mattingTab, bgTab;
    ImageView mattingTabIcon, bgTabIcon;

    SeekBar smoothingSeekBar;
    SeekBar thresholdSeekBar;
    TextView smoothingValueText;
    TextView thresholdValueText;

    View paramLayout, bgLayout, noneIcon, greenIcon, redIcon, blueIcon;

    /**
     * 绑定Views
     */
    private void bindViews() {
        // videoPlayer must be assigned before initViews, since initViews calls resetParams, which
        // reaches the player.
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        subtitleSeekBar = (SeekBar) findViewById(R.id.sb_subtitle);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        cursorTimeText = (TextView) findViewById(R.id.tv_cursor);
        playButton = (Button) findViewById(R.id.btn_play);
        subtitleList = (RecyclerView) findViewById(R.id.rlv_video_subtitle);
        initViews();
    }

    /**
     * 绑定监听
     */
    private void bindClickListeners() {
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.tv_guide).setOnClickListener(clickListener);
        findViewById(R.id.view_player_zone).setOnClickListener(clickListener);
    }
    //////////////////////////////////////////////// Views //////////////////////////////////////////

    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        /**
         * spacing is in pixels; initView passes the dip_10 dimension.
         */
        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            if (itemPosition == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing;
            }
            outRect.right = spacing;
        }
    }

    private void updatePlayIcon() {
        // The play button is shown exactly when the player is not playing.
        setPlayButtonVisible(!videoPlayer.isPlaying());
    }

    private void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private SeekBar.OnSeekBarChangeListener smoothingListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shows the raw progress value rather than the derived parameter.
            smoothingValueText.setText(progress + "");
            applyColorParams();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener thresholdListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            thresholdValueText.setText(progress + "");
            applyColorParams();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Dispatches every click registered in initViews and bindClickListeners by view id. The colour
     * ids map to setGreenType codes 0 none, 1 red, 2 green and 3 blue, and a tap on the player
     * area pauses playback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_done) {
                synthesizeVideo();
            } else if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.tv_guide) {
                ToastUtils.showShortToast(VideoGreenScreenActivity.this, getString(R.string.prompt_green_screen));
            } else if (id == R.id.ll_settingparam_title) {
                showParamPanel();
            } else if (id == R.id.ll_choosebg_title) {
                showBgPanel();
            } else if (id == R.id.tv_reset) {
                resetParams();
            } else if (id == R.id.iv_none_green_type) {
                setGreenType(0);
            } else if (id == R.id.tv_green) {
                setGreenType(2);
            } else if (id == R.id.tv_red) {
                setGreenType(1);
            } else if (id == R.id.tv_blue) {
                setGreenType(3);
            } else if (id == R.id.view_player_zone) {
                pausePlayback();
            }
        }
    };

    /**
     * 播放逻辑，数据调度
     */
    private boolean playerPrepared = false;
    private int selectedVideoPos = 0;

    /**
     * 点击seekBar屏幕上画面移动
     */
    int lastPosition = 0;
    /**
     * Listens to the timeline seek bar. onPlayStopped attaches it again, and setupPlayer attaches
     * it the first time.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtil.d("=====onProgressChanged");
            // Seeks only when progress has moved more than 1000 units from the last seek, so small
            // steps during a drag or playback do not each trigger a seek. For example, going from
            // 0 to 800 does nothing, while going from 0 to 1500 seeks and records 1500.
            if (Math.abs(progress - lastPosition) > 1000) {
                videoPlayer.seekToPosition(progress);
                lastPosition = progress;
                cursorTimeText.setText(TimeFormatter.formatShortTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While playing, the drag pauses playback and remembers that it did, so the release
            // can resume; otherwise the player is put into seek mode.
            if (videoPlayer.isPlaying()) {
                seekWasPlaying = true;
                videoPlayer.pausePlayback();
            } else {
                videoPlayer.startSeek();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekWasPlaying) {
                // Clears the flag before resuming, so the next drag starts from a known state.
                seekWasPlaying = !seekWasPlaying;
                videoPlayer.startPlayback(seekBar.getProgress());
            } else {
                videoPlayer.stopSeek(seekBar.getProgress());
            }
        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {

        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            // Attaches the progress listener again after playback stops.
            subtitleSeekBar.setOnSeekBarChangeListener(progressListener);
            if (!videoPlayer.isPlaying()) {
                updatePlayIcon();
            }
        }

        @Override
        public void onProgress(long current) {
            // Guards against callbacks that arrive before the views are bound.
            if (subtitleSeekBar == null || cursorTimeText == null) {
                return;
            }
            updatePlayIcon();
            // The long position is turned into an int by way of its decimal string.
            subtitleSeekBar.setProgress(Integer.valueOf(current + ""));
            cursorTimeText.setText(TimeFormatter.formatShortTime(current));
        }

        @Override
        public void onPlayComplete() {
            setPlayButtonVisible(true);
            // Moves the bar to 1 rather than 0; since lastPosition is untouched, this does not
            // seek unless it differs from lastPosition by more than 1000.
            subtitleSeekBar.setProgress(1);
            updatePlayIcon();
        }
    };

    private YyPlayer.PrepareListener prepareListener = new YyPlayer.PrepareListener() {

        // Runs once the player has the draft. It ends seek mode with selectedVideoPos, then sizes
        // the timeline to the duration and resets it to the start.
        @Override
        public void onPrepared3() {
            playerPrepared = true;
            videoPlayer.stopSeek(selectedVideoPos);
            if (subtitleSeekBar == null) {
                return;
            }
            int videoDuration = videoPlayer.getDuration();
            subtitleSeekBar.setMax(videoDuration);
            subtitleSeekBar.setProgress(0);
            totalTimeText.setText(TimeFormatter.formatMinSecCentis(videoDuration));
        }
    };
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignores taps until the player reports that rendering is ready, and shows a short
            // toast instead.
            if (!videoPlayer.isRenderReady()) {
                ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                return;
            }
            seekToPosition(subtitleSeekBar.getProgress());
        }
    };

    /**
     * Acts only while playing, so calling it when already stopped has no effect and leaves the
     * button as it is.
     */
    public void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
            setPlayButtonVisible(true);
        }
    }

    /**
     * Stops any current playback first, then restarts from position. The background and play-item
     * handlers use this to restart the preview at the current timeline point.
     */
    public void seekToPosition(int position) {
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        }
        videoPlayer.startPlayback(position);
        setPlayButtonVisible(false);
    }

    /////////////////////////////////    Business Logic    ///////////////////////////////////////

    /**
     * 设置视频播放器的数据
     */
    private void setupPlayer() {
        // Plays only the selected part, with no background until initView sets the default one.
        videoPlayer.setIsPlaySingPart(true);
        videoPlayer.setGreenFilter(null);
        // Works on a deep copy so that replacing the filter below changes only what the player
        // shows, not the draft held by dataSource.
        DidianDraftModel draftDeepCopy = (DidianDraftModel) dataSource.getDraft().deepCopy();
        // Gives the previewed part an empty filter, so the keying is seen without the part's
        // existing filter.
        draftDeepCopy.videos.get(selectedVideoPos).filter = new VideoFilterDraftModel();
        videoPlayer.setDidianDraftModel(draftDeepCopy, selectedVideoPos, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);
        videoPlayer.setOnYyPlayerPrepareListener(prepareListener);
        subtitleSeekBar.setOnSeekBarChangeListener(progressListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_green_screen;
    }

    @Override
    public void initView() {
        // Views must be bound before anything else here, because setupPlayer and the adapter setup
        // use them.
        bindViews();
        bindClickListeners();
        movieId = this.getIntent().getStringExtra("movieId");
        DidianDraftModel draft = (DidianDraftModel) this.getIntent().getSerializableExtra("draftData");
        selectedVideoPos = this.getIntent().getIntExtra("selectVideoPos", 0);
        // The "draftData" extra must be present and contain the selected index; a missing draft or
        // an empty video list fails inside DraftDataSource.
        dataSource = new DraftDataSource(this, draft);
        dataSource.selectVideo(selectedVideoPos);
        setupPlayer();
        // Setup play click event
        playButton.setOnClickListener(playClickListener);

        // 设置最小的间距
        int smallSpacing = getResources().getDimensionPixelSize(R.dimen.dip_10);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subtitleList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration spacingDecoration = new ItemSpacingDecoration(smallSpacing);
        subtitleList.addItemDecoration(spacingDecoration);

        bgAdapter = new GreenScreenBgAdapter(this);
        bgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Item 0 is the custom-photo entry and opens the picker with request code 1, which
                // onActivityResult matches. Any other item restarts the preview and decodes that
                // item's asset thumbnail as the background.
                VideoGSBgDraftModel bgModel = bgAdapter.getBgModel(pos);

                //选择自定图片背景
                if (null != bgModel && pos == 0) {
                    pausePlayback();
                    Intent intent = new Intent(VideoGreenScreenActivity.this, PhotoPickNormalActivity.class);
                    intent.putExtra("movie_id",movieId);
                    intent.putExtra("crop_able",true);
                    startActivityForResult(intent, 1);
                } else {
                    //选择图库背景
                    seekToPosition(subtitleSeekBar.getProgress());
                    greenBgBitmap = FileUtils.decodeAssetBitmap(getApplicationContext(), bgModel.thumbnailUrl);
                    videoPlayer.setGreenFilter(greenBgBitmap);
                }
            }
        });
        bgAdapter.setBgModels(Constants.getVideoGSBackgroundList());
        subtitleList.setAdapter(bgAdapter);
        ToastUtils.showShortToast(this, getString(R.string.prompt_green_screen));
        //选择一个默认的绿幕背景图
        VideoGSBgDraftModel defaultBgDraftModel = bgAdapter.getBgModel(1);
        greenBgBitmap = FileUtils.decodeAssetBitmap(getApplicationContext(), defaultBgDraftModel.thumbnailUrl);
        videoPlayer.setGreenFilter(greenBgBitmap);
    }

    /**
     * Needs a background bitmap; without one it shows a toast and returns. The output is written
     * next to the source file under a generated name ending in .mp4, and is copied over the
     * original only after the dialog reports success. It passes the current greenType and the
     * derived smoothing and threshold values.
     */
    private void synthesizeVideo() {
        pausePlayback();
        if (null == greenBgBitmap) {
            ToastUtils.showShortToast(this, "请先选择背景图片");
            return;
        }
        final VideoPartDraftModel videoPart = dataSource.getCurrentVideo();
        final File originVideoFile = new File(videoPart.videoUrl);
        String destPath = originVideoFile.getParentFile().getAbsolutePath()
                + File.separator + FileNameUtil.generateName() + ".mp4";
        final File destVideoFile = new File(destPath);
        final SynthesisVideoDialog dialog = new SynthesisVideoDialog(this);
        dialog.setLandscape(true);
        dialog.setCancelable(false);
        dialog.setFullScreen(true);
        // 生成成功需要对上层页面反馈
        dialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {
            @Override
            public void onSuccess(String finalVideoPath) {
                // Treats a missing output file as a failure even when the dialog reports success.
                if (!destVideoFile.exists()) {
                    dialog.dismiss();
                    ToastUtils.showShortToast(VideoGreenScreenActivity.this, "生成视频失败");
                    return;
                }
                // 删除旧文件
                if (originVideoFile.exists()) {
                    // The original is removed before the copy, so a copy that fails falls back to
                    // renaming the new file into the old path.
                    originVideoFile.delete();
                }
                // 拷贝新文件; if the copy fails, the new file is moved into place instead
                if (!FileUtils.copyFile(destVideoFile, new File(videoPart.videoUrl))
                        && !destVideoFile.renameTo(originVideoFile)) {
                    dialog.reset();
                    ToastUtils.showShortToast(VideoGreenScreenActivity.this, "视频绿幕合成失败");
                    return;
                }
                // Removes the temporary output once its content sits at the original path.
                if (destVideoFile.exists()) {
                    destVideoFile.delete();
                }

                // 更新缩略图
                Bitmap thumB = VideoUtils.getVideoThumbnail(videoPart.videoUrl);
                if (null != thumB) {
                    Bitmap bitmap = createCanvasBitmap(thumB, 0);
                    PictureUtil.saveBitmap(videoPart.thumbnailUrl, bitmap);
                }

                //Notify update the selected video
                setResult(Activity.RESULT_OK);

                dialog.reset();
                // Closes the screen after a 200 ms delay, on the activity's own handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(int code) {
                dialog.reset();
                ToastUtils.showShortToast(VideoGreenScreenActivity.this, "视频绿幕合成失败");
            }
        });
        dialog.show();
        dialog.startSynthesisGreenScreen(greenBgBitmap, videoPart.videoUrl, destPath, videoPart.rotation, greenType,
                colorSmoothing, colorThreshold);

    }

    /**
     * These defaults match resetParams: type 2 is green, and progress 0 and 41 map to 0.1 and
     * about 0.355 in applyColorParams.
     */
    private int greenType = 2;
    float colorSmoothing = 0.1f;
    float colorThreshold = 0.355f;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        //照片
        if (requestCode == 1) {
            // Waits 1000 ms before loading the picked photo, then decodes it, sets it as the
            // background and restarts the preview at the current timeline point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Photo chosenPhotoInfo = (Photo) data.getSerializableExtra("data");
                    greenBgBitmap = PictureUtil.loadBigPictureFromPath(chosenPhotoInfo.getPath());
                    videoPlayer.setGreenFilter(greenBgBitmap);
                    seekToPosition(subtitleSeekBar.getProgress());
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground, including when the photo
        // picker opens.
        pausePlayback();

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Bitmap greenBgBitmap;

    //背景尺寸bitmap生成的辅助方法
    private boolean isPortraitRotation(Bitmap bitmapForVideo, int roatation) {
        // For a bitmap taller than it is wide, rotations 0, 180 and 360 count as portrait. For a
        // wide or square bitmap, only 90 and 270 do. For example, 1080×1920 at 0 gives true, and
        // 1920×1080 at 0 gives false.
        if (bitmapForVideo.getWidth() < bitmapForVideo.getHeight()) {
            return roatation == 0 || roatation == 360 || roatation == 180;
        }
        return roatation == 90 || roatation == 270;
    }

    private Bitmap rotateBitmap(Bitmap bitmapForDraw, int roate) {
        Matrix matrix = new Matrix();
        // A negative angle rotates counter-clockwise by roate degrees.
        matrix.postRotate(-roate);
        boolean portrait = isPortraitRotation(bitmapForDraw, roate);
        Bitmap resizeBmp = null;
        if (portrait) {
            resizeBmp = Bitmap.createBitmap(bitmapForDraw, 0, 0, bitmapForDraw.getWidth(), bitmapForDraw.getHeight(), matrix, true);
        } else {
            resizeBmp = Bitmap.createBitmap(bitmapForDraw, 0, 0, bitmapForDraw.getWidth(), bitmapForDraw.getHeight(), matrix, true);
        }
        if (portrait) {
            // 等比缩放
            int big = resizeBmp.getWidth();
            int small = resizeBmp.getHeight();
            if (big < small) {
                big = resizeBmp.getHeight();
                small = resizeBmp.getWidth();
            }
            // In portrait, both axes are scaled by short side / long side. For example, 1080×1920
            // gives a scale of 0.5625, making about 608×1080, so the long side shrinks to the old
            // short side.
            float scale = small * 1.0f / big;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(), m, true);
        }
        return resizeBmp;
    }

    /**
     * Builds a black canvas whose width is the bitmap's longer side and whose height is its
     * shorter side, whichever branch runs. It then draws the rotated bitmap on it, centred
     * horizontally at the top in the portrait case and at the origin otherwise. For example, a
     * 1080×1920 frame at orientation 0 gives a 1920×1080 canvas with a picture about 608×1080
     * drawn at x = 960 − 304 = 656.
     */
    private Bitmap createCanvasBitmap(Bitmap originRotateBitmap, int orientation) {
        boolean decodePortraitSize = isPortraitRotation(originRotateBitmap, orientation);
        Bitmap resultBitmap = null;
        if (decodePortraitSize) {
            if (originRotateBitmap.getWidth() > originRotateBitmap.getHeight()) {
                resultBitmap = Bitmap.createBitmap(originRotateBitmap.getWidth(), originRotateBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } else {
                resultBitmap = Bitmap.createBitmap(originRotateBitmap.getHeight(), originRotateBitmap.getWidth(),
                        Bitmap.Config.ARGB_8888);
            }

        } else {
            if (originRotateBitmap.getWidth() > originRotateBitmap.getHeight()) {
                resultBitmap = Bitmap.createBitmap(originRotateBitmap.getWidth(), originRotateBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } else {
                resultBitmap = Bitmap.createBitmap(originRotateBitmap.getHeight(), originRotateBitmap.getWidth(),
                        Bitmap.Config.ARGB_8888);
            }
        }
        Canvas canvas = new Canvas(resultBitmap);
        // Black fills the bars left on either side of a narrower portrait picture.
        canvas.drawColor(Color.BLACK);

        Bitmap bmp = rotateBitmap(originRotateBitmap, orientation);

        if (decodePortraitSize) {
            canvas.drawBitmap(bmp, resultBitmap.getWidth() / 2 - (bmp.getWidth() / 2), 0, null);
        } else {
            canvas.drawBitmap(bmp, 0, 0, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return resultBitmap;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Handler handler = new Handler();
}
