/*
 * Runs a camera screen with colour-key background replacement, draggable stickers and pinch zoom,
 * then either records a video or takes a still picture. The int extra "virtual_type" read in
 * initData picks the path. With value 1 the record button starts and stops a recording to
 * draftVideoPath, and saving publishes it to the media store and returns a VideoModel. With any
 * other value the button takes a snapshot, which is cropped to the on-screen crop zone and
 * returned as a PNG path with result code 10111. The shared fields currentColorType,
 * backgroundBitmap, previewBitmap, cropRect and isRecording carry state between the click
 * handlers, the camera callbacks and the save code. initData builds the views, listeners and
 * camera in that order before anything else touches them, and onResume/onPause pair the sensor
 * listener and the wake lock.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.models.ERecorderStatus;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.FocusLengthAdjustModel;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.GreenParamAdjustView;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BitmapSticker;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.DeleteIconEvent;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.StickerView;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.ZoomIconEvent;
import com.solmedex.omsdk.utils.Counter;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.MyCropImageView;
import com.solmedex.omsdk.views.halfsize.HalfSizeManager;
import com.solmedex.omsdk.views.halfsize.common.HalfSizeType;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableIcon;
import com.solmedex.yytext.movable.MovableView;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;
import java.util.Arrays;

import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Camera 录制界面（录像管线）
 */
public class CameraRecordPortraitActivity extends BaseFragmentActivity implements VideoStudioCallback {

    public final int typeBackground = 1;
    public final int typeCamera = 2;

    // --- Views ---

    private RelativeLayout bodyLayout;
    private FrameLayout takeShotLayout;
    private ImageView takeShotImage;
    private RelativeLayout saveViewLayout;
    private TextView saveCancelText, saveConfirmText;

    private CameraRecordGLSurfaceView cameraView;

    /**
     * Picture drawn where the keyed colour is removed. It comes from the "vs_bg_poster" extra or a
     * default asset in initData, from a built-in asset in onBgSelected, or from a picked photo in
     * onActivityResult. In snapshot mode it is also the backdrop behind the captured image.
     */
    private Bitmap backgroundBitmap;
    /**
     * Copy of the sticker layer taken when recording starts and handed to cameraView, so stickers
     * placed before recording are drawn into the frames.
     */
    private Bitmap stickerBitmap;

    private ImageView beautyButton, switchCameraButton, recordButton, greenIcon, blueIcon, redIcon;
    private TextView timeText, propText, cutOutText, cutTipsText, redText, blueText, greenText, moreText;
    private RelativeLayout timeLayout;
    private LinearLayout exitLayout, cutOutLayout, halfSizeContainer;
    FrameLayout moreLayout;

    MyCropImageView cropImageView;
    GreenParamAdjustView colorMenu;
    private StickerView stickerView;
    private HalfSizeManager halfSizeManager;
    FocusLengthAdjustModel zoomController;

    // --- State ---

    private int virtualType = 1;// 1： 合拍 2： 写真

    private String movieId;
    /**
     * Set when the cut-out or prop panel is opened. The next touch on the camera or sticker view,
     * or the Back key, dismisses the panel and clears this flag.
     */
    private boolean awaitingHalfSizeTap = false;
    private boolean isRecording = false;
    /**
     * Recorded at the start of takeSnapshot, before hideControls hides the crop view. Both the
     * failure path and saveCapture use it to decide whether the crop zone applied to the shot.
     */
    private boolean cropWasVisible;
    private String sourceFrom, draftVideoPath;
    private BitmapSticker sticker;
    /**
     * Full-size picture from takeShot. saveCapture may replace it with the cropped bitmap before
     * writing it out.
     */
    Bitmap captureBitmap;
    /**
     * Blank bitmap sized to the visible part of the preview and shown in cropImageView, so crop
     * coordinates are measured in preview pixels. saveCapture scales those coordinates up to
     * captureBitmap.
     */
    Bitmap previewBitmap;
    private Handler uiHandler = new Handler();

    private long recordDuration;
    private boolean beautyEnabled = false;
    private float currentDegree = 0.0f;
    /**
     * Updated by sensorListener; startRecording reads it to choose the recording rotation.
     */
    private boolean isPortrait = true;
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * Time of the last accepted record click; toggleRecording uses it for a 1500 ms debounce.
     */
    private long lastClickTime;
    /**
     * Starts at -1, the value the cancel handler treats as no keying. Otherwise it holds the value
     * last passed through applyColorType.
     */
    int currentColorType = -1;

    private Sensor accelerometer;
    private SensorManager sensorManager;
    /**
     * Crop zone read from cropImageView when a snapshot starts, in preview coordinates.
     * saveCapture scales it in place to captureBitmap coordinates.
     */
    private RectF cropRect;
    /**
     * Checked in saveCapture together with cropWasVisible; cropping happens only when both are
     * true.
     */
    private boolean cropEnabled = true;
    // 是否是左右缩放
    private boolean isHorizontalMargin;
    /**
     * Read only when applyColorType receives the no-key type: false hides the crop view and true
     * keeps it shown.
     */
    private boolean keepCropVisible;
    /**
     * Output PNG path. It comes from the "imgPath" extra, or saveCapture generates one under
     * FilePathManager.sPngPath when that is empty.
     */
    String imgPath;
    {
        // Instance initializer, so one draft file name is chosen per activity instance, and every
        // recording started on this screen writes to that same path.
        draftVideoPath = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
    }

