/*
 * Lets the user cut time ranges out of one video part of a draft while previewing it, switch
 * between the draft's parts through a cover pager, and set the part's volume. The draft and
 * starting index come from the intent and are held by a VideoCropper, which keeps the cut ranges
 * for each part by videoID. Crop-view handle events set cropStart, cropEnd and playPosition, which
 * steer the player. The player's progress callbacks pause playback at the window end. Ranges are
 * saved to the presenter when a crop is applied, a range is deleted, the pager is dragged, or the
 * user taps done. The done tap then calls crop(), and its result comes back through the
 * VideoClipCallback methods.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.media.log.MediaLog;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.VerticalSeekBar;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowModel;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.coverflowviewpager.PageSelectListener;
import com.solmedex.omsdk.views.cropview.RrccCropView;
import com.solmedex.omsdk.views.cropview.VideoRrccCropView;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.mediameta.MultiVideoFrameManager;
import com.jallefen.mediameta.VideoFrameManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the VideoClipCallback handed to VideoCropper, so loading, result and limit-warning
 * events reach this screen through the overridden callback methods.
 */
public class VideoCropActivity extends BaseVideoActivity implements VideoClipCallback {

    private MDLoadingDialog loadingDialog;
    private VideoClipView presenter;
    private int selectedIndex = 0;

    private List<CoverFlowModel> coverItems = new ArrayList<>();

    /**
     * Playback window in the millisecond units the crop view reports. onProgress pauses once the
     * player reaches cropEnd and rewinds playPosition to cropStart.
     */
    private int cropStart;
    private int cropEnd;
    /**
     * Position where the next press of the play button starts playback. It is set by handle and
     * marker drags, and reset to cropStart or 0 when playback reaches the window end or completes.
     */
    private int playPosition;

    /**
     * Time left in the current part after the cut ranges, shown after the slash in the duration
     * text. It starts as the part duration and is recomputed from cropView.getRemain() whenever
     * the ranges change.
     */
    private int remainDuration;

    CheckBox cropCheckBox;
    VideoRrccCropView cropView;
    TextView durationText;
    Button playButton;
    VerticalSeekBar volumeSeekBar;
    ImageView volumeIcon;
    TextView volumeText;
    CoverFlowViewPager coverPager;
    RelativeLayout coverLayout;

    TextView totalDurationText;

    TextView warnTips;

    /**
     * Set once the player reports it is prepared. Until then, pager scrolls leave the player and
     * cover visibility alone.
     */
    private boolean prepared = false;

