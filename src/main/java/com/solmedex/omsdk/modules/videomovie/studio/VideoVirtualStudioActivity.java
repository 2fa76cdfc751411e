/*
 * Runs a live camera preview that keys out one chosen color (red, green or blue) inside an
 * adjustable zone and replaces it with a background bitmap, with draggable bitmap stickers laid
 * over the preview. The intent extra "virtual_type" picks between two modes. Background mode
 * records an MP4 and, on save, builds a VideoModel with a gallery copy and a thumbnail. The other
 * mode takes one still and returns its saved path. initData wires views, listeners, camera and the
 * half-size panel manager in that order. Panel choices come back through the VideoStudioCallback
 * overrides, and all of them change the shared recorderStatus, colorType and backgroundBitmap
 * state that the camera filter reads.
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
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.ERecorderStatus;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.HorizontalFocusLengthAdjustModel;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Panel selections for background, sticker and cutout color reach this activity through the
 * VideoStudioCallback methods overridden further down.
 */
public class VideoVirtualStudioActivity extends BaseFragmentActivity implements VideoStudioCallback {
    private CameraRecordGLSurfaceView cameraView;
    private ImageView beautyButton;
    private ImageView switchCameraButton;
    private TextView recordButton;
    private LinearLayout exitLayout;
    private TextView cutOutButton;
    private TextView propButton;
    private LinearLayout containerLayout;
    private RelativeLayout bodyLayout;
    private TextView tvTime;
    private HalfSizeManager halfSizeManager;
    private RelativeLayout rlSaveView;

    /**
     * Mode codes compared with the "virtual_type" extra; isBackgroundMode treats any value other
     * than 1 as the still-picture mode.
     */
    public final int typeBackground = 1;
    public final int typeGreenScreen = 2;
    private int virtualType = typeBackground;
    /**
     * Set when a button opens a half-size panel. A touch on the camera or sticker view, or the
     * back key, clears it and dismisses the panel.
     */
    private boolean panelOpen = false;
    /**
     * True between startRecording and pauseRecording; toggleRecord reads it to decide which of the
     * two to call.
     */
    private boolean recording = false;

    private TextView tvSaveviewCancel;
    private TextView tvSaveviewSave;
    /**
     * Receives the elapsed milliseconds returned by the counter when recording stops.
     */
    private long recordedDuration;
    private Handler handler = new Handler();
    private StickerView stickerView;
    private Bitmap backgroundBitmap;
    private boolean beautyEnabled = false;
    /**
     * Fixed once per activity instance, so every recording started here, including one after a
     * cancel, writes to this same file.
     */
    private String videoPath = FilePathManager.
            sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";

    private RelativeLayout rlTime;
    private Bitmap stickerBitmap;
    /**
     * Current key color; none means no color is being replaced and the crop zone is normally
     * hidden.
     */
    private ERecorderStatus recorderStatus = ERecorderStatus.none;
    private ImageView ivRed;
    private ImageView ivBlue;
    private ImageView ivGreen;
    private TextView tvRed;
    private TextView tvBlue;
    private TextView tvGreen;
    private TextView tvMore;
    private LinearLayout llCutOut;
    private TextView tvCutTips;
    private BitmapSticker sticker;
    private String from;
    private String movieId;
    /**
     * Time of the last accepted record click, used by toggleRecord's 1500 ms debounce.
     */
    private long lastClickTime;
    private FrameLayout takeShotBg;

    private ImageView takeShotImage;
    /**
     * The still from takeShot, kept until the save button writes it to imgPath.
     */
    Bitmap snapshot;
    /**
     * Comes from the "imgPath" extra; if that is empty, savePicture builds a timestamped name
     * under the picture folder.
     */
    String imgPath;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Written by the accelerometer listener: 90 or 270 in landscape, 0 or 180 in portrait.
     */
    private float curDegree = 0;
    /**
     * Chooses the record rotation in startRecording: 90 when true, 0 when false.
     */
    private boolean portrait = true;
    protected PowerManager powerManager = null;
    /**
     * Full wake lock created in initData, acquired in onResume's deferred task and released in
     * onPause.
     */
    protected PowerManager.WakeLock wakeLock = null;
    private View focusLengthLayout;
    HorizontalFocusLengthAdjustModel focusLengthAdjuster;

    public ERecorderStatus getRecorderStatus() {
        return recorderStatus;
    }

    MyCropImageView cropImageView;