    private boolean isMoreVisible() {
        return moreLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing the colour menu hides the record button and syncs the menu with currentColorType.
     * Hiding it brings the record button back.
     */
    private void setMoreVisible(boolean visible) {
        if (visible) {
            moreLayout.setVisibility(View.VISIBLE);
            colorMenu.selectGreenType(currentColorType);
            recordButton.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Thin wrapper that forwards the enum's int value, so the enum-based callers and the raw-int
     * menu callback share one code path.
     */
    private void setRecorderStatus(ERecorderStatus colorType) {
        applyColorType(colorType.value);
    }

    /**
     * Hides all three colour icons first, so at most one is shown afterwards. Any keyed type
     * re-applies the background, shows the crop zone and pushes its rectangle. The type, including
     * the no-key value, is always passed to the renderer at the end.
     */
    private void applyColorType(int colorType) {
        greenIcon.setVisibility(View.GONE);
        blueIcon.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);

        // The no-key type skips the background and rectangle calls; it only decides crop-view
        // visibility from keepCropVisible.
        if (colorType == ERecorderStatus.none.value) {
            if (!keepCropVisible) {
                cropImageView.setVisibility(View.GONE);
            } else {
                cropImageView.setVisibility(View.VISIBLE);
            }
        } else {
            cameraView.setFilterGreen(backgroundBitmap);
            cropImageView.setVisibility(View.VISIBLE);
            updateGreenRect();
            if (colorType == ERecorderStatus.red.value) {
                redIcon.setVisibility(View.VISIBLE);
            } else if (colorType == ERecorderStatus.green.value) {
                greenIcon.setVisibility(View.VISIBLE);
            } else if (colorType == ERecorderStatus.blue.value) {
                blueIcon.setVisibility(View.VISIBLE);
            }
        }
        currentColorType = colorType;
        cameraView.setColorToReplace(currentColorType);
    }

    /**
     * Reads the crop rectangle and its visibility before hideControls sets the crop view to GONE,
     * because reading them afterwards would always report it hidden.
     */
    private void takeSnapshot() {
        cropRect = cropImageView.getActualCropRect();
        cropWasVisible = cropImageView.getVisibility() == View.VISIBLE;
        hideControls();
        zoomController.setVisible(false);

        cameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bitmap) {
                // takeShot gave no picture, so the UI is restored to its pre-shot state on the
                // main thread: crop view if it had been shown, zoom control and the normal
                // controls.
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cropWasVisible) {
                                cropImageView.setVisibility(View.VISIBLE);
                            }
                            zoomController.setVisible(true);
                            resetRecordingUi();
                        }
                    });
                    return;
                }
                captureBitmap = bitmap;

                // Freezes the preview behind the captured image; the cancel handler in
                // clickListener resumes it with resumePreview.
                cameraView.stopPreview();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        takeShotLayout.setVisibility(View.VISIBLE);
                        takeShotImage.setImageBitmap(captureBitmap);
                        saveViewLayout.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the layout in place while the
                        // save/cancel prompt is shown.
                        recordButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Starts or ends a recording. Example: with an accepted click at 10 000 ms, a click at 11 200
     * ms is 1200 ms later, below 1500, so it only shows a toast and leaves lastClickTime at 10
     * 000.
     */
    private void toggleRecording() {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            ToastUtils.showShortToast(this, "亲，点太快了");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // While the save/cancel prompt is up, the previous recording has not been kept or
        // discarded yet, so no new recording may start into the same draft path.
        if (saveViewLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.showShortToast(this, "请先选择是否保存上次录制视频");
            return;
        }

        if (isRecording) {
            pauseRecording();
            // The record button stays hidden until resetRecordingUi shows it again after save or
            // cancel.
            recordButton.setVisibility(View.INVISIBLE);
        } else {
            updateGreenRect();
            startRecording();
        }
    }

    /**
     * Making the crop view visible is part of this step, so every caller ends with the crop zone
     * shown. The renderer only keys inside the rectangle returned by getActualCropRect.
     */
    private void updateGreenRect() {
        cropImageView.setVisibility(View.VISIBLE);
        RectF actualCropRect = cropImageView.getActualCropRect();
        cameraView.setFilterGreenRect(actualCropRect);
    }

    /**
     * Reverses hideControls except for the crop view, whose visibility each caller sets itself. It
     * also unlocks stickers and removes the recorded sticker layer from the renderer.
     */
    private void resetRecordingUi() {
        timeText.setText("00:00:00");
        saveViewLayout.setVisibility(View.GONE);
        exitLayout.setVisibility(View.VISIBLE);
        cutOutText.setVisibility(View.VISIBLE);
        propText.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        cutOutLayout.setVisibility(View.VISIBLE);
        cutTipsText.setVisibility(View.VISIBLE);
        stickerView.setLocked(false);

        cameraView.setStickerBitmap(null);
        recordButton.setVisibility(View.VISIBLE);
    }

    /**
     * Recording mode publishes the draft video and returns a VideoModel. Snapshot mode writes
     * captureBitmap, cropped if needed, to imgPath. Both show a loading dialog and do the file
     * work off the main thread.
     */
    private void saveAndFinish() {
        if (isBgMode()) {
            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    try {
                        // The model points at the draft file itself; duration and rotation are
                        // read back from the finished file.
                        VideoModel originalModel = new VideoModel(draftVideoPath);
                        originalModel.setDuration( VideoUtils.getVideoDuration(draftVideoPath));
                        originalModel.setmVideoRotation(VideoUtils.getVideoRotation(draftVideoPath));

                        // Display name for the media-store copy, built from the current date
                        // string with spaces removed.
                        String newVideoPath = "rrcc_vs_" + DateTimeUtils.getStringToday().replace(" ", "") + ".mp4";

                        MediaStoreUtil.insertVideo2MediaStore(CameraRecordPortraitActivity.this,
                                new File(originalModel.getOriginalPath()), newVideoPath);
                        File draftFolder = new File(FilePathManager.sDraftVideoPath);
                        if (!draftFolder.exists()) {
                            draftFolder.mkdirs();
                        }
                        originalModel.setPathInProject(new File(originalModel.getOriginalPath()).getAbsolutePath());
                        File thumbnailFile = new File(FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".png");
                        // The decoder is released right after one frame is taken. That frame is
                        // written as a PNG thumbnail under FilePathManager.sVideoPath.
                        MediaDecoder mediaDecoder = new MediaDecoder(draftVideoPath);
                        Bitmap thumbnail = mediaDecoder.decodeFrame(1L);
                        mediaDecoder.release();
                        VideoUtils.saveBitmap(thumbnail, thumbnailFile);
                        originalModel.setLocalThumbnailPath(thumbnailFile.getAbsolutePath());
                        return originalModel;
                    } catch (Exception e) {
                        LogUtil.e("VideoVirtualStudioActivity+++++:" + e.getMessage());
                        return null;
                    }
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {

                @Override
                public void onPreRun() {
                    LoadingDialogManager.getInstance().show(CameraRecordPortraitActivity.this, "视频处理中");
                }

                @Override
                public void onDone(Object result) {
                    Intent intent = new Intent();
                    LoadingDialogManager.getInstance().dismiss();

                    VideoModel videoModel = (VideoModel) result;
                    if (videoModel == null) {
                        ToastUtils.showShortToast(CameraRecordPortraitActivity.this, "视频处理失败");
                        return;
                    }

                    // Where the result goes depends on the "from" extra. For
                    // "CreativeMoviActivity" a clip editor is opened with the model. For
                    // "VideoClipActivity" the model is returned as RESULT_OK data. For any other
                    // value the screen finishes with no result set.
                    if (!StringUtils.isEmpty(sourceFrom) &&
                            sourceFrom.equalsIgnoreCase("CreativeMoviActivity")) {
                        Intent intentTemp = new Intent(CameraRecordPortraitActivity.this, VideoClipActivity.class);
                        intentTemp.putExtra("movie_id", movieId);
                        intentTemp.putExtra("data", videoModel);
                        startActivity(intentTemp);
                    } else if (!StringUtils.isEmpty(sourceFrom) && sourceFrom.equalsIgnoreCase("VideoClipActivity")) {
                        intent.putExtra("data", videoModel);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showShortToast(CameraRecordPortraitActivity.this, "视频处理失败");
                }
            });
        } else {
            // Snapshot branch. The dialog is shown before the Observable is built and is dismissed
            // in onCompleted or onError.
            LoadingDialogManager.getInstance().show(this, "正在保存");
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    saveCapture((Subscriber) o);
                }

                public void saveCapture(Subscriber<? super String> s) {
                    // A caller-supplied path is reused as is; otherwise a timestamp-named PNG is
                    // placed in the PNG folder, which is created first.
                    if (StringUtils.isEmpty(imgPath)) {
                        File rootPngFile = new File(FilePathManager.sPngPath);
                        if (!rootPngFile.exists()) {
                            rootPngFile.mkdirs();
                        }
                        imgPath = FilePathManager.sPngPath + File.separator + System.currentTimeMillis() + ".png";
                    }

                    // Example without a horizontal margin: captureBitmap 1080 wide and
                    // previewBitmap 720 wide give a ratio of 1.5. A crop left of 100 becomes 150
                    // and a width of 400 becomes 600. With a horizontal margin the preview bitmap
                    // is narrower than the camera frame, so the heights are compared instead.
                    if (cropEnabled) {
                        if (cropWasVisible) {
                            float ratio;
                            if (isHorizontalMargin) {
                                ratio = (float) captureBitmap.getHeight() / previewBitmap.getHeight();
                            } else {
                                ratio = (float) captureBitmap.getWidth() / previewBitmap.getWidth();
                            }
                            cropRect.left *= ratio;
                            cropRect.top *= ratio;
                            cropRect.bottom *= ratio;
                            cropRect.right *= ratio;

                            // Bitmap.createBitmap requires the scaled rectangle to lie inside
                            // captureBitmap; the cropped copy replaces the field that is saved
                            // next.
                            Bitmap finalImg = Bitmap.createBitmap(
                                    captureBitmap, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height(), null, true);
                            captureBitmap = finalImg;
                        }
                    }
                    PictureUtil.savePNGBitmap(imgPath, captureBitmap);
                    // Only completion is signalled; no value is emitted, so onNext stays empty and
                    // imgPath carries the result.
                    s.onCompleted();

                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    LoadingDialogManager.getInstance().dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("imgPath", imgPath);
                    // The caller receives the saved path under "imgPath" with result code 10111,
                    // not RESULT_OK.
                    setResult(10111, intent);
                    finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showShortToast(CameraRecordPortraitActivity.this, "保存失败");
                }

                @Override
                public void onNext(String photo) {
                }
            });
        }
    }

    /**
     * Despite the name, this ends the recording through endRecording and stops the counter. The
     * save/cancel prompt appears only when the view reports the recording closed. Drawing stays
     * paused until the cancel handler resumes it.
     */
    private void pauseRecording() {
        Drawable drawable = getResources().getDrawable(R.drawable.om_btn_vs_start_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recordButton.setImageDrawable(drawable);
        isRecording = false;

        // Clears to fully transparent black while drawing is paused.
        cameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        recordDuration = Counter.getInstance().stop();
        cameraView.setPauseDrawing(true);
        cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveViewLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    //  开始录制的时候不显示多余的ui，比如绿幕等
    private void hideControls() {
        // Controls go INVISIBLE so they keep their layout space, while the crop view goes GONE.
        // resetRecordingUi brings the controls back.
        exitLayout.setVisibility(View.INVISIBLE);
        cutOutText.setVisibility(View.INVISIBLE);
        propText.setVisibility(View.INVISIBLE);
        beautyButton.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        cutOutLayout.setVisibility(View.INVISIBLE);
        cutTipsText.setVisibility(View.INVISIBLE);
        cropImageView.setVisibility(View.GONE);
    }

    /**
     * Order matters here. The sticker layer is captured into a bitmap and given to the renderer
     * before removeAllMovables clears the editable stickers, so they still appear in the video.
     */
    private void startRecording() {
        ViewGroup.LayoutParams lp = timeLayout.getLayoutParams();
        // Widens the timer area to 160 dp while recording.
        lp.width = ScreenUtils.dpToPx(this, 160);
        timeLayout.setLayoutParams(lp);

        stickerView.setLocked(true);
        stickerView.setDrawingCacheEnabled(true);
        // The drawing cache belongs to the view and is dropped when caching is disabled two lines
        // down, so a separate copy is kept.
        stickerBitmap = stickerView.getDrawingCache();
        stickerBitmap = Bitmap.createBitmap(stickerBitmap);
        stickerView.setDrawingCacheEnabled(false);

        cameraView.setStickerBitmap(stickerBitmap);
        stickerView.removeAllMovables();
        hideControls();
        Drawable drawable = getResources().getDrawable(R.drawable.om_btn_vs_end_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recordButton.setImageDrawable(drawable);
        isRecording = true;
        //开启绿幕
        if (currentColorType != ERecorderStatus.none.value) {
            cameraView.setFilterGreen(backgroundBitmap);
            updateGreenRect();
        }

        // The draft folder may not exist yet, and startRecording writes straight to this path.
        File file = new File(draftVideoPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        LogUtil.d("curOrientationPortrait=====" + isPortrait);
        // Portrait holds from the accelerometer get a 90-degree recording rotation and landscape
        // holds get 0, independent of the screen's own orientation.
        if (isPortrait) {
            cameraView.setRecordRotation(90);
        } else {
            cameraView.setRecordRotation(0);
        }

        // The start result is only logged; the UI has already switched to recording state
        // regardless of success.
        cameraView.startRecording(draftVideoPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
            @Override
            public void startRecordingOver(boolean success) {
                Log.e("tag", "startRecordingOver success:" + success);
            }
        });

        // The counter is reset and started 500 ms after recording begins. Each tick is formatted
        // as minutes, seconds and centiseconds and posted to the UI thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Counter.getInstance().reset();
                Counter.getInstance().start(new Counter.CallBack() {
                    @Override
                    public void tick(long duration) {
                        final String durationStr = TimeFormatter.formatMinSecCentis(duration);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeText.setText(durationStr);
                            }
                        });
                    }
                });
            }
        }, 500);
    }

    /**
     * 获取高清图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the background picker from onBgSelected and 2 is the sticker picker
        // from onStickerCleared. Cancelled results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("data");
            backgroundBitmap = PictureUtil.loadBigPictureFromPath(photo.getPath());

            // The picked background is applied through uiHandler after a 1000 ms delay, not
            // straight away.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.setFilterGreen(backgroundBitmap);
                    updateGreenRect();
                }
            }, 1000);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//来自写真选择图片
            Photo photo = (Photo) data.getSerializableExtra("data");
            Bitmap bitmap = PictureUtil.loadBigPictureFromPath(photo.getPath());
            addSticker(bitmap);
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPause: sensor listener and wake lock are registered here and released
        // there, and the camera view follows the activity lifecycle.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        cameraView.onResume();
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wakeLock.release();
        sensorManager.unregisterListener(sensorListener);

        // A recording running when the activity pauses is ended before the camera view pauses, and
        // the save/cancel prompt is shown for when the user returns.
        if (isRecording) {
            pauseRecording();
            recordDuration = Counter.getInstance().stop();
            saveViewLayout.setVisibility(View.VISIBLE);
        }

        cameraView.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stickerView.removeAllMovables();
        stickerView.release();
        // Stores the current crop zone under "virtualPortraitZone", the same key initCropView
        // reads back on the next launch.
        cropImageView.saveZoneRect("virtualPortraitZone");

        cameraView.release(null);
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_virtual_portrait_studio;
    }

    @Override
    public void onCutoutParamsChanged(float smoothing, float keying) {
        // Smoothing and keying strengths go straight to the renderer; the more menu's
        // onParamsChanged does the same.
        cameraView.setColorToReplaceParams(smoothing, keying);
    }

    @Override
    public void onCutoutSelected(int colorType) {
        Log.e("onColorToReplace", "onColorToReplace：：：：colorType:" + colorType);
        // 1, 2 and 3 select red, green and blue keying and -1 turns keying off; any other value is
        // ignored. For -1 the crop view is hidden explicitly, because applyColorType keeps it
        // visible when keepCropVisible is true.
        switch (colorType) {
            case 1:
                setRecorderStatus(ERecorderStatus.red);
                updateGreenRect();
                break;
            case 2:
                setRecorderStatus(ERecorderStatus.green);
                updateGreenRect();
                break;
            case 3:
                setRecorderStatus(ERecorderStatus.blue);
                updateGreenRect();
                break;
            case -1:
                setRecorderStatus(ERecorderStatus.none);
                cropImageView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBgSelected(VideoGSBgDraftModel videoGSBgDraftModel) {
        halfSizeManager.dismiss();
        // An empty thumbnailUrl stands for picking a photo, whose result arrives in
        // onActivityResult with request code 1. Otherwise thumbnailUrl names a bundled asset
        // applied immediately.
        if (StringUtils.isEmpty(videoGSBgDraftModel.thumbnailUrl)) {
            Intent intent = new Intent(this, PhotoPickNormalActivity.class);
            intent.putExtra("movie_id", movieId);
            intent.putExtra("crop_able", true);
            startActivityForResult(intent, 1);
        } else {
            // 内置的资源
            backgroundBitmap = PictureUtil.getAssetsPicture(this, videoGSBgDraftModel.thumbnailUrl);
            cameraView.setFilterGreen(backgroundBitmap);
            updateGreenRect();
        }
    }

    @Override
    public void onStickerCleared() {
        halfSizeManager.dismiss();
        // Opens the photo picker with request code 2; onActivityResult turns the chosen picture
        // into a new sticker.
        Intent intent = new Intent(this, PhotoPickNormalActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("crop_able", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onStickerSelected(VideoStickerDraftModel item) {
        halfSizeManager.dismiss();
        Log.e("Tag", "onGainSticker===========");
        Bitmap assetsPicture = null;
        // Stickers stored on the device load by file path; the others load as bundled assets.
        if (item.isFromSDcard) {
            assetsPicture = PictureUtil.loadBigPictureFromPath(item.url);
        } else {
            assetsPicture = PictureUtil.getAssetsPicture(this, item.url);
        }
        addSticker(assetsPicture);
        // Hides the control overlay so the new sticker can be edited. The sticker view's touch
        // listener shows it again once no sticker is being edited.
        bodyLayout.setVisibility(View.INVISIBLE);
    }

    private void addSticker(Bitmap assetsPicture) {
        // Only the most recently added sticker is kept in this field; earlier ones stay in
        // stickerView.
        sticker = new BitmapSticker(assetsPicture, false);

        MovableIcon topRightIcon = new MovableIcon(ContextCompat.getDrawable(this, R.drawable.om_btn_sticker_turn_n), 1);
        topRightIcon.setIconEvent(new ZoomIconEvent());
        MovableIcon bottomLeftIcon = new MovableIcon(ContextCompat.getDrawable(this, R.drawable.om_btn_sticker_del), 3);
        bottomLeftIcon.setIconEvent(new DeleteIconEvent());

        // Each call replaces the icon set with a zoom icon at position 1 and a delete icon at
        // position 3.
        stickerView.setIcons(Arrays.asList(topRightIcon, bottomLeftIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.addSticker(sticker, 1f, 0, null);
    }


    @Override
    public void initData() {
        // Mode and output path must be read before initViews, because initViews uses isBgMode and
        // saveCapture uses imgPath.
        virtualType = getIntent().getIntExtra("virtual_type", 1);
        imgPath = getIntent().getStringExtra("imgPath");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in onResume and released in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sourceFrom = getIntent().getStringExtra("from");
        movieId = getIntent().getStringExtra("movie_id");
        String bgPoster = getIntent().getStringExtra("vs_bg_poster");
        // Without a "vs_bg_poster" extra, the bundled asset tran_base_map.png is the initial
        // background.
        if (TextUtils.isEmpty(bgPoster)) {
            backgroundBitmap = PictureUtil.getAssetsPicture(this, "tran_base_map.png");
        } else {
            backgroundBitmap = PictureUtil.loadCompletePictureFromPath(bgPoster);
        }

        // initStickerListeners and initCameraView use views found in initViews, and
        // HalfSizeManager needs halfSizeContainer, so this order must be kept.
        initViews();
        initStickerListeners();
        initCameraView();

        halfSizeManager = new HalfSizeManager(this, halfSizeContainer, halfSizeListener);
    }

    private void initViews() {
        blueText = (TextView) findViewById(R.id.tv_blue);
        redText = (TextView) findViewById(R.id.tv_red);
        greenText = (TextView) findViewById(R.id.tv_green);
        moreText = (TextView) findViewById(R.id.tv_more);

        cutOutLayout = (LinearLayout) findViewById(R.id.ll_cut_out);
        saveViewLayout = (RelativeLayout) findViewById(R.id.rl_saveview);
        saveCancelText = (TextView) findViewById(R.id.tv_saveview_cancel);
        saveConfirmText = (TextView) findViewById(R.id.tv_saveview_save);
        beautyButton = (ImageView) findViewById(R.id.btn_beauty);
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        timeText = (TextView) findViewById(R.id.tv_time);
        bodyLayout = (RelativeLayout) findViewById(R.id.rl_body);
        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.surfaceview);
        cameraView.setHasGreenFilter(true);
        cameraView.setFitFullView(true);
        recordButton = (ImageView) findViewById(R.id.iv_start_stop_record);
        exitLayout = (LinearLayout) findViewById(R.id.lly_exit);
        cutOutText = (TextView) findViewById(R.id.tv_cut_out);
        propText = (TextView) findViewById(R.id.tv_prop);
        halfSizeContainer = (LinearLayout) findViewById(R.id.ll_container);
        stickerView = (StickerView) findViewById(R.id.sf_sticker_frame);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        redIcon = (ImageView) findViewById(R.id.iv_red);
        blueIcon = (ImageView) findViewById(R.id.iv_blue);
        greenIcon = (ImageView) findViewById(R.id.iv_green);
        cutTipsText = (TextView) findViewById(R.id.tv_cut_tips);

        stickerView.setShowDelBtn(true);
        takeShotLayout = (FrameLayout) findViewById(R.id.fl_take_shot_bg);
        takeShotImage = (ImageView) findViewById(R.id.iv_take_shot);
        takeShotLayout.setVisibility(View.GONE);

        // Snapshot mode hides the background picker row and paints the captured-image layer with
        // the background bitmap.
        if (!isBgMode()) {
            // 写真走这里
            findViewById(R.id.ll_bg_prop).setVisibility(View.GONE);
            takeShotLayout.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
        }
        initCropView();
        zoomController = new FocusLengthAdjustModel(this, (FrameLayout) findViewById(R.id.fl_focus_length_adjust));
        // The zoom control's value goes straight to the camera; initCameraView sets its maximum
        // once the camera is created.
        zoomController.setListener(new FocusLengthAdjustModel.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                cameraView.setZoomValue(value);
            }
        });
        initMoreMenu();
    }

    private void initMoreMenu() {
        moreLayout = (FrameLayout) this.findViewById(R.id.ll_more);
        moreLayout.setVisibility(View.GONE);
        // The colour menu's type changes go straight to applyColorType, which is also what the
        // quick colour buttons end up calling.
        colorMenu = new GreenParamAdjustView(this, moreLayout);
        colorMenu.setCallBack(new GreenParamAdjustView.GreenParamCallback() {
            @Override
            public void onParamsChanged(float smoothing, float keying) {
                cameraView.setColorToReplaceParams(smoothing, keying);
            }

            @Override
            public void onTypeChanged(int colorType) {
                applyColorType(colorType);
            }
        });
    }

    boolean isBgMode() {
        return virtualType == 1;
    }

    /**
     * Restores the last saved crop zone string from shared preferences file "cache", key
     * "virtualPortraitZone".
     */
    private void initCropView() {
        cropImageView = (MyCropImageView) findViewById(R.id.civ_green_zoom);
        cropImageView.setIsNeedRedFromSp(true);
        cropImageView.setGuideShowMode(MyCropImageView.ShowMode.NOT_SHOW);

        cropImageView.setZomeRectStr(SpUtils.readData(this, "cache", "virtualPortraitZone"));
        cropImageView.setIsOverlay(false);
        cropImageView.setCropMode(MyCropImageView.CropMode.FREE);
        cropImageView.setOnActionDownEvent(new MyCropImageView.OnActionDownListener() {
            @Override
            public void onActionDown() {
                // Any touch on the crop zone closes the colour menu first.
                if (isMoreVisible()) {
                    setMoreVisible(false);
                }
            }
        });
        // Builds previewBitmap to match the on-screen part of the preview. Example: a 1080x1920
        // preview on a 720x1280 screen gives a 720x1920 bitmap with a 180 px left margin and
        // isHorizontalMargin true. A 720x1600 preview on the same screen gives 720x1280 with a 160
        // px top margin.
        cameraView.setOnPreparedListener(new CameraGLSurfaceView.OnPreparedListener() {
            @Override
            public void onPrepared(final int width, final int height) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is rebuilt only when the preview size changes; the previous
                        // one is recycled first.
                        if (previewBitmap == null || previewBitmap.getWidth() != width || previewBitmap.getHeight() != height) {
                            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                            }
                            int screenWidth = ScreenUtils.getScreenWidth();
                            int screenHeight = ScreenUtils.getScreenHeight();
                            // Reset on every rebuild, so only the wider-than-screen case leaves it
                            // true.
                            isHorizontalMargin = false;
                            if (screenWidth < width) {
                                previewBitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.ARGB_8888);
                                cropImageView.setMarginLeft((width - screenWidth) / 2);
                                isHorizontalMargin = true;
                            } else if (screenHeight < height) {
                                previewBitmap = Bitmap.createBitmap(width, ScreenUtils.getScreenHeight(),
                                        Bitmap.Config.ARGB_8888);
                                cropImageView.setMarginTop((height - screenHeight) / 2);
                            } else {
                                previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            }
                        }

                        cropImageView.setImageBitmap(previewBitmap);
                    }
                });
            }
        });
        cropImageView.setOnZoneChangeListener(new MyCropImageView.OnZoneChangeListener() {
            @Override
            public void onZoneChanged() {
                // Every move or resize of the crop zone updates the keying rectangle in the
                // renderer.
                updateGreenRect();
            }
        });
    }

    /**
     * One listener serves every control. It dispatches on view id, and ids it does not handle do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {
                // Exit first closes an open colour menu; finish happens only when the menu is
                // already closed.
                if (isMoreVisible()) {
                    setMoreVisible(false);
                } else {
                    finish();
                }
            } else if (id == R.id.btn_switch_camera) {
                // After the switch, the sticker is mirrored vertically or not, depending on the
                // camera view's isCameraBackForward() result.
                cameraView.switchCamera();
                if (cameraView.isCameraBackForward()) {
                    cameraView.setStickerFlipScale(1.0f, -1.0f);
                } else {
                    cameraView.setStickerFlipScale(1.0f, 1.0f);
                }
            } else if (id == R.id.btn_beauty) {
                // Toggles the beauty filter and keeps the button icon in step with beautyEnabled.
                if (beautyEnabled) {
                    cameraView.removeFilterBeauty();
                    beautyEnabled = false;
                    beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_off);
                } else {
                    cameraView.setFilterBeauty();
                    beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_on);
                    beautyEnabled = true;
                }
            } else if (id == R.id.tv_saveview_cancel) {
                // Cancel throws away the pending result. In snapshot mode it restores the live
                // preview and hides the captured image. In both modes it resumes drawing, restores
                // crop visibility from currentColorType and reapplies the colour type. A later
                // recording writes to the same draftVideoPath.
                if (!isBgMode()) {
                    // 写真模式
                    cameraView.setFilterGreen(backgroundBitmap);
                    cameraView.resumePreview();
                    takeShotLayout.setVisibility(View.GONE);
                    zoomController.setVisible(true);
                }
                cameraView.setPauseDrawing(false);

                if (currentColorType != -1) {
                    cropImageView.setVisibility(View.VISIBLE);
                } else {
                    cropImageView.setVisibility(View.GONE);
                }

                resetRecordingUi();
                applyColorType(currentColorType);
            } else if (id == R.id.tv_saveview_save) {
                saveAndFinish();
            } else if (id == R.id.iv_start_stop_record) {
                // The same button records video in mode 1 and takes a still in the other modes.
                if (isBgMode()) {
                    toggleRecording();
                } else {
                    takeSnapshot();
                }
            } else if (id == R.id.tv_cut_out) {
                // The flag lets the next touch on the camera or sticker view, or Back, close this
                // panel.
                awaitingHalfSizeTap = true;
                halfSizeManager.show(HalfSizeType.videoVSCutoutBG, null);
            } else if (id == R.id.tv_prop) {
                awaitingHalfSizeTap = true;
                halfSizeManager.show(HalfSizeType.videoVSProp, null);
            } else if (id == R.id.tv_green) {
                // Quick colour buttons also update the colour menu's selection, so both show the
                // same type.
                setRecorderStatus(ERecorderStatus.green);
                colorMenu.selectGreenType(currentColorType);
            } else if (id == R.id.tv_blue) {
                setRecorderStatus(ERecorderStatus.blue);
                colorMenu.selectGreenType(currentColorType);
            } else if (id == R.id.tv_red) {
                setRecorderStatus(ERecorderStatus.red);
                colorMenu.selectGreenType(currentColorType);
            } else if (id == R.id.tv_more) {
                setMoreVisible(!isMoreVisible());
            } else if (id == R.id.bg || id == R.id.civ_green_zoom) {
               if(isMoreVisible()){  // 其他地方点击关闭
                   setMoreVisible(false);
               }
            }
        }
    };

    private void initStickerListeners() {
        // A touch first closes an open half-size panel and is consumed. If the overlay is hidden
        // and no sticker is being edited, the touch restores it and is consumed. Otherwise it
        // passes to the sticker view for dragging.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (awaitingHalfSizeTap) {
                    awaitingHalfSizeTap = false;
                    halfSizeManager.dismiss();
                    return true;
                }

                if (bodyLayout.getVisibility() == View.INVISIBLE && !stickerView.hasEditMovable()) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });

        switchCameraButton.setOnClickListener(clickListener);
        beautyButton.setOnClickListener(clickListener);
        saveConfirmText.setOnClickListener(clickListener);
        saveCancelText.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        cutOutText.setOnClickListener(clickListener);
        propText.setOnClickListener(clickListener);

        blueText.setOnClickListener(clickListener);
        greenText.setOnClickListener(clickListener);
        redText.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);

        // Clicking, dragging, zooming or flipping a sticker hides the control overlay so the
        // sticker can be edited without obstruction.
        stickerView.setOnMovableOperationListener(new MovableView.OnMovableOperationListener() {

            @Override
            public void onMovableRotate90(Movable movable) {

            }

            @Override
            public void onClickNothing() {

            }

            @Override
            public void onMovableDoubleTapped(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableDeleted(Movable movable) {

            }

            @Override
            public void onMovableClicked(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableDragFinished(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableClickedActionDown(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableFlipped(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableZoomFinished(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableEdit(Movable movable) {

            }
        });

        findViewById(R.id.bg).setOnClickListener(clickListener);
        findViewById(R.id.civ_green_zoom).setOnClickListener(clickListener);
    }

    private void initCameraView() {
        // Camera preset, display orientation and portrait flag are set before the surface is
        // created; recording and picture sizes are both 720x1280.
        cameraView.presetCameraForward(true);
        cameraView.setDisplayOrientation(0);
        cameraView.setPortraitAble(true);

        // 画面比例
        cameraView.presetRecordingSize(720, 1280);
        cameraView.setPictureSize(720, 1280, true);
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);
        // Once the camera is up, the zoom range is taken from the device. On the UI thread the
        // background is applied and keying is reset to none through onCutoutSelected(-1).
        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    zoomController.setMaxValue(cameraView.getMaxZoomValue());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraView.setFilterGreen(backgroundBitmap);
                            onCutoutSelected(-1);
                        }
                    });
                } else {
                    Log.e("", "view create failed!");
                }
            }
        });

        // On ACTION_DOWN the tap is turned into a fraction of the view size, so a tap at x=360 in
        // a 720 px wide view focuses at 0.5. A failed focus falls back to continuous video focus.
        // Every event is forwarded to the zoom control, and returning true keeps the whole gesture
        // here.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (awaitingHalfSizeTap) {
                        awaitingHalfSizeTap = false;
                        halfSizeManager.dismiss();
                    }

                    final float currentX = event.getX() / cameraView.getWidth();
                    final float currentY = event.getY() / cameraView.getHeight();

                    cameraView.focusAtPoint(currentX, currentY,
                            new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    if (!success) {
                                        Log.e("", String.format("Focus failed, pos: %g, %g", currentX, currentY));
                                        cameraView.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                    }
                                }
                            });
                }
                zoomController.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The control overlay is hidden while a half-size panel is open. On dismiss it comes back
     * unless a sticker is being edited, in which case the sticker view's touch listener restores
     * it later.
     */
    private HalfSizeManager.HalfSizeListener halfSizeListener = new HalfSizeManager.HalfSizeListener() {
        @Override
        public void onShow() {
            bodyLayout.setVisibility(View.GONE);
            LogUtil.d("HalfSizeManager:onShow");
        }

        @Override
        public void onDismiss() {
            if (!stickerView.hasEditMovable()) {
                bodyLayout.setVisibility(View.VISIBLE);
            }
            LogUtil.d("HalfSizeManager:onDismiss");
        }
    };

    /**
     * Orientation switches with a threshold of 8 on each axis. In portrait, an x reading above 8
     * means landscape at 90 and below -8 means 270. In landscape, a y reading above 8 means
     * portrait at 0 and below -8 means 180. Example: x=9.2 in portrait gives landscape at 90, and
     * readings between -8 and 8 leave the state unchanged.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float y1 = 8;
            if ((event.values[0] > y1 || event.values[0] < -y1) && isPortrait) {
                float degree = event.values[0] > y1 ? 90 : 270;
                currentDegree = degree;
                LogUtil.d("event===" + "横屏" + "====" + event.values[0] + ";;mCurDegree:" + currentDegree);
                isPortrait = false;
            } else if ((event.values[1] > y1 || event.values[1] < -y1) && !isPortrait) {
                float degree = event.values[1] > y1 ? 0 : 180;
                currentDegree = degree;
                LogUtil.d("event===" + "竖屏" + "===" + event.values[1] + ";;mCurDegree:" + currentDegree);
                isPortrait = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open cut-out or prop panel first; only when none is pending does the
        // default Back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && awaitingHalfSizeTap) {
            awaitingHalfSizeTap = false;
            halfSizeManager.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
