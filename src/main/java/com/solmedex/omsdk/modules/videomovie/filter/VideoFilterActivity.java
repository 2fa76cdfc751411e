/*
 * Lets the user pick a filter and a beauty setting for each video part of a draft passed in the
 * intent as "draftData", with a cover-flow pager to choose the part and a player to preview it.
 * initView wires the DefaultFilterDataSource, the filter list adapter and the player. A filter set
 * on the data source comes back to renderFilter, which previews it and then, through the handler's
 * two messages, captures a new thumbnail. The seek bar and time labels follow the player, and the
 * done button returns the edited draft as the "data" extra with RESULT_OK.
 */
package com.solmedex.omsdk.modules.videomovie.filter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.FilterAdapter;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowModel;
import com.solmedex.omsdk.views.coverflowviewpager.CoverFlowViewPager;
import com.solmedex.omsdk.views.coverflowviewpager.PageSelectListener;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.filter.EYyFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFilterActivity extends BaseVideoActivity implements FilterRenderListener {

    //filter
    RecyclerView subtitleList;
    Button playButton;
    /**
     * Max is set to the duration on prepare or page change, and onProgress writes the player
     * position into it, so its progress is a player position.
     */
    SeekBar subtitleSeekBar;
    TextView totalTimeView;
    TextView cursorTimeView;
    //cover
    CoverFlowViewPager coverPager;

    ImageView beautyIcon;
    RelativeLayout coverLayout;
    TextView beautyLabel;

    /**
     * True only while a drag began during playback, so that onStopTrackingTouch resumes playback
     * instead of ending a seek.
     */
    boolean seekingFromUser = false;

    private FilterAdapter adapter;

    private VideoFilterDataSource dataSource;

    /**
     * Handles exit (finish with no result), done (finishWithResult) and the beauty toggle. The
     * toggle flips the part's flag and the player's beauty mode together. If playback was stopped
     * it starts from the seek bar so the change shows, then it reapplies the part's filter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.lly_exit == id) {
                finish();
            } else if (R.id.tv_done == id) {
                finishWithResult();
            } else if (R.id.btn_beauty == id) {
                if (dataSource.isUseBeauty()) {
                    dataSource.setUseBeauty(false);
                    videoPlayer.setBeautyEnabled(false);
                } else {
                    dataSource.setUseBeauty(true);
                    videoPlayer.setBeautyEnabled(true);
                }
                if (!videoPlayer.isPlaying()) {
                    playFrom(subtitleSeekBar.getProgress());
                }
                videoPlayer.applyFilter(dataSource.getCurrentPart().filter.mEYyFilter);

                updateBeautyButton();

            }
        }
    };

    /**
     * Built with one entry per draft video in the same order, so index i here matches draft.videos
     * index i in reloadThumbnails.
     */
    private List<CoverFlowModel> coverItems = new ArrayList<>();

    /**
     * Stays false until the first prepare, and until then page scrolls neither pause nor hide the
     * player.
     */
    private boolean prepared = false;
    private YyPlayer.PrepareListener prepareListener = new YyPlayer.PrepareListener() {
        @Override
        public void onPrepared3() {
            prepared = true;
            // The player view is hidden after prepare; onProgress or playFrom shows it again.
            videoPlayer.setVisibility(View.GONE);
        }
    };

    /**
     * Message 1 stops playback, seeks to 1, applies the filter and saves a screenshot as the
     * part's thumbnail. Message 2 is sent after that file is written, so reloadThumbnails picks
     * up the new path, or at once when no bitmap comes. Message 2 then resumes playback from the
     * seek bar and dismisses the loading dialog shown by renderFilter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    videoPlayer.finishPlayback();
                    // Seeks to position 1 so the screenshot is taken on an early frame with
                    // currentFilter applied.
                    videoPlayer.seekToPosition(1L);
                    videoPlayer.applyFilter(currentFilter);
                    videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
                        @Override
                        public void onShot(Bitmap bitmap) {
                            // With no bitmap, nothing is saved; message 2 is still sent, so
                            // playback resumes and the loading dialog is dismissed.
                            if (bitmap == null) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            final String filePath = FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".jpg";
                            // The path is stored on the part before the file is written, and
                            // message 2 then reloads the covers from these paths.
                            dataSource.getCurrentPart().thumbnailUrl = filePath;
                            PictureUtil.saveBitmap(filePath, bitmap);
                            android.os.Message msg = new android.os.Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });

                    break;
                }
                case 2: {
                    reloadThumbnails();
                    // Resumes from the seek bar's current progress and reapplies currentFilter,
                    // since playback was stopped for the capture.
                    videoPlayer.startPlayback((long) subtitleSeekBar.getProgress());
                    videoPlayer.applyFilter(currentFilter);

                    LoadingDialogManager.getInstance().dismiss();
                    break;
                }
            }
        }
    };

    /**
     * While true, onProgress leaves the player hidden. A cover play tap sets it, and a task
     * delayed by 550 ms shows the player and clears it.
     */
    private boolean coverTransition = false;
    private View.OnClickListener playToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoPlayer.isPlaying()) {
                pausePlayback();
            } else {
                playFrom(subtitleSeekBar.getProgress());
            }
        }
    };

    int lastPosition = 0;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtil.d("=====onProgressChanged");
            // Seeks only when progress is more than 1000 away from the last seek. For example,
            // with lastPosition 2000, progress 3500 seeks and updates the cursor label, while 2800
            // does nothing.
            if ((Math.abs(progress - lastPosition)) > 1000) {
                videoPlayer.seekToPosition((long) progress);
                lastPosition = progress;
                cursorTimeView.setText(TimeFormatter.formatShortTime((long) progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // If playing, pauses and sets the flag so release resumes playback; otherwise puts the
            // player into seek mode, which stopSeek ends on release.
            if (videoPlayer.isPlaying()) {
                seekingFromUser = true;
                videoPlayer.pausePlayback();
            } else {
                videoPlayer.startSeek();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekingFromUser) {
                seekingFromUser = !seekingFromUser;
                videoPlayer.startPlayback((long) seekBar.getProgress());
            } else {
                videoPlayer.stopSeek((long) seekBar.getProgress());
            }

        }
    };

    /**
     * Keeps the cover overlay, seek bar, cursor label and play button in step with the player's
     * state.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
            coverLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            subtitleSeekBar.setOnSeekBarChangeListener(seekListener);
            coverLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(long position) {
            if (!coverTransition) {
                videoPlayer.setVisibility(View.VISIBLE);
            }
            LogUtil.d("=====onPlaying");
            if (subtitleSeekBar != null && cursorTimeView != null) {
                // The long position goes through its string form to an int; a value outside int
                // range makes Integer.valueOf throw NumberFormatException.
                subtitleSeekBar.setProgress(Integer.valueOf("" + position).intValue());
                cursorTimeView.setText(TimeFormatter.formatShortTime(position));
            }
        }

        @Override
        public void onPlayComplete() {
            // On completion the button shows the play icon again and the bar goes back to 1.
            playButton.setBackgroundResource(R.drawable.om_btn_play_green);
            subtitleSeekBar.setProgress(1);
        }
    };

    /**
     * Last filter passed to renderFilter, starting as eNull; both handler messages reapply it
     * around the thumbnail capture.
     */
    private EYyFilter currentFilter = EYyFilter.eNull;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_filter;
    }

    /**
     * Order matters: views are bound before listeners touch them, and the data source exists
     * before the adapter and updateBeautyButton read it.
     */
    @Override
    public void initView() {
        bindViews();
        bindClicks();

        // The draft needs at least one video, because both the data source and the initial adapter
        // selection read videos.get(0).
        DidianDraftModel draft = (DidianDraftModel) getIntent().getSerializableExtra("draftData");

        // setupCovers itself does not read dataSource; only its callbacks do, when they fire
        // later.
        setupCovers(draft);

        dataSource = new DefaultFilterDataSource(this, draft);
        adapter = new FilterAdapter(this, dataSource);

        int spacing = getResources().getDimensionPixelSize(R.dimen.dip_10);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subtitleList.setLayoutManager(layoutManager);
        subtitleList.addItemDecoration(new SpaceItemDecoration(spacing));
        adapter.setFilters(dataSource.getFilters());
        subtitleList.setAdapter(adapter);
        adapter.setSelectedFilter(draft.videos.get(0).filter.mEYyFilter);

        videoPlayer.setIsPlaySingPart(true);
        // Loads the draft into the player; page selection later reloads it with the chosen part
        // index.
        videoPlayer.setDidianDraftModel(draft, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);
        videoPlayer.setOnYyPlayerPrepareListener(prepareListener);
        playButton.setOnClickListener(playToggleListener);
        subtitleSeekBar.setOnSeekBarChangeListener(seekListener);
        // Runs prepareListener, then sets the seek bar max and the total-time label from the
        // player duration once it is prepared.
        videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                prepareListener.onPrepared3();
                if (null == subtitleSeekBar) {
                    return;
                }
                int duration = videoPlayer.getDuration();
                subtitleSeekBar.setMax(duration);
                subtitleSeekBar.setProgress(0);
                totalTimeView.setText(TimeFormatter.formatShortTime(duration));
            }
        });

        coverPager.setAddVisiable(false);

        updateBeautyButton();
    }

    /**
     * Before Lollipop, fixes the player at 360x209 dp with a -4 dp top margin; the cast needs the
     * player's parent to use FrameLayout.LayoutParams. It then builds one cover per part and
     * attaches the page and play-button listeners.
     */
    private void setupCovers(final DidianDraftModel draft) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //在小于5.0的手机中设置videoPlayer的大小为360：209
            int videoWidth = ScreenUtils.dpToPx(this, 360.0F);
            int videoHeight = ScreenUtils.dpToPx(this, 209.0F);
            ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            lp.width = videoWidth;
            lp.height = videoHeight;
            lp.setMargins(0, ScreenUtils.dpToPx(this, -4.0F), 0, 0);
            videoPlayer.setLayoutParams(lp);
        }

        coverPager.setViewPagerWith(ScreenUtils.dpToPx(this, 355.0F));
        LayoutInflater inflater = LayoutInflater.from(this);
        coverItems.clear();
        for (int i = 0; i < draft.videos.size(); i++) {
            VideoPartDraftModel part = draft.videos.get(i);
            // Each cover view is inflated with no parent; the pager is given the list and holds
            // the views.
            View itemView = inflater.inflate(R.layout.om_video_cover, null);
            CoverFlowModel coverFlowModel = new CoverFlowModel(itemView, part.thumbnailUrl);
            coverItems.add(coverFlowModel);
        }

        coverPager.setViewList(coverItems);

        // Moves the data source to page i, then brings the player's beauty mode, the beauty
        // button, the seek bar range, the player's part, the total time and the adapter selection
        // in line with that part. Here the seek bar max comes from part.duration rather than from
        // the player.
        coverPager.setOnPageSelectListener(new PageSelectListener() {
            @Override
            public void onPageSelected(int i) {
                dataSource.setPartIndex(i);
                videoPlayer.setBeautyEnabled(dataSource.getCurrentPart().useBeauty);
                updateBeautyButton();
                VideoPartDraftModel part = dataSource.getCurrentPart();
                subtitleSeekBar.setMax(part.duration);
                subtitleSeekBar.setProgress(0);

                videoPlayer.setDidianDraftModel(draft, i, 1);
                totalTimeView.setText(TimeFormatter.formatShortTime(part.duration));
                adapter.setSelectedFilter(part.filter.mEYyFilter);
            }

            @Override
            public void onPageScrolled() {
                // Ignored before the first prepare; afterwards any scroll pauses playback and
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
            public void onScrollDragging(int position) {

            }

            @Override
            public void onScrollIdle(int position) {
            }
        });

        for (int i = 0; i < coverItems.size(); i++) {
            ImageView play = (ImageView) coverItems.get(i).itemView.findViewById(R.id.btn_play);
            ImageView delete = (ImageView) coverItems.get(i).itemView.findViewById(R.id.iv_video_del);
            ImageView start = (ImageView)coverItems.get(i).itemView.findViewById(R.id.btn_play);
            delete.setVisibility(View.GONE);
            final int position = i;
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the player can render only show a toast.
                    if (!videoPlayer.isRenderReady()) {
                        ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
                        return;
                    }
                    int tempSelect = dataSource.getPartIndex();
                    LogUtil.d("mCoverViewList======tempSelect:" + tempSelect + ";pos:" + position);
                    // Only the button on the page that matches the data source's index acts; taps
                    // on the other pages are ignored.
                    if (tempSelect != position) {
                        return;
                    }

                    // Toggles playback from the current seek bar position, then reapplies the
                    // part's filter and starts the 550 ms delay before the player is shown.
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.finishPlayback();
                    } else {
                        videoPlayer.startPlayback((long) subtitleSeekBar.getProgress());
                    }
                    videoPlayer.applyFilter(dataSource.getCurrentPart().filter.mEYyFilter);
                    coverTransition = true;
                    Log.d("DropFrame", "post delay");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer != null) {
                                videoPlayer.setVisibility(View.VISIBLE);
                            }
                            coverTransition = false;
                        }
                    }, 550L);
                }
            });
        }

    }

    /**
     * Copies each part's thumbnailUrl into its cover, then reloads every cover image. It relies on
     * coverItems having an entry for each draft video, which setupCovers provides.
     */
    public void reloadThumbnails() {
        DidianDraftModel draft = dataSource.getDraft();
        for (int i = 0; i < draft.videos.size(); i++) {
            coverItems.get(i).coverPath = draft.videos.get(i).thumbnailUrl;
            LogUtil.d("reloadThumbnail:::" + coverItems.get(i).coverPath);

        }
        for (CoverFlowModel coverItem : coverItems) {
            ImageView sdvCover = (ImageView) coverItem.itemView.findViewById(R.id.sdv_cover);
            ImageLoader.loadImage(this, coverItem.coverPath, sdvCover);
        }
    }

    private void bindViews() {
        subtitleList = (RecyclerView) findViewById(R.id.rlv_video_subtitle);
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        playButton = (Button) findViewById(R.id.btn_play);
        subtitleSeekBar = (SeekBar) findViewById(R.id.sb_subtitle);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        cursorTimeView = (TextView) findViewById(R.id.tv_cursor);
        coverPager = (CoverFlowViewPager) findViewById(R.id.cover);
        beautyIcon = (ImageView) findViewById(R.id.btn_beauty);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        beautyLabel = (TextView) findViewById(R.id.tv_beauty);

    }

    private void bindClicks() {
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.btn_beauty).setOnClickListener(clickListener);
    }

    /**
     * Green icon and label when beauty is on for the current part, white label otherwise.
     */
    private void updateBeautyButton() {
        if (dataSource.isUseBeauty()) {
            beautyIcon.setImageResource(R.drawable.om_btn_beauty_on);
            beautyLabel.setTextColor(Color.parseColor("#55be50"));

        } else {
            beautyIcon.setImageResource(R.drawable.om_btn_beauty_off);
            beautyLabel.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Stops playback when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        if (videoPlayer != null) {
            videoPlayer.finishPlayback();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismisses a loading dialog that may still be up from renderFilter or finishWithResult.
        LoadingDialogManager.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * Does nothing when not playing; otherwise stops the player and shows the play icon.
     */
    public void pausePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.finishPlayback();
            playButton.setBackgroundResource(R.drawable.om_btn_play_green);
        }
    }

    /**
     * Shows the player, stops any running playback first, then starts from the given progress and
     * shows the stop icon.
     */
    public void playFrom(int progress) {
        videoPlayer.setVisibility(View.VISIBLE);
        if (videoPlayer.isPlaying()) {
            pausePlayback();
        }
        videoPlayer.startPlayback((long) progress);
        playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
    }

    /**
     * Previews the filter at once, records it in currentFilter and shows the loading dialog. A
     * background thread sleeps one second and then sends message 1 from a finally block, so the
     * capture starts even if the sleep is interrupted. The handler was created on the main thread,
     * so both messages are handled there.
     */
    @Override
    public void renderFilter(EYyFilter filter) {
        playFrom(subtitleSeekBar.getProgress());
        videoPlayer.applyFilter(filter);
        currentFilter = filter;
        LoadingDialogManager.getInstance().show(this, "渲染中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {

                } finally {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Pauses playback, then runs the async task inside a loading dialog. onDone returns the draft
     * as the "data" extra with RESULT_OK and finishes; onError dismisses the dialog, shows a toast
     * and keeps the screen open.
     */
    private void finishWithResult() {
        pausePlayback();
        TalkingDataConstants.onEvent(context, "影片剪辑", "滤镜页面右上角完成按钮");

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {

            @Override
            public Object run() {

                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(VideoFilterActivity.this, "数据处理中", false);

            }

            @Override
            public void onDone(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                Intent intent = new Intent();

                intent.putExtra("data", dataSource.getDraft());

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(VideoFilterActivity.this, "数据处理失败");
            }
        });
    }

    /**
     * Puts the spacing after every item and before all but the first. With spacing s, the first
     * item sits flush, neighbours are 2s apart (s right of one plus s left of the next), and s
     * follows the last.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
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
}
