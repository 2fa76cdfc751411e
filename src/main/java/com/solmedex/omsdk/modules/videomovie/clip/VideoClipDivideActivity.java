/*
 * Splits one video part of a draft into two clips at a point the user picks on a slider, then
 * hands the updated draft back to the caller. The draft and the part arrive as Intent extras, and
 * only the part is loaded into a YyPlayer. A MultiSlider shows a frame strip and three thumbs: the
 * split point (thumb 0), the playback position (thumb 1) and an end marker (thumb 2). Pressing
 * done runs two stream-copy ffmpeg cuts and two screenshots on a worker thread, and each step
 * blocks on a lock until its callback fires. The source part is then replaced in place by the two
 * new parts, and the draft is returned under the "data" extra with RESULT_OK.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.media.log.MediaLog;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.mediameta.VideoFrameManager;

import io.apptik.widget.BitmapThumbDrawable;
import io.apptik.widget.FrameStripTrackDrawable;
import io.apptik.widget.MultiSlider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Desc:视频剪切
 */
public class VideoClipDivideActivity extends BaseVideoActivity {
    /**
     * Shows the total length at first, and during playback or dragging the current position over
     * the total.
     */
    TextView durationText;
    RelativeLayout coverLayout;
    MultiSlider slider;
    MultiSlider.Thumb startThumb;
    MultiSlider.Thumb endThumb;
    FrameStripTrackDrawable trackDrawable;
    /**
     * Length of the part in ms, copied from videoPart.duration in setupSlider; it is 0 until that
     * runs.
     */
    int duration;
    private DidianDraftModel draft;
    private VideoPartDraftModel videoPart;
    private MDLoadingDialog loadingDialog;

    /**
     * Exit closes without a result, done starts the split, and tapping the cover restarts playback
     * from the playback thumb's position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.lly_exit){
                finish();
            }else if(id == R.id.tv_done) {
                divideVideo();
            }else if(id == R.id.rl_cover){
                seekToPosition(endThumb.getValue());
            }
        }
    };

    /**
     * The two clips to cut, rebuilt on each done press: 0 to divideAt and divideAt to the end of
     * the source.
     */
    private List<ClipSegment> segments = new ArrayList<ClipSegment>();
    /**
     * ffmpegLock and ffmpegDone hand off between the ffmpeg success callback and the worker
     * thread: the callback sets the flag and notifies, and the worker waits while the flag is
     * false, then clears it for the next segment.
     */
    private Object ffmpegLock = new Object();
    private boolean ffmpegDone = false;
    /**
     * Monitor the worker waits on while captureThumbnail takes a screenshot; the screenshot
     * callback notifies it whether or not a bitmap came back.
     */
    private Object thumbLock = new Object();
    /**
     * Created along with the activity, so it posts to the main thread's looper; it runs the
     * delayed slider setup and the 50 ms screenshot delay.
     */
    private android.os.Handler handler = new android.os.Handler();

    private void initViews(){
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        durationText = (TextView)findViewById(R.id.tv_video_duration);
        coverLayout = (RelativeLayout)findViewById(R.id.rl_cover);
        initSlider();
    }

    private void initSlider(){
        slider = (MultiSlider)findViewById(R.id.range_slider);
    }

