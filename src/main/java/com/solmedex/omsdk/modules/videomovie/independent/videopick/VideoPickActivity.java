/*
 * Hosts a screen where the user picks device videos, or adds them by recording or from a virtual
 * studio, and then passes the selection either to a clip editor or back to the caller as extra
 * scene parts. Device videos load on a background task and are shown through a presenter. Picked,
 * recorded and studio clips collect in draftModel and are mirrored into the bottom adapter.
 * Confirming copies each selected file into the draft video folder on an io thread, builds
 * thumbnails, updates the draft records and finishes. Over-long selections go to a crop screen
 * first, and its result rewrites draftModel and, when an existing scene was passed in, that
 * scene's matching parts.
 */
package com.solmedex.omsdk.modules.videomovie.independent.videopick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.utils.UriUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.base.VideoManager;
import com.solmedex.omsdk.models.VideoInDays;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoPickerAdapter;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.clip.VideoCropActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoModelListener;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.CopyFileDialog;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Acts as the view host the presenter draws into, through showFragments, getDays and getVideos,
 * and as the listener that receives single videos through onVideoModel.
 */
public class VideoPickActivity extends FragmentActivity implements VideoModelListener, VideoPickContract.VideoPickHost {

    LinearLayout llyExit;
    TextView tvVideoOk;
    RecyclerView rlvBottom;
    TextView videoRecorderBtn;
    ImageView guideImage;
    TextView guideText;
    RadioButton allRadio;
    RadioButton timeRadio;
    /**
     * Draft store for the movie named by movieId. It is written only when the screen was not
     * opened from OneMoviActivity, to register the copied videos.
     */
    private FilmVideoBiz filmBiz;
    private Context context;
    private VideoPickerAdapter adapter;
    private VideoPickContract.VideoPickView presenter;
    /**
     * Parts added in this session, created lazily on the first add or crop result. Its order must
     * match the adapter's list, since confirmSelection and onVideoDelete pair the two by index.
     */
    private DidianDraftModel draftModel;
    /**
     * Existing scene passed in through the backupModel extra, or null. Its parts count toward the
     * duration and size limits, and it is deep-copied before new parts are merged into it.
     */
    private DidianDraftModel backupDraft;
    /**
     * Device video list filled by loadVideoData. It stays null until VideoManager returns a list.
     */
    private List<VideoModel> videoList;
    /**
     * True when the from extra equals OneMoviActivity. In that case the result goes back to the
     * caller instead of opening the clip screen, and exiting leaves the movie folder in place.
     */
    boolean fromOneMovi = false;
    /**
     * Replaced in initData by the movie_id extra, which names both the movie folder and its draft.
     */
    private String movieId = "-1";
    /**
     * Position in the backup scene where new parts are inserted, taken from the base_index extra
     * with a default of 0.
     */
    private int baseIndex = 0;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view, and the branch is chosen by view id.
            int id = v.getId();
            if (id == R.id.lly_exit) {
                exitAndCleanup();
            } else if (id == R.id.iv_virtual_studio) {
                // Both camera entry points check camera availability first and stop with a toast
                // instead of launching.
                if (!MPermissionsManager.isCameraCanUse()) {
                    ToastUtils.showShortToast(VideoPickActivity.this, "摄像头权限被禁用");
                    return;
                }
                openVirtualStudio();
            } else if (id == R.id.tv_video_ok) {
                confirmSelection();
            } else if (id == R.id.iv_video_recorder) {
                if (!MPermissionsManager.isCameraCanUse()) {
                    ToastUtils.showShortToast(VideoPickActivity.this, "摄像头权限被禁用");
                    return;
                }
                // Request code 1 marks the recorder, and onActivityResult accepts its result only
                // with result code 1011.
                startActivityForResult(new Intent(VideoPickActivity.this, VideoRecorderBeautyActivity.class), 1);
            } else if (id == R.id.iv_gaide) {
                guideImage.setVisibility(View.GONE);
                // Hiding the guide also stores a flag in shared preferences under the guide group.
                // Tapping the guide text shows the guide again without clearing that flag.
                SpUtils.writeData(VideoPickActivity.this, "guide", "video_pick", "video_pick");
            } else if (id == R.id.tv_guide) {
                guideImage.setVisibility(View.VISIBLE);
            }
        }
    };


    private void initViews() {
        llyExit = (LinearLayout) findViewById(R.id.lly_exit);
        tvVideoOk = (TextView) findViewById(R.id.tv_video_ok);
        rlvBottom = (RecyclerView) findViewById(R.id.rlv_video_pick_bottom);
        videoRecorderBtn = (TextView) findViewById(R.id.iv_video_recorder);
        guideImage = (ImageView) findViewById(R.id.iv_gaide);
        guideText = (TextView) findViewById(R.id.tv_guide);
        allRadio = (RadioButton) findViewById(R.id.rbtn_all);
        timeRadio = (RadioButton) findViewById(R.id.rbtn_time);

    }

    /**
     * Gives every item, the first included, a top offset equal to spacing and leaves the other
     * sides as the superclass set them.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            outRect.top = spacing;
        }
    }

    @Override
    public void onVideoModel(VideoModel videoModel) {
        // Oversized videos are rejected before any draft state changes, so a refused video never
        // reaches the adapter.
        if (isFileTooLarge(videoModel)) {
            ToastUtils.showShortToast(context, "文件过大，请压缩后再来噢");
            return;
        }
        // Lazy creation covers a video that arrives before any crop result has built the draft.
        if (null == draftModel) {
            draftModel = new DidianDraftModel();
        }
        // The part stores only the original path. Copying into the project folder happens later,
        // in confirmSelection.
        VideoPartDraftModel videoPartDraftModel = new VideoPartDraftModel(videoModel.getOriginalPath());
        draftModel.videos.add(videoPartDraftModel);
        // The adapter gets a fresh list built from the whole draft, so its order follows
        // draftModel.videos.
        adapter.setVideos(draftModel.toVideoModelList());
    }

    /**
     * Makes a thumbnail for each drafted part on a worker thread, then opens the crop screen with
     * the backup scene plus these parts, focused on selectIndex.
     */
    private void prepareThumbsAndCrop(final int selectIndex) {
        LoadingDialogManager.getInstance().show(this, "数据处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = new File(FilePathManager.sDraftVideoPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    // A failure on one video is logged and that part keeps its previous thumbnail,
                    // so the remaining videos still get theirs.
                    for (VideoPartDraftModel m : draftModel.videos) {
                        try {
                            File videoFile = new File(m.videoUrl);
                            MediaDecoder mediaDecoder = new MediaDecoder(videoFile.getAbsolutePath());
                            Bitmap dst = mediaDecoder.decodeFrame(1);
                            mediaDecoder.release();
                            // The thumbnail is named after the source file up to its first dot, so
                            // clip.v2.mp4 becomes clip.png in the draft folder.
                            String thumbPath = f + File.separator + videoFile.getName().split("\\.")[0] + ".png";
                            File thumbFile = new File(thumbPath);
                            VideoUtils.saveBitmap(dst, thumbFile);
                            m.thumbnailUrl = thumbPath;
                        } catch (Exception e) {
                            LogUtil.e("VideoPickActivity", "VideoPickActivity thumbnail error:" + e.getMessage());
                        }
                    }

                } catch (Exception ex) {
                    LogUtil.e("VideoPickActivity", "VideoPickActivity prepare thumbs error:" + ex.getMessage());
                } finally {
                    // Running this in finally makes the dialog close and the crop screen open even
                    // when thumbnail work throws. The UI part is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogManager.getInstance().dismiss();

                            DidianDraftModel tempModel;
                            if (null != backupDraft) {
                                tempModel = (DidianDraftModel) backupDraft.deepCopy();
                            } else {
                                tempModel = new DidianDraftModel();
                            }
                            // New parts are inserted at baseIndex. With backup [A, B, C],
                            // baseIndex 1 and drafted [X, Y], the crop screen gets [A, X, Y, B,
                            // C]. baseIndex must lie between 0 and the backup size, or addAll
                            // throws.
                            tempModel.videos.addAll(baseIndex, draftModel.videos);
                            //跳转裁剪
                            Intent intent4Crop = new Intent(VideoPickActivity.this, VideoCropActivity.class);
                            intent4Crop.putExtra("draftData", tempModel);
                            intent4Crop.putExtra("selectIndex", selectIndex);
                            // Request code 2 brings the cropped draft back to onActivityResult.
                            startActivityForResult(intent4Crop, 2);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sums the sizes from FileUtils.getFileSize for the drafted parts and for the backup scene,
     * and compares the total with 3 * 1024 * 1024 = 3145728. Above that, confirmSelection shows
     * the copy progress dialog instead of the plain loading dialog.
     */
    private boolean isTotalSizeOverLimit() { //总大小超过阈值时显示复制进度对话框
        long totalSize = 0;
        for (VideoPartDraftModel m : draftModel.videos) {
            final long fileSize = FileUtils.getFileSize(m.videoUrl);
            totalSize += fileSize;
        }
        if (backupDraft != null) {
            for (VideoPartDraftModel m : backupDraft.videos) {
                final long fileSize = FileUtils.getFileSize(m.videoUrl);
                totalSize += fileSize;
            }
        }
        int maxTotalSize = 3 * 1024 * 1024;//3M
        return totalSize > maxTotalSize;
    }

    private boolean isFileTooLarge(VideoModel m) {
        // Multiplying the long maxFileSize keeps 2 * 1024 * 1024 * 1024 = 2147483648 from
        // overflowing int. Any size above that, in the units getSize reports, is refused.
        Long fileSize = Long.valueOf(m.getSize());
        long maxFileSize = 2 * 1024;//2G
        return fileSize > (maxFileSize * 1024 * 1024);
    }

    private boolean isDurationOverLimit() { //是否视频长度超过 10 分钟?
        // Durations of the drafted and backup parts are summed in an int and compared with 10 * 60
        // * 1000 = 600000. For example, three parts of 250000 give 750000, so the selection is
        // sent to cropping.
        int totalDuration = 0;
        for (VideoPartDraftModel m : draftModel.videos) {
            totalDuration += m.duration;
        }

        if (null != backupDraft) {
            for (VideoPartDraftModel m : backupDraft.videos) {
                totalDuration += m.duration;
            }
        }
        LogUtil.d("VideoPickActivity isOverDurationLimit duration:" + totalDuration);
        return totalDuration > 10 * 60 * 1000;//10分钟
    }

    private void openVirtualStudio() { // 打开虚拟摄影棚
        // Request code 3 returns a studio video to onActivityResult, which adds it the same way as
        // a recorded one.
        Intent intent = new Intent(this, VideoVirtualStudioActivity.class);
        intent.putExtra("movie_id", movieId);
        VideoPickActivity.this.startActivityForResult(intent, 3);
    }

    /**
     * Forwards a string of copied and total megabytes to the copy dialog's handler as the message
     * object. It does nothing when no copy dialog exists or the dialog has no handler.
     */
    public void showProgressText(String progress) {
        if (copyDialog == null) return;
        CopyFileDialog.MyHandler handler = copyDialog.getHandler();
        if (handler == null) return;
        // Sending a message instead of touching the dialog directly lets this be called from the
        // copy worker.
        Message message = new Message();
        message.obj = progress;
        message.what = 273;
        handler.sendMessage(message);
    }

    /**
     * Created only when the selection is over the size limit. It is not cleared afterwards, so
     * progress messages go to the most recently created dialog.
     */
    CopyFileDialog copyDialog;
    /**
     * Set by copyCallback.onError and read after copyFiles returns. It is cleared at the start of
     * each confirm.
     */
    private boolean copyFailed = false; //复制视频过程中的错误

    /**
     * Empty selections are refused and over-long ones are sent to cropping. Otherwise the files
     * are copied and registered on an io thread, and the result is delivered on the main thread.
     */
    private void confirmSelection() {
        final List<VideoModel> selectedVideos = getSelectedVideos();
        if (selectedVideos.isEmpty()) {
            Toast.makeText(VideoPickActivity.this, "请选择视频", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isDurationOverLimit()) {
            // The crop screen opens with the first part selected, and nothing is copied on this
            // path.
            prepareThumbsAndCrop(0);
            Toast.makeText(VideoPickActivity.this, "视频时长超过10分钟，请裁剪", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isTotalSizeOverLimit()) {
            copyDialog = new CopyFileDialog(context);
            copyDialog.setFullScreen(true);
            copyDialog.setLandscape(true);
            copyDialog.show();
        } else {
            showLoading("数据处理中");
        }

        // Reset before every run so that a failure from an earlier attempt does not abort this
        // one.
        copyFailed = false;

        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    File f = new File(FilePathManager.sDraftVideoPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    List<FileUtils.FilePair> fps = new ArrayList<>();
                    for (VideoModel m : selectedVideos) {//把源视频复制一份到 FilePathManager.sDraftVideoPath
                        // Each selected video gets a freshly generated .mp4 name under the draft
                        // folder, and the source file stays where it was.
                        m.setPathInProject(FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4");

                        FileUtils.FilePair fp = new FileUtils.FilePair(m.getOriginalPath(), m.getPathInProject());
                        fps.add(fp);
                    }
                    LogUtil.d("VideoPickActivity VideoPick start copy video file!");
                    // copyFiles runs inside this io task and reports through copyCallback.
                    // Cancellation and copy errors are checked after it returns, and both end in
                    // onNext(false).
                    FileUtils.copyFiles(fps, copyCallback);
                    LogUtil.d("VideoPickActivity VideoPick copy video file done!");
                    if (FileUtils.isCancelled()) {
                        subscriber.onNext(false);
                        return;
                    }

                    if (copyFailed) {
                        subscriber.onNext(false);
                        return;
                    }
                    System.gc();
                    // Thumbnails are found in this order: a png already in the draft folder is
                    // kept; otherwise a cached thumbnail from MediaDecoder is copied; otherwise
                    // frame 1 is decoded, saved and cached for the source path.
                    for (VideoModel m : selectedVideos) {//保存第一帧作为该视频的缩略图
                        File orgVideoFile = new File(m.getOriginalPath());
                        String orgPath = orgVideoFile.getAbsolutePath();
                        String cachePath = MediaDecoder.getCacheThumb(orgPath);
                        String thumbPath = f + File.separator + orgVideoFile.getName().split("\\.")[0] + ".png";  //缩略图放在 FilePathManager.sDraftVideoPath
                        File thumbFile = new File(thumbPath);
                        if (!thumbFile.exists()) {
                            if (TextUtils.isEmpty(cachePath)) {
                                MediaDecoder mediaDecoder = new MediaDecoder(orgPath);
                                Bitmap dst = mediaDecoder.decodeFrame(1);
                                mediaDecoder.release();
                                VideoUtils.saveBitmap(dst, new File(thumbPath));
                                MediaDecoder.cacheThumb(m.getOriginalPath(), thumbPath);
                            } else {
                                FileUtils.copyFile(new File(cachePath), thumbFile);
                            }
                        }
                        m.setLocalThumbnailPath(thumbPath); //这里为缩略图设置路径
                    }
                    // When the screen was not opened from OneMoviActivity, the copied videos go
                    // into a new entry of the movie's metadata draft, which is written to storage
                    // before success is reported.
                    if (!fromOneMovi) {//首次创建影片
                        //添加到影片草稿箱
                        filmBiz.getMetadataDraftModel().addNewVideo(FileNameUtil.generateName(), selectedVideos);
                        filmBiz.storeDraftDataToSdCard();
                    } else {
                        // This branch pairs draftModel.videos and the selection by index. A part
                        // is rewritten only when its URL still equals the selected video's
                        // original path; a size or path mismatch is only logged, and that part
                        // keeps its original URL.
                        if (draftModel.videos.size() != selectedVideos.size()) {
                            LogUtil.e("VideoPick", "VideoPick pick size and draft model size not the same error error error!!!");
                        }
                        for (int i = 0; i < selectedVideos.size(); i++) {
                            VideoPartDraftModel model = draftModel.videos.get(i);
                            VideoModel vm = selectedVideos.get(i);
                            if (model.videoUrl.equals(vm.getOriginalPath())) {
                                model.videoUrl = vm.getPathInProject();
                                model.thumbnailUrl = vm.getLocalThumbnailPath();
                                model.videoVolume = 0.99f;
                            } else {
                                LogUtil.e("VideoPick", "VideoPick model data src file not the same as videoModel's error error!!!");
                            }
                        }
                    }

                    subscriber.onNext(true);
                } catch (Exception ex) {
                    LogUtil.e("VideoPick onCmdSuccess============Exception()" + ex.getMessage());
                    subscriber.onNext(false);
                }
            }
        });

        Observer<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Reached only if the stream fails outside the try block. It closes both dialogs
                // and shows the exception message.
                if (copyDialog != null && copyDialog.isShowing()) {
                    copyDialog.dismiss();
                }
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(context, "视频载入异常：" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                LoadingDialogManager.getInstance().dismiss();
                boolean success = (boolean) o;
                // On failure the screen stays open, and the toast is skipped when the user
                // cancelled the copy.
                if (!success) {
                    if (copyDialog != null && copyDialog.isShowing()) {
                        copyDialog.dismiss();
                    }
                    if (!FileUtils.isCancelled()) {
                        ToastUtils.showShortToast(VideoPickActivity.this, "您可能选择我们不能处理的视频，请重新选择");
                    }
                    return;
                }
                // For OneMoviActivity, the caller receives the copied selection and the backup
                // scene merged with the new parts at baseIndex, after updateTimeWhenAdd is applied
                // for that insertion point.
                if (fromOneMovi) {
                    DidianDraftModel tempModel;
                    if (null != backupDraft) {
                        tempModel = (DidianDraftModel) backupDraft.deepCopy();
                    } else {
                        tempModel = new DidianDraftModel();
                    }
                    tempModel.updateTimeWhenAdd(baseIndex, draftModel.videos);
                    tempModel.videos.addAll(baseIndex, draftModel.videos);
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable) selectedVideos);//视频列表
                    intent.putExtra("didian", tempModel);
                    VideoPickActivity.this.setResult(RESULT_OK, intent);
                } else {
                    // Otherwise the clip screen opens on the first entry of the metadata draft's
                    // didianList.
                    TalkingDataConstants.onEvent(context, "影片剪辑", "右上角下一步按钮");
                    Intent intent = new Intent(VideoPickActivity.this, VideoClipActivity.class);
                    intent.putExtra("movie_id", movieId);
                    intent.putExtra("draftData", (Serializable) filmBiz.getMetadataDraftModel().didianList.get(0));
                    startActivity(intent);
                }
                // Both dialogs are closed and the picker finishes on either success path.
                if (copyDialog != null && copyDialog.isShowing()) {
                    copyDialog.dismiss();
                }
                finish();
            }
        };

        // The create block runs on an io thread and results arrive on the Android main thread, so
        // dialogs and activities are touched only in the subscriber.
        observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(subscriber);
    }

    //复制视频文件 后的回调
    private FileUtils.CopyListener copyCallback = new FileUtils.CopyListener() {
        @Override
        public void onTotalSize(long size) {

        }

        @Override
        public void onProgress(long copied, long total) {

            // Both byte counts are converted with FileUtils.formatSizeMegabytes and joined as
            // copied M / total M.
            String progress = FileUtils.formatSizeMegabytes(copied) + "M/" + FileUtils.formatSizeMegabytes(total) + "M";
            showProgressText(progress);

        }

        @Override
        public void onComplete() {
            //通知对话框复制完成
            if (copyDialog == null) return;
            CopyFileDialog.MyHandler handler = copyDialog.getHandler();
            if (handler == null) return;
            Message message = new Message();
            // A message code distinct from the progress code tells the dialog's handler that
            // copying has finished.
            message.what = 274;
            handler.sendMessage(message);

        }

        @Override
        public void onError(Exception ex) {

            // The exception itself is not kept. The worker only sees the flag after copyFiles
            // returns.
            copyFailed = true;    //复制视频文件过程失败

        }
    };

    private void bindClickListeners() {
        //*****注册监听*****//
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_video_ok).setOnClickListener(clickListener);
        findViewById(R.id.iv_video_recorder).setOnClickListener(clickListener);
        findViewById(R.id.iv_gaide).setOnClickListener(clickListener);
        findViewById(R.id.tv_guide).setOnClickListener(clickListener);
        findViewById(R.id.iv_virtual_studio).setOnClickListener(clickListener);
        //*****注册监听*****//

        allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change in checked state recolors the button, and only a check calls
                // selectTab, here with the key all.
                if (isChecked) {
                    allRadio.setTextColor(Color.parseColor("#3a4444"));
                    presenter.selectTab("all");
                } else {
                    allRadio.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        timeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the all tab, passing the key time to the presenter when checked.
                if (isChecked) {
                    timeRadio.setTextColor(Color.parseColor("#3a4444"));
                    presenter.selectTab("time");
                } else {
                    timeRadio.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps FragmentActivity from restoring saved
        // fragments, so the screen always starts from a clean state.
        super.onCreate(null);
        // The activity is registered in ActivityStack here and removed in onDestroy.
        ActivityStack.getInstance().push(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_video_pock);
        // Views are looked up before listeners are bound and initData runs, because both use the
        // fields initViews fills.
        initViews();
        bindClickListeners();

        initData();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On leaving, the shared VideoManager reloads videos using the SDK context, not this
        // activity.
        VideoManager.getInstance(OneMoviSDK.ctx).loadVideos(OneMoviSDK.ctx);
        ActivityStack.getInstance().removeActivity(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same cleanup as the exit button before the default back handling. Other
        // keys pass straight through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitAndCleanup();
                break;
            case KeyEvent.KEYCODE_HOME:
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitAndCleanup() {
        // For a screen not opened from OneMoviActivity, the movie folder named by movieId is
        // deleted on a background thread. finish does not wait for that deletion.
        if (!fromOneMovi) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            File target = new File(FilePathManager.sMoviePath + File.separator + movieId);
                            if (target.exists()) {
                                FileUtils.deleteFile(target);
                            }
                        }
                    }
            ).start();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the launch extras, sets up the selected-video list and starts loading. movieId must be
     * read before filmBiz is built, and the adapter must exist before loadVideoData or a crop
     * result can use it.
     */
    private void initData() {
        context = this;
        presenter = new VideoPickPresenter(this);
        movieId = getIntent().getStringExtra("movie_id");
        filmBiz = new FilmVideoBiz(movieId);
        String from = getIntent().getStringExtra("from");
        baseIndex = getIntent().getIntExtra("base_index", 0);
        backupDraft = (DidianDraftModel) getIntent().getSerializableExtra("backupModel");
        // Only this caller skips creating the movie folder; every other launch creates it for
        // movieId.
        if ("OneMoviActivity".equals(from)) { //是否创建新影片?
            fromOneMovi = true;
        } else {
            FilePathManager.creatOneMoviFile(movieId);
        }

        int spacing = getResources().getDimensionPixelSize(R.dimen.space);//间距
        adapter = new VideoPickerAdapter(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvBottom.setLayoutManager(linearLayoutManager);
        rlvBottom.addItemDecoration(new SpaceItemDecoration(spacing));
        rlvBottom.setAdapter(adapter);
        adapter.setListener(new VideoPickerAdapter.VideoPickerListener() {
            @Override
            public void onVideoDelete(VideoModel videoModel, int position) {
                // Deletion tells the presenter first and then removes the part at the same
                // position from draftModel, relying on adapter positions matching draft order.
                presenter.onVideoRemoved(videoModel);
                draftModel.videos.remove(position);
            }

            @Override
            public void onVideosChanged() {
                // Scrolls to the last part once there are more than two, so a newly added video
                // comes into view.
                if (draftModel.videos.size() > 2) {
                    rlvBottom.smoothScrollToPosition(draftModel.videos.size() - 1);
                }
            }
        });

        loadVideoData();

        Intent intent = getIntent();
        // A launch carrying a data Uri skips picking and opens the crop screen directly for that
        // one file, marked with isFromVideoPick.
        if (null != intent && null != intent.getData()) {
            final String path = UriUtils.getPath(this, intent.getData());
            DidianDraftModel tempModel = new DidianDraftModel();
            VideoPartDraftModel videoPartDraftModel = new VideoPartDraftModel(path);
            tempModel.videos.add(videoPartDraftModel);
            //跳转裁剪
            Intent intent4Crop = new Intent(VideoPickActivity.this, VideoCropActivity.class);
            intent4Crop.putExtra("draftData", tempModel);
            intent4Crop.putExtra("videoPart", videoPartDraftModel);
            intent4Crop.putExtra("isFromVideoPick", true);
            startActivityForResult(intent4Crop, 2);
        }
        // The goToVS flag opens the virtual studio at once, and the picker stays underneath to
        // receive its result.
        if (null != intent && intent.getBooleanExtra("goToVS", false)) {
            openVirtualStudio();
        }
    }


    /**
     * Polls VideoManager every 200 ms on a background task until it returns a list. The loading
     * dialog covers the wait, and the presenter is told to build its views when the task ends.
     */
    private void loadVideoData() {
        RxAndroidUtils.asyncRun(
                new RxAndroidUtils.Task() {
                    @Override
                    public Object run() {
                        try {
                            VideoManager videoManager = VideoManager.getInstance(VideoPickActivity.this);
                            while (videoList == null) {
                                videoList = videoManager.getVideos(VideoPickActivity.this);
                                Thread.sleep(200);
                            }
                        } catch (Exception ex) {
                            // An exception, such as an interrupted sleep, ends the poll with only
                            // a log entry, and the task still completes normally.
                            LogUtil.e("VideoPickActivity", "VideoPickActivity load data error:" + ex.getMessage());
                        }
                        return null;
                    }
                }, new RxAndroidUtils.AsyncTaskCallBack() {
                    @Override
                    public void onPreRun() {
                        showLoading("数据加载中");
                    }

                    @Override
                    public void onDone(Object result) {
                        hideLoading();
                        //初始化列表
                        presenter.onComplete();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1011) {
            //录制完毕，把录制的视频加入选中列表
            if (null == data) {
                return;
            }
            VideoModel videoModel = (VideoModel) data.getSerializableExtra("data");
            if (null == videoModel) {
                return;
            }
            onVideoModel(videoModel);
        } else if (requestCode == 2) {//从裁剪页面返回,更新选中的视频集合
            if (resultCode == RESULT_OK) {
                DidianDraftModel didianDraftModel = (DidianDraftModel) data.getSerializableExtra("draftData");
                if (null == draftModel) {
                    draftModel = new DidianDraftModel();
                }
                // The draft is rebuilt from the crop result each time. With a backup scene, a
                // returned part whose videoID matches a backup part updates that part's URL and
                // duration in place and is not re-added. For example, backup [A, B] and result
                // [A', C] leave the backup as [A', B] and draftModel as [C].
                draftModel.videos.clear();
                for (int i = 0; i < didianDraftModel.videos.size(); i++) {
                    if (backupDraft == null) {
                        draftModel.videos.add(didianDraftModel.videos.get(i));
                    } else {
                        boolean found = false;
                        for (VideoPartDraftModel model : backupDraft.videos) {
                            if (model.videoID.equalsIgnoreCase(didianDraftModel.videos.get(i).videoID)) {
                                model.videoUrl = didianDraftModel.videos.get(i).videoUrl;
                                model.duration = VideoUtils.getVideoDuration(model.videoUrl);
                                found = true;
                            }
                        }
                        if (!found) {
                            draftModel.videos.add(didianDraftModel.videos.get(i));
                        }
                    }
                }
                // The adapter is refreshed from the rebuilt draft so its order stays aligned with
                // the draft.
                adapter.setVideos(draftModel.toVideoModelList());
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            if (null == data) {
                return;
            }
            // A studio video passes through onVideoModel, so the same size limit and draft
            // handling apply as for recorded videos.
            VideoModel videoModel = (VideoModel) data.getSerializableExtra("data");
            if (null == videoModel) {
                return;
            }
            onVideoModel(videoModel);

        }
    }

    @Override
    public void showFragments(Fragment fragment, Fragment fayoutFragment) {
        // Removes fayoutFragment when one is given and puts fragment into the video container,
        // tagged with its simple class name. commitAllowingStateLoss lets this run even after
        // state has been saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        if (fayoutFragment != null) {
            beginTransaction.remove(fayoutFragment);
        }
        beginTransaction.replace(R.id.fly_video, fragment, fragment.getClass().getSimpleName());
        beginTransaction.commitAllowingStateLoss();
    }

    public List<VideoModel> getSelectedVideos() {
        // The adapter's list is what confirmSelection copies, and its order must match
        // draftModel.videos.
        return adapter.getVideos();
    }

    public void showLoading(String message) {
        // The loading dialog is made cancelable on every show.
        LoadingDialogManager.getInstance().setCancelable(true);
        LoadingDialogManager.getInstance().show(this, message);
    }

    public void hideLoading() {
        LoadingDialogManager.getInstance().dismiss();
    }

    @Override
    public List<VideoInDays> getDays() {
        // Groups the loaded videoList into day buckets through VideoUtils. Until loadVideoData
        // finishes, videoList is null.
        return VideoUtils.getVideoInDaysByList(videoList);
    }

    @Override
    public List<VideoModel> getVideos() {
        return videoList;
    }
}