    /**
     * Blank ARGB bitmap sized to the preview so the crop view has an image to draw its zone over.
     * onPause removes it from the view, onResume sets it back, and onDestroy recycles it.
     */
    Bitmap cropBitmap;
    /**
     * One listener for every button; it dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.btn_switch_camera) {
                cameraView.switchCamera();
                // When isCameraBackForward reports true, the sticker overlay gets a y scale of -1
                // (mirrored vertically); otherwise it is drawn at 1, 1.
                if (cameraView.isCameraBackForward()) {
                    cameraView.setStickerFlipScale(1.0f, -1.0f);
                } else {
                    cameraView.setStickerFlipScale(1.0f, 1.0f);
                }
            } else if (id == R.id.btn_beauty) {
                toggleBeauty();
            } else if (id == R.id.tv_saveview_cancel) {
                // In still mode, cancel discards the frozen snapshot: the background is set on the
                // filter again, the preview resumes and the snapshot layer is hidden.
                if (!isBackgroundMode()) {
                    cameraView.setFilterGreen(backgroundBitmap);
                    cameraView.resumePreview();
                    takeShotBg.setVisibility(View.GONE);
                }

                cameraView.setPauseDrawing(false);
                // The crop zone comes back only if a key color is chosen; with colorType -1 it
                // stays hidden.
                if (colorType != -1) {
                    cropImageView.setVisibility(View.VISIBLE);
                } else {
                    cropImageView.setVisibility(View.GONE);
                }
                // Restores the controls; the recorded file at videoPath is left on disk and
                // overwritten by the next recording.
                resetRecordingUi();
            } else if (id == R.id.tv_saveview_save) {
                saveAndFinish();
            } else if (id == R.id.iv_start_stop_record) {
                // The same button records video in background mode and takes a still in the other
                // mode.
                if (isBackgroundMode()) {
                    toggleRecord();
                } else {
                    takeSnapshot();
                }
            } else if (id == R.id.tv_cut_out) {
                // With panelOpen set, the next touch on the preview or sticker view, or the back
                // key, closes the panel instead of acting.
                panelOpen = true;
                TalkingDataConstants.onEvent(activity, "虚拟演播", "背景按钮");
                halfSizeManager.show(HalfSizeType.videoVSCutoutBG, null);
            } else if (id == R.id.tv_prop) {
                panelOpen = true;
                TalkingDataConstants.onEvent(activity, "虚拟演播", "道具按钮");
                halfSizeManager.show(HalfSizeType.videoVSProp, null);
            } else if (id == R.id.tv_green) {
                // Each color button shows the crop zone, switches the key color, then sends the
                // zone rectangle to the camera filter.
                cropImageView.setVisibility(View.VISIBLE);
                applyRecorderStatus(ERecorderStatus.green);
                updateGreenRect();
            } else if (id == R.id.tv_blue) {
                cropImageView.setVisibility(View.VISIBLE);
                applyRecorderStatus(ERecorderStatus.blue);
                updateGreenRect();

            } else if (id == R.id.tv_red) {
                cropImageView.setVisibility(View.VISIBLE);

                applyRecorderStatus(ERecorderStatus.red);
                updateGreenRect();

            } else if (id == R.id.tv_more) {
                // Opens the parameter panel, whose slider changes arrive in onCutoutParamsChanged.
                panelOpen = true;
                halfSizeManager.show(HalfSizeType.videoVSCutoutParam, null);
            }
        }
    };

    // color to replace: 1 red, 2 green, 3 blue, -1 none
    int colorType = -1;

    /**
     * Hides all three check marks first, so at most one is visible. For a color, it sets
     * backgroundBitmap on the filter before the code; none only resets the code. Example: blue
     * gives colorType 3, shows ivBlue and calls setColorToReplace(3).
     */
    private void applyRecorderStatus(ERecorderStatus status) {
        ivGreen.setVisibility(View.GONE);
        ivBlue.setVisibility(View.GONE);
        ivRed.setVisibility(View.GONE);
        recorderStatus = status;
        switch (status) {
            case red:
                cameraView.setFilterGreen(backgroundBitmap);
                colorType = 1;
                ivRed.setVisibility(View.VISIBLE);
                break;
            case green:
                cameraView.setFilterGreen(backgroundBitmap);
                colorType = 2;
                ivGreen.setVisibility(View.VISIBLE);
                break;
            case blue:
                cameraView.setFilterGreen(backgroundBitmap);
                colorType = 3;
                ivBlue.setVisibility(View.VISIBLE);
                break;
            case none:
                colorType = -1;
                break;
        }
        // Runs for every status, so choosing none sends -1 to the camera view.
        cameraView.setColorToReplace(colorType);
    }