    private void bindClickListeners(){
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.rl_cover).setOnClickListener(clickListener);
    }


    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_clip_divide;
    }

    @Override
    public void initView() {
        initViews();
        bindClickListeners();
        // Both extras must be present, because later code reads draft and videoPart without null
        // checks.
        draft = (DidianDraftModel)getIntent().getSerializableExtra("draftData");
        videoPart = (VideoPartDraftModel)getIntent().getSerializableExtra("videoPart");
        // The player gets a separate draft that holds only this part, so player positions are
        // positions within the part.
        DidianDraftModel clipDraftModel = new DidianDraftModel();
        clipDraftModel.videos.add(videoPart);
        videoPlayer.setDidianDraftModel(clipDraftModel, 1);
        videoPlayer.setOnYyPlayerListener(playerListener);
        durationText.setText("视频时长："+TimeFormatter.formatShortTime(videoPart.duration));
        // Tapping the video stops playback if it is running; otherwise playback restarts from the
        // split point.
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoPlayer.isPlaying()){
                    pausePlayback();
                }else{
                    seekToPosition(startThumb.getValue());
                }
            }
        });
        // Slider setup runs 100 ms later, so startThumb and endThumb stay null until then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupSlider();
            }
        }, 100l);
    }

    /**
     * Builds the slider: it loads a frame-strip background for the track, sets the range to the
     * part's length, styles and places the thumbs, and wires the drag listeners.
     */
    private void setupSlider() {
        // The strip image sits next to the video, so /a/clip.mp4 gives /a/clip.mp4_single.png; it
        // is looked up in the in-memory cache first, then on disk.
        final String thumbPath = videoPart.videoUrl + "_single.png";
        // 查找缓存中的背景图
        Bitmap bitmap = VideoFrameManager.getInstance().getCacheBitmap(thumbPath);
        if(bitmap == null && new File(thumbPath).exists()){
            bitmap = BitmapFactory.decodeFile(thumbPath);
        }
        if(bitmap != null){
            // An existing drawable is only invalidated, not rebuilt from the new bitmap.
            if(trackDrawable == null) {
                trackDrawable = new FrameStripTrackDrawable(getResources(), bitmap);
            }else{
                trackDrawable.invalidateSelf();
            }
            slider.setTrackDrawable(trackDrawable);
        }else{
            slider.setTrackDrawable(null);
            trackDrawable = null;
        }
        slider.setMax(videoPart.duration, true, true);
        duration = videoPart.duration;

        // Thumb 0 is the split point and starts in the middle; it is the only thumb the value
        // listener below reacts to.
        startThumb = slider.getThumb(0);
        if(startThumb != null){
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            Drawable drawableThumb = ContextCompat.getDrawable(this, R.mipmap.om_thumb_divided_n);
            startThumb.setRange(colorDrawable);
            startThumb.setThumb(drawableThumb);
        }
        startThumb.setValue(duration/2);
        // Thumb 1 marks the playback position; it also starts in the middle, is set disabled and
        // free, and the player callbacks toggle its free flag.
        endThumb = slider.getThumb(1);
        if(endThumb != null){
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            Bitmap bitmapThumb = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.om_seekbar_thumb_progress);

            BitmapThumbDrawable drawableThumb = new BitmapThumbDrawable(getResources(),
                    bitmapThumb);
            endThumb.setRange(colorDrawable);
            endThumb.setThumb(drawableThumb);
            endThumb.setValue(duration/2);
            endThumb.setEnabled(false);
            endThumb.setFree(true);
        }

        // Falls back to slider.addThumb() when slider.getThumb(2) returns null; this thumb is placed
        // at the full duration.
        MultiSlider.Thumb lastT = slider.getThumb(2);
        if(lastT == null){
            lastT = slider.addThumb();
        }
        if(lastT != null){
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            Drawable drawableThumb = ContextCompat.getDrawable(this, R.mipmap.om_multisliderthumb_01);
            lastT.setRange(colorDrawable);
            lastT.setThumb(drawableThumb);
            lastT.setFree(true);
            lastT.setEnabled(false);
            lastT.setValue(duration);
        }

        MediaLog.log("VideoFrame", " init videoFrame sliderTrackDrawable:" + trackDrawable);
        // 查看是否有缓存，如果没有缓存则生成封面图背景
        if(trackDrawable == null) {
            // 设置缩略图背景
            VideoFrameManager.getInstance().reset();
            // reset runs before addVideo because VideoFrameManager is a shared singleton and this
            // extraction covers only this part's file.
            VideoFrameManager.getInstance().addVideo(videoPart.videoUrl);
            // Each callback posts its work through runOnUiThread before it touches views or the
            // cache.
            VideoFrameManager.getInstance().extract(10, new VideoFrameManager.OnExtractListener() {
                @Override
                public void onExtracted(List<VideoFrameManager.VideoExtractParam> requestList, List<Bitmap> resultList, final Bitmap combineBitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The finished strip is cached in memory and written to thumbPath, so
                            // the next opening of this part takes the cached branch above.
                            VideoFrameManager.getInstance().cacheBitmap(thumbPath, combineBitmap);
                            VideoFrameManager.getInstance().setCombineNullAndNotRecycle();
                            FileUtils.saveBitmapPng(combineBitmap, thumbPath, false);
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onExtractStep(final Bitmap combineBitmap, String fileName) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("VideoFrame", " init videoFrame onExtractStep combineBitmap:" + combineBitmap + " isRecycle:" + combineBitmap.isRecycled());
                            // Partial strips update the track while extraction runs; after the
                            // first one, the same drawable is only invalidated.
                            if (trackDrawable == null) {
                                trackDrawable = new FrameStripTrackDrawable(getResources(), combineBitmap);
                            } else {
                                trackDrawable.invalidateSelf();
                            }
                            slider.setTrackDrawable(trackDrawable);
                        }
                    });
                }
            });
        }

        // While tracking, playback is paused and isTracking stops onProgress from moving endThumb.
        // On release, endThumb is set to startThumb.getValue() and playback restarts from there.
        slider.setOnTrackingChangeListener(new MultiSlider.OnTrackingChangeListener() {

            @Override
            public void onStartTrackingTouch(MultiSlider slider, MultiSlider.Thumb thumb, int value) {
                pauseForTracking();
                // During the drag the playback thumb is parked at the value of
                // videoPlayer.getDuration().
                endThumb.setValue(videoPlayer.getDuration());
                slider.showValueTip(startThumb, VideoUtils.getVideoDurationText(startThumb.getValue()), 20);
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(MultiSlider slider, MultiSlider.Thumb thumb, int value) {
                endThumb.setValue(startThumb.getValue());
                slider.hideValueTip();
                seekToPosition(endThumb.getValue());
                isTracking = false;
            }
        });

        // Keeps the split point at least 3000 ms from each end. With a duration of 10000, a drag
        // to 8500 leaves only 1500 ms, so the thumb is set to 7000 and the player seeks there; a
        // drag to 1200 snaps to 3000.
        slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider slider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                if(thumbIndex == 0){
                    // Below 3000 the inner check always holds, so the value always snaps to 3000
                    // and the method returns before the plain seek.
                    if(value < 3000){
                        showMinDurationToast();
                        if(value != 3000) {
                            thumb.setValue(3000);
                            videoPlayer.seekToPosition(3000);
                            updateDurationText(3000);
                            slider.showValueTip(startThumb, VideoUtils.getVideoDurationText(startThumb.getValue()), 20);
                            return;
                        }
                    }else if((duration - value) < 3000){
                        if(value != duration-3000) {
                            showMinDurationToast();
                            thumb.setValue(duration - 3000);
                            videoPlayer.seekToPosition(duration - 3000);
                            updateDurationText(duration - 3000);
                            slider.showValueTip(startThumb, VideoUtils.getVideoDurationText(startThumb.getValue()), 20);
                            return;
                        }
                    }
                    // Inside the allowed range the player only seeks, and the time label follows
                    // the thumb.
                    videoPlayer.seekToPosition(value);
                    updateDurationText(value);
                    slider.showValueTip(startThumb, VideoUtils.getVideoDurationText(startThumb.getValue()), 20);
                }
            }
        });
    }

    /**
     * Time of the last minimum-length toast; showMinDurationToast shows at most one toast per 3000
     * ms.
     */
    private long lastToastTime = 0;

    private void showMinDurationToast() {
        if(System.currentTimeMillis() - lastToastTime > 3000) {
            ToastUtils.showShortToast(getApplicationContext(), "视频时长不得小于3秒");
            lastToastTime = System.currentTimeMillis();
        }
    }
    /**
     * Writes position/total. timeMs is turned into a string and parsed with Integer.valueOf, so it
     * must fit in an int or a NumberFormatException is thrown.
     */
    private void updateDurationText(long timeMs) {
        durationText.setText("视频时长: "
                + TimeFormatter.formatShortTime(Integer.valueOf("" + timeMs)) + "/"
                + TimeFormatter.formatShortTime(videoPart.duration));
    }

    /**
     * Seeks the player to location ms on the main thread, waits 50 ms, then takes a screenshot.
     * The bitmap, if any, is saved to thumbnailUrl, and thumbLock is notified either way, which
     * releases the worker waiting in divideVideo.
     */
    private void captureThumbnail(final int location, final String thumbnailUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer.seekToPosition(location);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
                            @Override
                            public void onShot(Bitmap bitmap) {
                                if (bitmap != null) {
                                    VideoUtils.saveBitmap(bitmap, new File(thumbnailUrl));
                                }
                                synchronized (thumbLock) {
                                    thumbLock.notify();
                                }
                            }
                        });
                    }
                }, 50);

            }
        });
    }
    /**
     * 分割视频
     */
    private void divideVideo(){
        pausePlayback();
        // talkingdata 统计
        TalkingDataConstants.onEvent(context,"影片剪辑","分割页面右上角完成按钮");
        final int divideAt = startThumb.getValue();
        // Each half must be longer than 1000 ms. With a duration of 5000, divideAt 4000 fails
        // because 4000 + 1000 >= 5000, and divideAt 1000 fails the second test.
        if(divideAt + 1000 >= videoPart.duration || divideAt <= 1000){
            ToastUtils.showShortToast(this, "小于1s的视频无法分割");
            return;
        }
        showLoading("分割中");
        // segments is cleared first, so a repeated done press does not append to the previous
        // pair.
        segments.clear();
        // Both clips are written beside the source file under generated names.
        String sourceFolder = new File(videoPart.videoUrl).getParentFile().getAbsolutePath();
        segments.add(new ClipSegment(videoPart.videoUrl, sourceFolder + File.separator + FileNameUtil.generateName() + ".mp4", 0, divideAt));
        segments.add(new ClipSegment(videoPart.videoUrl, sourceFolder + File.separator + FileNameUtil.generateName() + ".mp4", divideAt, videoPart.duration));
        // Registered before any command runs; onCmdSuccess is the only event that signals the
        // worker.
        YyMediaProcessor.setsOnFfmCmdResult(new YyMediaProcessor.OnFfmCmdResult() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(long percent, long all) {
            }

            @Override
            public void onCmdSuccess() {
                LogUtil.e("VideoClipDivideActivity======notify");
                synchronized (ffmpegLock) {
                    ffmpegDone = true;
                    ffmpegLock.notify();
                }
            }
        });
        // Runs the cuts off the main thread; the return value reaches onDone, where null means
        // failure.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task(){
            @Override
            public Object run() {
                try{
                    List<VideoPartDraftModel> newVideos = new ArrayList<VideoPartDraftModel>();
                    int index = 0;
                    for(ClipSegment segment:segments){
                        String[] command = segment.toFfmpegCommand();
                        LogUtil.e("VideoClipDivideActivity======commandText:"+Arrays.toString(command));
                        // After exectCmd the worker waits on ffmpegLock until onCmdSuccess sets
                        // ffmpegDone, then resets the flag so the second cut waits for its own
                        // success.
                        YyMediaProcessor.exectCmd(command);
                        synchronized (ffmpegLock) {
                            while (!ffmpegDone) {
                                ffmpegLock.wait();
                            }
                            ffmpegDone = false;
                        }
                        // 生成片段成功,生成缩略图
                        VideoPartDraftModel fragment = new VideoPartDraftModel(segment.outputUrl);
                        // The thumbnail goes to FilePathManager.sVideoPath under the clip's file
                        // name with .mp4 replaced by .png, and the folder is created if it is
                        // missing.
                        String thumbnailUrl = FilePathManager.sVideoPath + File.separator + new File(segment.outputUrl).getName().replace(".mp4", ".png");
                        if (!new File(thumbnailUrl).getParentFile().exists()) {
                            new File(thumbnailUrl).getParentFile().mkdirs();
                        }

                        LogUtil.e("VideoClipDivideActivity thumbnail url:" + thumbnailUrl);
                        // The player still holds the whole source part, so the first clip's frame
                        // is taken at 1 ms and the second clip's at divideAt, where that clip
                        // starts.
                        if (index == 0) {
                            captureThumbnail(1, thumbnailUrl);
                        } else {
                            captureThumbnail(divideAt, thumbnailUrl);
                        }
                        // Blocks until the screenshot callback in captureThumbnail notifies
                        // thumbLock.
                        synchronized (thumbLock) {
                            thumbLock.wait();
                        }
                        fragment.thumbnailUrl = thumbnailUrl;
                        // Each new part inherits the source part's filter and rotation.
                        fragment.filter = videoPart.filter;
                        fragment.rotation = videoPart.rotation;
                        newVideos.add(fragment);
                        index++;
                    }
                    // 将分割后的视频替换到视频列表中 删除源视频
                    FileUtils.deleteFile(videoPart.videoUrl);
                    // The source part is found in the draft by a case-insensitive videoID match.
                    // If it is found, its timing data is adjusted for the split, and the two new
                    // parts take its slot in order.
                    int videoIndex = -1;
                    for(int i=0;i<draft.videos.size();i++){
                        if(draft.videos.get(i).videoID.equalsIgnoreCase(videoPart.videoID)){
                            videoIndex = i;
                            break;
                        }
                    }
                    if(videoIndex != -1){
                        draft.updateTimeWhenDivide(videoPart, divideAt,newVideos);
                        draft.videos.remove(videoIndex);
                        draft.videos.addAll(videoIndex,newVideos);
                    }
                    return draft;
                }catch(Exception ex){
                    // Any failure, including an interrupted wait, is logged and becomes a null
                    // result.
                    LogUtil.e("VideoClipDivideActivity======"+ex.getMessage());
                }
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {

            }

            @Override
            public void onDone(Object data) {
                // The dialog is dismissed on every outcome; on success the draft goes back under
                // the "data" extra.
                hideLoading();
                if (data == null) {
                    ToastUtils.showShortToast(VideoClipDivideActivity.this, "视频分割失败");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data",draft);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError(Throwable ex) {
                hideLoading();
            }
        });
    }
    /**
     * Replaces any open dialog with a full-screen, non-cancelable one.
     */
    private void showLoading(String text){
        hideLoading();
        loadingDialog = new MDLoadingDialog(this,"分割中");
        loadingDialog.setIsFullScreen(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    /**
     * Does nothing when no dialog is showing.
     */
    private void hideLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Player events drive the cover overlay and the playback thumb. The cover hides while frames
     * play and comes back when playback stops or completes, and the thumb is not free only while
     * playing.
     */
    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("YyPlayer=====onStart");
            endThumb.setFree(false);
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("YyPlayer=====onStop");
            coverLayout.setVisibility(View.VISIBLE);
            endThumb.setFree(true);
        }

        @Override
        public void onProgress(long duration) {
            LogUtil.d("YyPlayer=====onPlaying");
            if(coverLayout == null){
                return;
            }
            coverLayout.setVisibility(View.GONE);
            if(!isTracking){
                // The argument is used as the current playback position: it moves the playback
                // thumb unless a drag is in progress, and it updates the label.
                endThumb.setValue(Integer.valueOf(duration+""));
            }
            updateDurationText(duration);
        }

        @Override
        public void onPlayComplete() {
            LogUtil.d("YyPlayer=====playComplete");
            endThumb.setFree(true);
            coverLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set while the user drags a slider thumb and read by onProgress.
     */
    boolean isTracking = false;

    /**
     * One clip to cut: the source file, the output file, and a millisecond range from startMs to
     * endMs.
     */
    static class ClipSegment{
        String sourceUrl;
        String outputUrl;
        int startMs;
        int endMs;

        public ClipSegment(String sourceUrl,String outputUrl,int startMs,int endMs){
            this.startMs = startMs;
            this.endMs = endMs;
            this.sourceUrl = sourceUrl;
            this.outputUrl = outputUrl;
        }


        /**
         * 生成不重新编码、直接截取该片段的 ffmpeg 命令
         */
        String[] toFfmpegCommand(){
            // "-ss" before "-i" seeks the input and "-t" gives the length endMs - startMs. Stream
            // copy avoids re-encoding, so cuts may land on nearby keyframes. Each path is one
            // argument, so a path may hold spaces.
            return new String[]{"ffmpeg", "-ss", TimeFormatter.formatTime(Long.parseLong(""+startMs)), "-t", TimeFormatter.formatTime(Long.parseLong(""+(endMs-startMs))), "-i", sourceUrl, "-vcodec", "copy", "-acodec", "copy", outputUrl};
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ffmpeg result callback is set through a static setter, so it is cleared first and
        // later commands no longer call into this activity; the extractor and slider listeners are
        // cleared after super.
        YyMediaProcessor.setsOnFfmCmdResult(null);
        super.onDestroy();
        VideoFrameManager.getInstance().setOnExtractListener(null);
        slider.setOnTrackingChangeListener(null);
        slider.setOnThumbValueChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*------------ 播放器操作 ------------------------*/
    private void seekToPosition(int location) {
        // Restarts playback from location: it stops any running playback, moves the playback thumb
        // there and hides the cover. The cover tap, the player tap and the end of a drag all use
        // it.
        if(videoPlayer.isPlaying()){
            videoPlayer.finishPlayback();
        }
        endThumb.setValue(location);
        videoPlayer.startPlayback(location);
        coverLayout.setVisibility(View.GONE);
    }

    /**
     * Called when a slider drag starts; it does the same as pausePlayback.
     */
    private void pauseForTracking(){
        pausePlayback();
    }
    /**
     * Stops playback with finishPlayback rather than a pause, so every resume in this activity
     * goes through seekToPosition with an explicit position.
     */
    private void pausePlayback(){
        if(videoPlayer.isPlaying()){
            videoPlayer.finishPlayback();
        }
        coverLayout.setVisibility(View.VISIBLE);
    }
}