    /**
     * Records that playback was running when the user grabbed the progress marker, so releasing
     * the marker resumes from the new spot.
     */
    private boolean seekAfterResume = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id. An id with no matching branch does nothing.
            int id = v.getId();
            if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.tv_done) {
                //确定
                TalkingDataConstants.onEvent(context, "影片剪辑", "裁剪页面右上角完成按钮");
                // The handle window and the sorted ranges are written into the current part and
                // the presenter before crop() is called, so the stored edits match what is on
                // screen.
                pausePlayback();
                presenter.getCurrentVideoPart().cropStart = cropStart;
                presenter.getCurrentVideoPart().cropEnd = cropEnd;

                String videoID = presenter.getCurrentVideoPart().videoID;
                presenter.setCropRanges(videoID, cropView.getCropRangeListWithSort());

                presenter.crop();
            } else if (id == R.id.cb_set_crop) {
                applyCrop();
            } else if (id == R.id.iv_volume) {
                // Toggles the vertical volume slider. The percentage label stays visible either
                // way and is refreshed from the slider when the slider opens.
                if (volumeSeekBar.isShown()) {
                    volumeSeekBar.setVisibility(View.GONE);
                    volumeText.setVisibility(View.VISIBLE);
                } else {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                    volumeText.setVisibility(View.VISIBLE);
                    volumeText.setText(volumeSeekBar.getProgress() + "%");
                }
            }
        }
    };
    private RrccCropView.CropViewListener cropListener = new RrccCropView.CropViewListener() {
                @Override
                public void onLeftThumbStartTracking(int location) {
                    // Grabbing the left handle makes its position the preview start, then triggers
                    // the play button, which starts playback from there or pauses it if it is
                    // already playing.
                    playPosition = location;
                    playButton.performClick();
                }

                @Override
                public void onLeftThumbValueChanged(int location) {
                    videoPlayer.pausePlayback();
                }

                @Override
                public void onLeftThumbStopTracking(int location) {
                    // The released left handle becomes the window start, and the player seeks
                    // there so the shown frame matches the handle.
                    cropStart = location;
                    videoPlayer.seekToPosition(cropStart);
                    playPosition = location;
                }

                @Override
                public void onRightThumbStartTracking(int location) {
                    // preview the last 3 seconds before the right handle
                    playPosition = location - 3000;
                    // Covers a right handle within 3000 of the start: a location of 1200 gives
                    // -1800, which is clamped to 0.
                    if (playPosition < 0) {
                        playPosition = 0;
                    }
                    playButton.performClick();
                }

                @Override
                public void onRightThumbValueChanged(int location) {
                    videoPlayer.pausePlayback();
                }

                @Override
                public void onRightThumbStopTracking(int location) {
                    // The released right handle becomes the window end. The player seeks 3000
                    // before it, so a location of 8000 seeks to 5000 and the next preview plays
                    // the last three seconds.
                    cropEnd = location;
                    playPosition = location - 3000;
                    videoPlayer.seekToPosition(playPosition);
                }

                @Override
                public void onPlayStartTracking(int location) {
                    // Only a player that was actually playing is paused and marked for resume.
                    if (null != videoPlayer && videoPlayer.isPlaying()) {
                        seekAfterResume = true;
                        videoPlayer.pausePlayback();
                    }
                }

                @Override
                public void onPlayStopTracking(int location) {
                    LogUtil.d("VideoCropActivity onPlayingStopTrackingTouch value:" + location);
                    playPosition = location;
                    // cropEnd is reset to the part's full duration, so the resumed playback is not
                    // stopped by onProgress at an earlier right-handle position.
                    cropEnd = presenter.getCurrentVideoPart().duration;
                    if (seekAfterResume) {
                        seekAfterResume = false;
                        videoPlayer.startPlayback(location);
                    }
                }

                @Override
                public void onRangeDeleted(RrccCropView.CropRange range) {
                    // The new remainder is the crop view's remaining time plus the deleted range's
                    // length; a remainder of 20000 and a 3000 range give 23000. Message 2 then
                    // refreshes the totals through the handler.
                    remainDuration = cropView.getRemain() + range.length();
                    handler.sendEmptyMessage(2);
                }
            };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps until the player can render. Otherwise the tap toggles between pausing
            // and previewing from playPosition.
            if (!videoPlayer.isRenderReady()) {
                ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                return;
            }

            if (videoPlayer.isPlaying()) {
                pausePlayback();
            } else {
                previewFrom(playPosition);
            }
        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
            coverLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            coverLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(long position) {
            LogUtil.d("=====onPlaying");
            // The long position becomes an int for the cropEnd comparison and for the crop view's
            // marker.
            int intPos = Integer.valueOf("" + position);
            // Reaching the window end pauses playback and rewinds playPosition. With cropStart
            // 2000 and cropEnd 9000, progress 9000 stops playback and sets playPosition to 2000.
            if (intPos >= cropEnd) {
                playPosition = cropStart;
                pausePlayback();
                LogUtil.d("=====onPlaying startPos:" + cropStart + " endPos:" + cropEnd);
                return;
            } else {
                if (videoPlayer.isPlaying()) {
                    // The text shows the played position against the remaining time, and is
                    // updated only while playing.
                    durationText.setText("视频时长  " + TimeFormatter.formatShortTime(position) + " / " + TimeFormatter.formatShortTime(remainDuration));

                    if (position >= cropEnd) {
                        videoPlayer.pausePlayback();
                        playPosition = cropStart;
                        LogUtil.d("=====onPlaying startPos:" + cropStart + " endPos:" + cropEnd);
                    }
                    cropView.setPlayingProgress(intPos);
                }
            }
        }

        @Override
        public void onPlayComplete() {
            LogUtil.d("=====playComplete");
            // After playback completes, the next play starts from the beginning of the part.
            playPosition = 0;
        }
    };

    private long lastPosition = 0;
    private YyPlayer.PrepareListener playerPrepareListener = new YyPlayer.PrepareListener() {
        @Override
        public void onPrepared3() {
            // The player view stays hidden after preparation and is shown again only when
            // previewFrom posts its delayed task.
            prepared = true;
            videoPlayer.setVisibility(View.GONE);
        }
    };

    /**
     * Starts playback at progress (milliseconds) for the current part, but only if the renderer is
     * ready and the pager's selected page equals the presenter's current index. If the two indexes
     * differ, nothing plays. A player that is already playing is stopped instead of restarted.
     */
    private void previewFrom(int progress) {
        if (!videoPlayer.isRenderReady()) {
            ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
            return;
        }

        int tempSelect = presenter.getCurrentIndex();
        int pos = coverPager.getSelected();
        LogUtil.d("mCoverViewList======tempSelect:" + tempSelect + ";pos:" + pos);
        if (tempSelect != pos) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
        } else {
            videoPlayer.startPlayback(progress);
        }

        // Applies the filter stored on the selected part, so the preview matches that part's look.
        videoPlayer.applyFilter(presenter.getDraftModel().videos.get(tempSelect).filter.mEYyFilter);

        Log.d("DropFrame", "post delay");
        // The player view becomes visible 550 ms after playback is requested. The null check
        // covers the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.setVisibility(View.VISIBLE);
                }
            }
        }, 550);
    }

    /**
     * Stops playback only when it is running. It is called on done, at the window end, on pager
     * scroll and on pause, stop and destroy.
     */
    public void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_crop;
    }

    /**
     * Must run before bindListeners and before anything touches the views. It also assigns the
     * inherited videoPlayer field.
     */
    private void findViews() {
        cropCheckBox = (CheckBox) findViewById(R.id.cb_set_crop);
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        playButton = (Button) findViewById(R.id.btn_play);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumeSeekBar);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        coverPager = (CoverFlowViewPager) findViewById(R.id.cover);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        totalDurationText = (TextView) findViewById(R.id.tv_total_duration);
        warnTips = (TextView) findViewById(R.id.tv_warn_tips);
        cropView = (VideoRrccCropView) findViewById(R.id.range_slider);
    }

    /**
     * Both the checkbox and the done, exit, volume and background views share one click listener,
     * which branches on the id.
     */
    private void bindListeners() {
        findViewById(R.id.cb_set_crop).setOnClickListener(clickListener);
        findViewById(R.id.view_bg).setOnClickListener(clickListener);
        findViewById(R.id.iv_volume).setOnClickListener(clickListener);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        cropView.setOnRrccCropViewListener(cropListener);
    }

    /**
     * Checks the handle span before adding it as a range. A span under 1000 is rejected. A span
     * that would leave under 1000 of the part is also rejected: with duration 10000, the span
     * [500, 9600] gives 9100 + 1000 = 10100 ≥ 10000 and is refused.
     */
    private void applyCrop() {
        int[] value = cropView.getProgress();
        int duration = cropView.getDuration();
        LogUtil.d("VideoCropActivity set crop [" + value[0] + "," + value[1] + "]");
        if (value[1] - value[0] < 1000) {
            ToastUtils.showShortToast(this, "裁剪必须大于1s");
            return;
        }

        if (value[1] - value[0] + 1000 >= duration) {
            ToastUtils.showShortToast(this, "裁剪完后视频不能小于1s");
            return;
        }

        // Adds the span as a cut range, recomputes the remaining time, then saves the ranges and
        // refreshes both duration labels.
        cropView.addRange(cropView.new CropRange(value));
        remainDuration = cropView.getRemain();
        refreshDuration();

    }

    @Override
    public void showLimitWarning() {
        warnTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLimitWarning() {
        warnTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        // The draft arrives as a serialized extra and selectIndex defaults to 0. The presenter is
        // created before the views because the later setup reads its current part.
        DidianDraftModel draftModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        int selectIndex = getIntent().getIntExtra("selectIndex", 0);

        presenter = new VideoCropper(draftModel, this);
        presenter.setCurrentIndex(selectIndex);

        findViews();
        bindListeners();

        videoPlayer.setOnYyPlayerPrepareListener(playerPrepareListener);
        videoPlayer.setIsPlaySingPart(true);
        // The player is loaded with the whole draft but plays only the selected part.
        videoPlayer.setDidianDraftModel(draftModel, selectIndex, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);

        playButton.setOnClickListener(playClickListener);

        float volume = presenter.getCurrentVideoPart().videoVolume * 100;
        remainDuration = presenter.getCurrentVideoPart().duration;
        // A part without a positive duration cannot be cropped, so the screen closes before any
        // slider, cover or frame setup.
        if (remainDuration <= 0) {
            ToastUtils.showShortToast(VideoCropActivity.this, "您选择的视频出了点毛病");
            finish();
            return;
        }

        // Message 1 sets up the slider to span the part's full duration half a second from now.
        handler.sendEmptyMessageDelayed(1, 500);
        totalDurationText.setText("总时长：" + TimeFormatter.formatShortTime(draftModel.getTotalVideoDuration()));

        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The stored volume is a 0–1 fraction turned into a percentage. The int cast truncates, so
        // 0.755 becomes 75.
        volumeSeekBar.setProgress((int) volume);
        volumeText.setText(volumeSeekBar.getProgress() + "%");

        coverPager.setAddVisiable(false);
        // Covers must exist before setSelected can pick the starting page.
        initCovers(draftModel);
        coverPager.setSelected(selectIndex);
        presenter.checkDuration();

        Log.i("VideoFrame", "--------------------init()");
        loadCoverFrames();

        durationText.setText("视频时长  " + TimeFormatter.formatShortTime(remainDuration));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen is no longer visible.
        pausePlayback();
    }

    @Override
    public void onCropFailed(String errorInfo) {
        ToastUtils.showShortToast(this, errorInfo);
    }

    @Override
    public void onCropStarted(String title) {
        // Replaces any dialog that is still showing. The new one is full screen and cannot be
        // dismissed by the user.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MDLoadingDialog(this, title);
        loadingDialog.setIsFullScreen(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so a later call finds no dialog to dismiss.
        loadingDialog = null;
    }

    @Override
    public void onCropSucceeded() {

        // When opened from the system album, the draft is added to the movie's metadata list and
        // handed on to VideoClipActivity. Otherwise the edited draft is returned to the caller as
        // an OK result.
        String from = getIntent().getStringExtra("from");
        if (null != from && from.equalsIgnoreCase("sysAlbum")) {
            String movieId = getIntent().getStringExtra("movie_id");

            DidianDraftModel draftModel = presenter.getDraftModel();
            FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
            filmVideoBiz.getMetadataDraftModel().didianList.add(draftModel);

            Intent intent = new Intent(this, VideoClipActivity.class);
            intent.putExtra("movie_id", movieId);
            intent.putExtra("draftData", draftModel);
            startActivity(intent);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("draftData", presenter.getDraftModel());
        setResult(RESULT_OK, data);

        dismissLoading();
        finish();
    }

    @Override
    public void onDestroy() {
        // Playback stops and the frame-manager listeners are detached before teardown, so the
        // singletons stop calling back into this screen.
        pausePlayback();
        coverPager.releasePlayers();

        VideoFrameManager.getInstance().setOnExtractListener(null);
        volumeSeekBar.setOnSeekBarChangeListener(null);
        MultiVideoFrameManager.getInstance().resetListener();

        super.onDestroy();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Applies the volume live while dragging; a progress of 40 sets a volume of 0.4.
            volumeText.setText(seekBar.getProgress() + "%");
            videoPlayer.setMp4Volume((float) seekBar.getProgress() / 100);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the icon switches to the mute image at 0 and to the volume image
            // otherwise. The volume is applied once more and the slider hides.
            if (seekBar.getProgress() == 0) {
                volumeIcon.setBackgroundResource(R.drawable.om_btn_silencer);
            } else {
                volumeIcon.setBackgroundResource(R.drawable.om_btn_volume);
            }

            videoPlayer.setMp4Volume((float) seekBar.getProgress() / 100);

            volumeSeekBar.setVisibility(View.GONE);
        }
    };

    /**
     * Frame-manager key of the current part's video. Extraction callbacks compare against it, so
     * frames for other parts do not reach the crop view.
     */
    String currentKey;

    /**
     * Shows a cached full frame strip for the current part if one exists, else a cached partial
     * strip. It then registers every part with the frame manager and starts extraction. The cover
     * pager stays disabled until the current part's strip is done.
     */
    private void loadCoverFrames() {
        MultiVideoFrameManager.getInstance();
        currentKey = MultiVideoFrameManager.getKey(presenter.getCurrentVideoPart().videoUrl);
        Bitmap trackBitmap = MultiVideoFrameManager.getInstance().getCacheBitmap(currentKey);
        if (trackBitmap != null) {
            MediaLog.log("VideoFrame"," init videoFrame trackBitmap:" + trackBitmap);
            cropView.setBackGround(trackBitmap);
        } else {
            Bitmap stepTrackBitmap = MultiVideoFrameManager.getInstance().getStepCacheBitmap(currentKey);
            MediaLog.log("VideoFrame"," init videoFrame stepTrackBitmap:" + stepTrackBitmap);
            if (stepTrackBitmap != null) {
                cropView.setBackGround(stepTrackBitmap);
            }

        }

        for (VideoPartDraftModel partDraftModel : presenter.getDraftModel().videos) {
            MultiVideoFrameManager.getInstance().addVideo(partDraftModel.videoUrl, new MultiVideoFrameManager.OnExtractListener() {

                @Override
                public void onExtracted(final String key, final Bitmap combineBitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("VideoFrame"," init videoFrame onExtracted key:" + key +"||||mCurKey:" + currentKey +"  combineBitmap:" + String.valueOf(combineBitmap));
                            // The key match is case-insensitive and is checked on the UI thread,
                            // since currentKey changes when the page changes.
                            if (key.equalsIgnoreCase(currentKey)) {
                                coverPager.setEnabled(true);
                            }
                        }
                    });

                }

                @Override
                public void onExtractStep(final Bitmap bitmap, final String stepKey) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Null partial results are logged and skipped.
                            if (bitmap == null) {
                                LogUtil.e("VideoFrame", " init videoFrame onExtractStep combineBitmap is null.stepKey:" + stepKey);
                                return;
                            }
                            LogUtil.i("VideoFrame", " init videoFrame onExtractStep combineBitmap:" + String.valueOf(bitmap) + " isRecycle:" + bitmap.isRecycled());
                            LogUtil.i("VideoFrame", " init videoFrame onExtractStep stepKey:" + stepKey + "||||mCurKey:" + currentKey);
                            // Partial strips replace the crop view background as they arrive, but
                            // only for the part on screen.
                            if (stepKey.equalsIgnoreCase(currentKey)) {
                                LogUtil.e("VideoFrame", " init videoFrame setBackGround");
                                cropView.setBackGround(bitmap);
                            }
                        }
                    });

                }

                @Override
                public void onError(int errorCode) {
                    MediaLog.log("VideoFrame"," init videoFrame onError:" + errorCode);
                }
            });
        }
        MultiVideoFrameManager.getInstance().extract(10);

        // stays disabled until the current video's frames are extracted
        coverPager.setEnabled(false);

    }

    //封面处理
    private void initCovers(final DidianDraftModel draftModel) {
        // Before Lollipop, the player gets a fixed 360×209 dp size and a -4 dp top margin.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            int defaultWidth = ScreenUtils.dpToPx(this, 360);
            int defaultHeight = ScreenUtils.dpToPx(this, 209);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
            layoutParams.width = defaultWidth;
            layoutParams.height = defaultHeight;
            layoutParams.setMargins(0, ScreenUtils.dpToPx(this, -4), 0, 0);
            videoPlayer.setLayoutParams(layoutParams);

        }

        coverPager.setViewPagerWith(ScreenUtils.dpToPx(this, 355));
        LayoutInflater inflater = LayoutInflater.from(this);
        // Cleared first so a repeated call does not duplicate pages.
        coverItems.clear();

        // One cover per part in draft order, so a page position equals the part index.
        for (int i = 0; i < draftModel.videos.size(); i++) {
            VideoPartDraftModel model = draftModel.videos.get(i);
            View itemView = inflater.inflate(R.layout.om_video_cover, null);
            CoverFlowModel cover = new CoverFlowModel(itemView, model.thumbnailUrl);
            coverItems.add(cover);
        }
        coverPager.setViewList(coverItems);

        coverPager.setOnPageSelectListener(new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // Acts only on a real change of part. The presenter index is updated first because
                // getCurrentVideoPart and loadCoverFrames read it. The new part's saved ranges are
                // then restored into a cleared crop view, and the handles are reset to span the
                // whole part.
                if (presenter.getCurrentIndex() != position) {
                    presenter.setCurrentIndex(position);

                    VideoPartDraftModel currentPart = presenter.getCurrentVideoPart();
                    String videoID = currentPart.videoID;
                    int duration = currentPart.duration;
                    boolean beautyState = currentPart.useBeauty;

                    videoPlayer.setBeautyEnabled(beautyState);

                    Log.i("VideoFrame", "--------------------select():" + position);

                    loadCoverFrames();

                    videoPlayer.setDidianDraftModel(draftModel, position, 1);

                    List<RrccCropView.CropRange> cropRanges = presenter.getCropRanges(videoID);
                    cropView.clearRanges();
                    cropView.setDuration(duration);
                    if (null != cropRanges) {
                        cropView.setRanges(cropRanges);
                    }

                    remainDuration = cropView.getRemain();
                    cropView.setPlayingProgress(0);
                    cropView.setRightProgress(duration);
                    cropView.setLeftProgress(0);
                    durationText.setText("视频时长  " + TimeFormatter.formatShortTime(remainDuration));
                }

            }

            @Override
            public void onPageScrolled() {
                // Ignored until the player is prepared. After that, scrolling pauses playback and
                // hides both the player and the cover overlay.
                if (!prepared) {
                    return;
                    }
                LogUtil.d("mCover=======onScroll");
                pausePlayback();
                videoPlayer.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onScrollIdle(int position) {

            }

            // Saves the current part's ranges when a drag begins, because onPageSelected clears
            // the crop view for the next part.
            @Override
            public void onScrollDragging(int position) {
                LogUtil.d("mCover onStartTouchScroll :selectPosition:" + position);
                List<RrccCropView.CropRange> cropRanges = cropView.getCropRangeListWithSort();
                String videoID = presenter.getCurrentVideoPart().videoID;
                presenter.setCropRanges(videoID, cropRanges);

            }
        });

        // Each cover's play image hides the delete button. A tap captures the marker position if
        // playback is running, then triggers the play button, so a paused preview resumes where it
        // stopped.
        for (int i = 0; i < coverItems.size(); i++) {
            ImageView imageView = (ImageView) coverItems.get(i).itemView.findViewById(R.id.btn_play);
            ((ImageView) coverItems.get(i).itemView.findViewById(R.id.iv_video_del)).setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayer.isPlaying()) {
                        playPosition = cropView.getPlayingPosition();
                    }
                    playButton.performClick();
                }
            });
        }
    }


    //Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 sets the slider and window to the part's full duration with the marker at
            // 0. Message 2 refreshes the duration labels after a range is deleted.
            switch (msg.what) {
                case 1:
                    int duration = presenter.getCurrentVideoPart().duration;
                    cropEnd = duration;
                    cropView.setDuration(duration);
                    cropView.setRightProgress(duration);
                    cropView.setPlayingProgress(0);
                    playPosition = 0;
                    break;
                case 2:
                    refreshDuration();

                    break;
            }
        }
    };

    /**
     * Saves the sorted ranges before asking the presenter for the total, so the total includes the
     * current part's latest cuts. The part label shows the marker position against the remaining
     * time.
     */
    private void refreshDuration() {
        List<RrccCropView.CropRange> cropRanges = cropView.getCropRangeListWithSort();
        String videoID = presenter.getCurrentVideoPart().videoID;
        presenter.setCropRanges(videoID, cropRanges);
        int totalDuration = presenter.getTotalDuration();

        totalDurationText.setText("总时长：" + TimeFormatter.formatShortTime(totalDuration));
        durationText.setText("视频时长  " + TimeFormatter.formatShortTime(cropView.getPlayingPosition()) + " / " + TimeFormatter.formatShortTime(remainDuration));

    }

    @Override
    protected void onPause() {
        // Playback stops before the base class handles the pause.
        pausePlayback();
        super.onPause();
    }
}