    /**
     * Hides the controls while the capture is pending. The callback wraps its UI work in
     * runOnUiThread, so it does not assume it runs on the main thread.
     */
    private void takeSnapshot() {
        hideControls();
        cameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bitmap) {
                // A null capture restores the controls without showing the save view.
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (colorType != -1) {
                                cropImageView.setVisibility(View.VISIBLE);
                            }
                            resetRecordingUi();
                        }
                    });
                    return;
                }
                snapshot = bitmap;

                // Stops the camera so the still stays on screen behind the save and cancel
                // choices; cancel calls resumePreview.
                cameraView.stopPreview();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        takeShotBg.setVisibility(View.VISIBLE);
                        takeShotImage.setImageBitmap(snapshot);
                        rlSaveView.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.INVISIBLE);
                        focusLengthLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Hides the control body while a panel is up. On dismiss it brings the body back only if the
     * sticker view has no movable in edit; otherwise a later touch on the sticker view restores
     * it.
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
     * Two guards come before acting. The 1500 ms debounce updates lastClickTime only when a click
     * passes: clicks at t=0, 1000 and 1600 ms reject the second and accept the third. The second
     * guard blocks a new take while the previous one still waits for save or cancel.
     */
    private void toggleRecord() {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            ToastUtils.showShortToast(this, "亲，点太快了");
            return;
        }

        lastClickTime = System.currentTimeMillis();
        if (rlSaveView.getVisibility() == View.VISIBLE) {
            ToastUtils.showShortToast(this, "请先选择是否保存上次录制视频");
            return;
        }
        if (recording) {
            // When stopping, the record button and zoom bar are hidden; the save view appears
            // later from pauseRecording's endRecording callback.
            pauseRecording();
            recordButton.setVisibility(View.INVISIBLE);
            focusLengthLayout.setVisibility(View.GONE);
        } else {
            // Refreshes the filter rectangle so recording uses the crop zone exactly as it is now.
            updateGreenRect();
            startRecording();
        }
    }

    /**
     * Makes the crop view visible before reading getActualCropRect, then gives that rectangle to
     * the filter. Every zone change and color change goes through here.
     */
    private void updateGreenRect() {
        cropImageView.setVisibility(View.VISIBLE);
        RectF rect = cropImageView.getActualCropRect();
        cameraView.setFilterGreenRect(rect);
    }

    /**
     * Undoes hideControls and startRecording. It clears the timer text and save view, unlocks
     * stickers, removes the baked sticker overlay from the camera, and widens the time panel back
     * from 160 to 277 dp. The stickers removed at record start are not re-added here.
     */
    private void resetRecordingUi() {
        //reset count time
        tvTime.setText("00:00:00");

        rlSaveView.setVisibility(View.GONE);
        cutOutButton.setVisibility(View.VISIBLE);
        propButton.setVisibility(View.VISIBLE);
        exitLayout.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        llCutOut.setVisibility(View.VISIBLE);
        tvCutTips.setVisibility(View.VISIBLE);
        stickerView.setLocked(false);
        cameraView.setStickerBitmap(null);
        recordButton.setVisibility(View.VISIBLE);
        focusLengthLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams p = rlTime.getLayoutParams();
        p.width = ScreenUtils.dpToPx(this, 277);
        rlTime.setLayoutParams(p);
    }

    /**
     * Saves one of two outputs depending on the mode. Background mode processes the recorded
     * video; the other mode writes the snapshot to disk. Both finish the activity only after
     * success.
     */
    private void saveAndFinish() {
        if (isBackgroundMode()) {
            TalkingDataConstants.onEvent(activity, "虚拟演播", "保存按钮");
            // The task runs off the main thread and returns a VideoModel, or null after any
            // exception; onDone treats null as a failure.
            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                @Override
                public Object run() {
                    try {
                        VideoModel videoModel = new VideoModel(videoPath);
                        videoModel.setDuration(VideoUtils.getVideoDuration(videoPath));
                        videoModel.setmVideoRotation(VideoUtils.getVideoRotation(videoPath));

                        //copy file to gallery
                        String galleryDestPath = "rrcc_vs_" + DateTimeUtils.getStringToday().replace(" ", "") + ".mp4";
                        MediaStoreUtil.insertVideo2MediaStore(VideoVirtualStudioActivity.this, new File(videoModel.getOriginalPath()), galleryDestPath);

                        //make sure the draft folder exists
                        File draftVideoPath = new File(FilePathManager.sDraftVideoPath);
                        // Creates the draft folder if it is missing; the mkdirs result is not
                        // checked.
                        if (!draftVideoPath.exists()) {
                            draftVideoPath.mkdirs();
                        }

                        videoModel.setPathInProject(new File(videoModel.getOriginalPath()).getAbsolutePath());

                        //thumbnail path
                        File f = new File(FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".png");

                        // Decodes a single frame with decodeFrame(1) and releases the decoder
                        // before the bitmap is written as the thumbnail.
                        MediaDecoder mediaDecoder = new MediaDecoder(videoPath);
                        Bitmap drawable = mediaDecoder.decodeFrame(1);
                        mediaDecoder.release();
                        VideoUtils.saveBitmap(drawable, f);
                        videoModel.setLocalThumbnailPath(f.getAbsolutePath());
                        return videoModel;
                    } catch (Exception e) {
                        LogUtil.e("VideoVirtualStudioActivity+++++:" + e.getMessage());
                    }
                    return null;
                }
            }, new RxAndroidUtils.AsyncTaskCallBack() {
                @Override
                public void onPreRun() {
                    LoadingDialogManager.getInstance().setCancelable(true);
                    LoadingDialogManager.getInstance().show(VideoVirtualStudioActivity.this, "视频处理中");
                }

                @Override
                public void onDone(Object object) {
                    Intent intent = new Intent();
                    LoadingDialogManager.getInstance().dismiss();
                    VideoModel videoModel = (VideoModel) object;
                    if (videoModel == null) {
                        ToastUtils.showShortToast(VideoVirtualStudioActivity.this, "视频处理失败");
                        return;
                    }
                    // The "from" extra decides the route. From the creative-movie screen it opens
                    // VideoClipActivity with the model, movie id and a from_vs flag. From
                    // VideoClipActivity it returns the model as RESULT_OK. For any other value, or
                    // none, it just finishes.
                    if (!StringUtils.isEmpty(from) && from.equalsIgnoreCase("CreativeMoviActivity")) {
                        Intent intent1 = new Intent(VideoVirtualStudioActivity.this, VideoClipActivity.class);
                        intent1.putExtra("movie_id", movieId);
                        intent1.putExtra("data", videoModel);
                        intent1.putExtra("from_vs", true);
                        startActivity(intent1);
                    } else if (!StringUtils.isEmpty(from) && from.equalsIgnoreCase("VideoClipActivity")) {
                        intent.putExtra("data", videoModel);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }

                @Override
                public void onError(Throwable exception) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showShortToast(VideoVirtualStudioActivity.this, "视频处理失败");
                }

            });
        } else {
            // Still mode: the file write runs on an io thread and the subscriber callbacks are
            // observed on the main thread, behind a loading dialog.
            LoadingDialogManager.getInstance().show(this,"正在保存");
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    savePicture((Subscriber) o);
                };

                private void savePicture(Subscriber<? super String> subscriber) {
                    // A caller-supplied imgPath is overwritten in place; otherwise the picture
                    // folder is created if needed and a millisecond-timestamp name is used.
                    if(StringUtils.isEmpty(imgPath)){
                        File file = new File(FilePathManager.sPngPath);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        imgPath = FilePathManager.sPngPath + File.separator + System.currentTimeMillis() + ".jpg";
                    }
                    PictureUtil.savePNGBitmap(imgPath, snapshot);
                    // Only completion is signalled, and that closes the dialog and returns the
                    // path.
                    subscriber.onCompleted();
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    LoadingDialogManager.getInstance().dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("imgPath", imgPath);
                    // Uses the custom result code 10111 rather than RESULT_OK, so the caller must
                    // check for that value.
                    VideoVirtualStudioActivity.this.setResult(10111, intent);
                    finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showShortToast(VideoVirtualStudioActivity.this, "保存失败");
                }

                @Override
                public void onNext(Object o) {
                    String s = (String)o;
                }
            });
        }


    }

    /**
     * Swaps the button back to its start state, stops the counter and pauses drawing. The save
     * view is shown only after endRecording calls back, so saving cannot start before the recorder
     * has finished.
     */
    private void pauseRecording() {
        Drawable drawable = getResources().getDrawable(R.drawable.om_btn_vs_start_record);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set or the icon has
        // no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recordButton.setCompoundDrawables(null, drawable, null, null);
        recordButton.setText("开始录制");
        recording = false;

        // Resets the GL clear color to fully transparent black.
        cameraView.setClearColor(0, 0, 0, 0);

        //pause record and stop count time.
        recordedDuration = Counter.getInstance().stop();

        cameraView.setPauseDrawing(true);
        cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlSaveView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE so the bars keep their layout space and nothing shifts; only
     * the crop view is removed from layout.
     */
    private void hideControls() {
        exitLayout.setVisibility(View.INVISIBLE);
        cutOutButton.setVisibility(View.INVISIBLE);
        propButton.setVisibility(View.INVISIBLE);
        beautyButton.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        llCutOut.setVisibility(View.INVISIBLE);
        tvCutTips.setVisibility(View.INVISIBLE);
        cropImageView.setVisibility(View.GONE);
    }

    /**
     * Order matters. The stickers are rendered into a bitmap and handed to the camera as an
     * overlay before the movables are removed, so they stay in the recorded frames.
     */
    private void startRecording() {
        //shrink time panel
        ViewGroup.LayoutParams p = rlTime.getLayoutParams();
        p.width = ScreenUtils.dpToPx(this, 160);
        rlTime.setLayoutParams(p);

        //freeze stickers into the camera overlay
        stickerView.setLocked(true);
        // The drawing cache is copied before it is disabled, because disabling it releases the
        // cached bitmap.
        stickerView.setDrawingCacheEnabled(true);
        stickerBitmap = stickerView.getDrawingCache();
        stickerBitmap = Bitmap.createBitmap(stickerBitmap);
        stickerView.setDrawingCacheEnabled(false);
        cameraView.setStickerBitmap(stickerBitmap);
        // After removal, the stickers appear only through the camera overlay and can no longer be
        // dragged during the take.
        stickerView.removeAllMovables();
        hideControls();
        //start record and start count time.
        Drawable drawable = getResources().getDrawable(R.drawable.om_btn_vs_end_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recordButton.setCompoundDrawables(null, drawable, null, null);
        recordButton.setText("录制中");
        recording = true;
        //update green screen rect
        if (recorderStatus != ERecorderStatus.none) {
            cameraView.setFilterGreen(backgroundBitmap);
            updateGreenRect();
        }

        File file = new File(videoPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        LogUtil.d("curOrientationPortrait=====" + portrait);
        // portrait comes from the accelerometer listener, so the file rotation follows how the
        // device was held when recording began.
        if (portrait) {
            cameraView.setRecordRotation(90);
        } else {
            cameraView.setRecordRotation(0);
        }
        TalkingDataConstants.onEvent(activity, "虚拟演播", "开始录制");
        // The start callback only logs its result; the timer below starts either way.
        cameraView.startRecording(videoPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
            @Override
            public void startRecordingOver(boolean success) {
                Log.e("tag", "startRecordingOver success:" + success);
            }
        });

        // The counter is reset and started 500 ms after the record call. Ticks may arrive off the
        // main thread, so the label update is posted to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Counter.getInstance().reset();
                Counter.getInstance().start(new Counter.CallBack() {
                    @Override
                    public void tick(long milliSeconds) {
                        final String formatted = TimeFormatter.formatMinSecCentis(milliSeconds);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(formatted);
                            }
                        });
                    }
                });
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns a user-picked background photo. It is applied after a 1000 ms delay,
        // by which time onResume's 10 ms deferred camera resume has run.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("data");
            backgroundBitmap = PictureUtil.loadBigPictureFromPath(photo.getPath());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.setFilterGreen(backgroundBitmap);
                    updateGreenRect();
                }
            }, 1000);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("data");
            addStickerBitmap(PictureUtil.loadBigPictureFromPath(photo.getPath()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the crop bitmap that onPause removed from the view.
        if (cropImageView != null) {
            cropImageView.setImageBitmap(cropBitmap);
        }
        // Sensor registration, camera resume and the wake lock are deferred 10 ms and run
        // together; onPause undoes all three directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                cameraView.onResume();
                wakeLock.acquire();
            }
        }, 10);
    }

    @Override
    protected void onPause() {
        // Detaches the crop bitmap from the view while paused; onResume reattaches it.
        cropImageView.setImageBitmap(null);

        wakeLock.release();
        sensorManager.unregisterListener(sensorListener);
        // An active recording is stopped before the camera pauses, so the user returns to the
        // save-or-cancel view.
        if (recording) {
            pauseRecording();
            recordedDuration = Counter.getInstance().stop();
            rlSaveView.setVisibility(View.VISIBLE);
        }
        cameraView.onPause();
        super.onPause();

    }

    /**
     * Reads gravity on the x and y axes with an 8 m/s² threshold, and only changes state when the
     * reading disagrees with the current orientation. With portrait true, x of 9.2 gives 90 and x
     * of -9 gives 270. With portrait false, y of 9 gives 0 and y of -9 gives 180. Readings between
     * -8 and 8 leave everything unchanged.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if ((event.values[0] > 8 || event.values[0] < -8)
                    && portrait) { // 横屏

                float deg = event.values[0] > 8.0 ? 90 : 270;
                curDegree = deg;
                LogUtil.d("event===横屏====" + event.values[0] + ";;mCurDegree:" + curDegree);
                portrait = false;
            } else if ((event.values[1] > 8 || event.values[1] < -8)
                    && !portrait) { // 竖屏

                float deg = event.values[1] > 8.0 ? 0 : 180;
                curDegree = deg;
                LogUtil.d("event===竖屏===" + event.values[1] + ";;mCurDegree:" + curDegree);
                portrait = true;
            }
        }
    };

    /**
     * Releases the sticker view and camera, then stores the crop zone under the same "virtualZone"
     * key that initCropView reads back from SpUtils.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stickerView.removeAllMovables();
        stickerView.release();
        cameraView.release(null);
        cropImageView.saveZoneRect("virtualZone");
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_virtual_studio;
    }

    /**
     * Forwards the panel's opacity and softness values straight to the camera filter.
     */
    @Override
    public void onCutoutParamsChanged(float opacity, float softness) {
        cameraView.setColorToReplaceParams(opacity, softness);
    }

    /**
     * The parameter shadows the colorType field; the field changes only through
     * applyRecorderStatus. Values 1 to 3 map to red, green and blue; -1 clears keying and hides
     * the crop view; any other value does nothing.
     */
    @Override
    public void onCutoutSelected(int colorType) {
        Log.e("onColorToReplace", "onColorToReplace：：：：colorType:" + colorType);
        if (colorType != -1) {
            switch (colorType) {
                case 1:
                    applyRecorderStatus(ERecorderStatus.red);
                    updateGreenRect();
                    break;
                case 2:
                    applyRecorderStatus(ERecorderStatus.green);
                    updateGreenRect();
                    break;
                case 3:
                    applyRecorderStatus(ERecorderStatus.blue);
                    updateGreenRect();
                    break;
            }
        } else {
            applyRecorderStatus(ERecorderStatus.none);
            cropImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBgSelected(VideoGSBgDraftModel model) {
        halfSizeManager.dismiss();
        // An empty thumbnailUrl is the entry that opens the photo picker (request 1) for a custom
        // background.
        if (StringUtils.isEmpty(model.thumbnailUrl)) {
            Intent intent = new Intent(this, PhotoPickNormalActivity.class);
            intent.putExtra("movie_id", movieId);
            intent.putExtra("crop_able", true);
            startActivityForResult(intent, 1);
        } else {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("背景名称", model.name);
            TalkingDataConstants.onEvent(activity, "虚拟演播", "每个背景图的使用量", eventMap);
            // Built-in backgrounds load from assets. If no key color was chosen yet, green is
            // selected so the new background becomes visible.
            backgroundBitmap = PictureUtil.getAssetsPicture(VideoVirtualStudioActivity.this, model.thumbnailUrl);
            cameraView.setFilterGreen(backgroundBitmap);
            if (colorType == -1) {
                onCutoutSelected(2);
            }
        }
    }

    /**
     * Opens the photo picker as request 2; the chosen image comes back as a sticker through
     * onActivityResult.
     */
    @Override
    public void onStickerCleared() {
        halfSizeManager.dismiss();
        Intent intent = new Intent(this, PhotoPickNormalActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("crop_able", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onStickerSelected(VideoStickerDraftModel model) {
        halfSizeManager.dismiss();
        Log.e("Tag", "onGainSticker===========");
        // isFromSDcard selects a file path load or an assets load for the same url field.
        addStickerBitmap(model.isFromSDcard ? PictureUtil.loadBigPictureFromPath(model.url) : PictureUtil.getAssetsPicture(this, model.url));
        // Hidden as INVISIBLE so the sticker view's touch listener can restore the body once no
        // sticker is being edited.
        bodyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps the bitmap in a new sticker with a zoom icon and a delete icon, then adds it to the
     * sticker view unlocked and constrained. The sticker field keeps only the most recently added
     * one.
     */
    private void addStickerBitmap(Bitmap bitmap) {
        sticker = new BitmapSticker(bitmap, false);
        MovableIcon zoomIcon = new MovableIcon(ContextCompat.getDrawable(this, R.drawable.om_btn_sticker_turn_n), 1);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        MovableIcon deleteIcon = new MovableIcon(ContextCompat.getDrawable(this, R.drawable.om_btn_sticker_del), 3);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        stickerView.setIcons(Arrays.asList(zoomIcon, deleteIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.addSticker(sticker, 1f, 0f, null);
    }

    @Override
    public void initData() {
        // Extras and the default asset background are read before initViews, which needs both
        // isBackgroundMode and backgroundBitmap.
        virtualType = getIntent().getIntExtra("virtual_type", typeBackground);
        imgPath = getIntent().getStringExtra("imgPath");
        //Sensor
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Paired with the acquire in onResume and the release in onPause.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        from = getIntent().getStringExtra("from");
        movieId = getIntent().getStringExtra("movie_id");
        backgroundBitmap = PictureUtil.getAssetsPicture(VideoVirtualStudioActivity.this, "tran_base_map.png");

        // initCamera relies on focusLengthAdjuster from initViews, and the HalfSizeManager is
        // created last because its listener touches views already found.
        initViews();
        initListeners();
        initCamera();
        halfSizeManager = new HalfSizeManager(this, containerLayout, halfSizeListener);
    }

    private void initViews() {

        tvBlue = (TextView) findViewById(R.id.tv_blue);
        tvRed = (TextView) findViewById(R.id.tv_red);
        tvGreen = (TextView) findViewById(R.id.tv_green);
        tvMore = (TextView) findViewById(R.id.tv_more);
        llCutOut = (LinearLayout) findViewById(R.id.ll_cut_out);
        rlSaveView = (RelativeLayout) findViewById(R.id.rl_saveview);
        tvSaveviewCancel = (TextView) findViewById(R.id.tv_saveview_cancel);
        tvSaveviewSave = (TextView) findViewById(R.id.tv_saveview_save);
        beautyButton = (ImageView) findViewById(R.id.btn_beauty);
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        tvTime = (TextView) findViewById(R.id.tv_time);
        bodyLayout = (RelativeLayout) findViewById(R.id.rl_body);
        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.surfaceview);
        // Turns on the camera view's key-color filter so later setFilterGreen and
        // setColorToReplace calls apply.
        cameraView.setHasGreenFilter(true);
        cameraView.setFitFullView(true);
        recordButton = (TextView) findViewById(R.id.iv_start_stop_record);
        exitLayout = (LinearLayout) findViewById(R.id.lly_exit);
        cutOutButton = (TextView) findViewById(R.id.tv_cut_out);
        propButton = (TextView) findViewById(R.id.tv_prop);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        stickerView = (StickerView) findViewById(R.id.sf_sticker_frame);
        rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        ivRed = (ImageView) findViewById(R.id.iv_red);
        ivBlue = (ImageView) findViewById(R.id.iv_blue);
        ivGreen = (ImageView) findViewById(R.id.iv_green);
        tvCutTips = (TextView) findViewById(R.id.tv_cut_tips);
        focusLengthLayout = findViewById(R.id.fl_focus_length_adjust);

        stickerView.setShowDelBtn(true);


        takeShotBg = (FrameLayout) findViewById(R.id.fl_take_shot_bg);
        takeShotImage = (ImageView) findViewById(R.id.iv_take_shot);
        takeShotBg.setVisibility(View.GONE);
        // In still mode the background/prop bar is hidden, and the snapshot layer's backdrop is
        // the default background bitmap loaded in initData.
        if (!isBackgroundMode()) {
            findViewById(R.id.ll_bg_prop).setVisibility(View.GONE);
            takeShotBg.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
        }
        initCropView();

        // Slider values go straight to the camera zoom; the maximum is set once the camera reports
        // it was created.
        focusLengthAdjuster = new HorizontalFocusLengthAdjustModel(this, (FrameLayout) findViewById(R.id.fl_focus_length_adjust));
        focusLengthAdjuster.setListener(new HorizontalFocusLengthAdjustModel.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                cameraView.setZoomValue(value);
            }
        });
    }

    /**
     * Package-private check of virtualType against the background mode code, used to pick the
     * record-versus-still path.
     */
    boolean isBackgroundMode() {
        return virtualType == typeBackground;
    }

    private void initCropView() {
        cropImageView = (MyCropImageView) findViewById(R.id.civ_green_zoom);
        cropImageView.setIsNeedRedFromSp(true);
        cropImageView.setGuideShowMode(MyCropImageView.ShowMode.NOT_SHOW);
        // Restores the zone string that onDestroy saved, so the crop area persists between
        // sessions.
        cropImageView.setZomeRectStr(SpUtils.readData(VideoVirtualStudioActivity.this, "cache", "virtualZone"));
        cropImageView.setIsOverlay(false);
        cropImageView.setCropMode(MyCropImageView.CropMode.FREE);

        // Called with the preview size, possibly off the main thread. A preview taller than the
        // screen gets a screen-height bitmap with top margin (viewHeight - screenHeight) / 2, for
        // example 2400 and 2200 give 100. A preview wider than the screen is handled the same way
        // with a left margin. Otherwise the bitmap matches exactly. An existing bitmap is kept
        // when either dimension still matches.
        cameraView.setOnPreparedListener(new CameraGLSurfaceView.OnPreparedListener() {
            @Override
            public void onPrepared(int width, int viewHeith) {
                final int width1 = width;
                final int viewHeith1 = viewHeith;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cropBitmap == null || (cropBitmap.getWidth() != width1 && cropBitmap.getHeight() != viewHeith1)) {
                            if (!(cropBitmap == null || cropBitmap.isRecycled())) {
                                cropBitmap.recycle();
                            }
                            int screenWidth = ScreenUtils.getScreenWidth();
                            int screenHeight = ScreenUtils.getScreenHeight();
                            if (screenHeight < viewHeith1) {
                                cropBitmap = Bitmap.createBitmap(width1, ScreenUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
                                cropImageView.setMarginTop((viewHeith1 - screenHeight) / 2);
                            } else if (screenWidth < width1) {
                                cropBitmap = Bitmap.createBitmap(screenWidth, viewHeith1, Bitmap.Config.ARGB_8888);
                                cropImageView.setMarginLeft((width1 - screenWidth) / 2);
                            } else {
                                cropBitmap = Bitmap.createBitmap(width1, viewHeith1, Bitmap.Config.ARGB_8888);
                            }
                        }
                        cropImageView.setImageBitmap(cropBitmap);
                    }
                });


            }
        });
        // Every drag or resize of the zone sends the new rectangle to the filter immediately.
        cropImageView.setOnZoneChangeListener(new MyCropImageView.OnZoneChangeListener() {

            @Override
            public void onZoneChanged() {
                updateGreenRect();
            }
        });
    }

    private void initListeners() {
        // Checked in order: an open panel is closed first and the touch consumed. Next, a hidden
        // body is restored when no sticker is in edit. Only otherwise does the sticker view
        // receive the touch.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (panelOpen) {
                    panelOpen = false;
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
        tvSaveviewSave.setOnClickListener(clickListener);
        tvSaveviewCancel.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        cutOutButton.setOnClickListener(clickListener);
        propButton.setOnClickListener(clickListener);
        tvBlue.setOnClickListener(clickListener);
        tvGreen.setOnClickListener(clickListener);
        tvRed.setOnClickListener(clickListener);
        tvMore.setOnClickListener(clickListener);
        // Any press, drag, zoom, flip or double tap on a sticker hides the control body; the
        // sticker view's touch listener brings it back later.
        stickerView.setOnMovableOperationListener(new MovableView.OnMovableOperationListener() {
            @Override
            public void onMovableClickedActionDown(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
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
            public void onMovableEdit(Movable movable) {
            }

            @Override
            public void onMovableDeleted(Movable movable) {
            }

            @Override
            public void onClickNothing() {

            }

            @Override
            public void onMovableZoomFinished(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableFlipped(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableDoubleTapped(Movable movable) {
                bodyLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMovableRotate90(Movable movable) {

            }
        });
    }

    private void initCamera() {
        // Front camera preset, 1280x720 recording and picture size. The media overlay layer keeps
        // the surface behind the activity's own views.
        cameraView.presetCameraForward(true);
        cameraView.setDisplayOrientation(270);
        cameraView.setPortraitAble(false);
        cameraView.presetRecordingSize(1280, 720);
        cameraView.setPictureSize(1280, 720, true);
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);
        // createOver may arrive off the main thread. On success the zoom maximum is set, and the
        // filter starts with the background applied but keying off, so the crop zone is hidden.
        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    focusLengthAdjuster.setMaxValue(cameraView.getMaxZoomValue());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraView.setFilterGreen(backgroundBitmap);
                            onCutoutSelected(-1);
                        }
                    });
                    Log.i("", "view create OK");
                } else {
                    Log.e("", "view create failed!");
                }
            }
        });
        cameraView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, an open panel is closed and focus is requested at normalized
                // coordinates. For example, a tap at (540, 960) on a 1080x1920 view gives (0.5,
                // 0.5). If focus fails, the mode falls back to continuous video.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (panelOpen) {
                        panelOpen = false;
                        halfSizeManager.dismiss();
                    }
                    Log.i("", String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                    final float x = event.getX() / cameraView.getWidth();
                    final float y = event.getY() / cameraView.getHeight();
                    cameraView.focusAtPoint(x, y, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                Log.e("", String.format("Focus OK, pos: %g, %g", x, y));
                            } else {
                                Log.e("", String.format("Focus failed, pos: %g, %g", x, y));
                                cameraView.setFocusMode("continuous-video");
                            }
                        }
                    });
                }
                // Every event, not just down, goes to the zoom adjuster, and returning true keeps
                // the whole gesture on this view.
                focusLengthAdjuster.onTouchEvent(event);
                return true;
            }
        });
        // beautyEnabled starts false, so this call turns beauty on at startup.
        toggleBeauty();
        // Replaces the initData default with the second built-in background when the list has one.
        loadBackground(1);
    }

    /**
     * Flips the beauty filter and keeps the flag and button icon in step with it.
     */
    private void toggleBeauty() {
        if (beautyEnabled) {
            cameraView.removeFilterBeauty();
            beautyEnabled = false;
            beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_off);
        } else {
            cameraView.setFilterBeauty();
            beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_on);
            beautyEnabled = true;
        }
    }

    private void loadBackground(int index) {
        List<VideoGSBgDraftModel> videoGSBackgroundList = Constants.getVideoGSBackgroundList();
        // Bounds check: index 1 needs at least two entries, otherwise the current background
        // stays.
        if (videoGSBackgroundList.size() > index) {
            backgroundBitmap = PictureUtil.getAssetsPicture(VideoVirtualStudioActivity.this, videoGSBackgroundList.get(index).thumbnailUrl);
            cameraView.setFilterGreen(backgroundBitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open panel first; with no panel open it falls through to normal handling,
        // which can finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && panelOpen) {
            panelOpen = false;
            halfSizeManager.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
