/*
 * Runs a full-screen camera screen that records one video file through a GL camera view, with a
 * beauty filter, torch, zoom, tap-to-focus and a brightness/contrast popup. The record button
 * moves between a fresh session, a pause and a resume, while a shared Counter drives the
 * elapsed-time labels and forces completion near its upper limit. Confirming ends the recording,
 * and an async task then registers the file with the media store, saves a thumbnail and either
 * returns a VideoModel to the caller or, in new-courseware mode, writes a draft and opens the clip
 * editor. Cancel and exit end the recording and delete the file. Accelerometer readings swap the
 * visible layout and the timer rotation, and an incoming call pauses recording. The lifecycle
 * methods pair sensor, camera and wake-lock setup with teardown.
 */
package com.solmedex.omsdk.modules.videomovie;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.MathUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.modules.FocusLengthAdjustModel;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.Counter;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.FlashingTextView;
import com.solmedex.omsdk.views.RotateTextView;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.jallefen.mediameta.MediaDecoder;

import java.io.File;

import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class VideoRecorderBeautyActivity extends BaseActivity {
    /**
     * Created in initView, acquired in onResume and released in onPause, so the full wake lock is
     * held only while the screen is in the foreground.
     */
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * Mirrors whether setFilterBeauty or removeFilterBeauty was called last; only
     * beautyClickListener changes it.
     */
    private boolean beautyEnabled = false;
    /**
     * Orientation latch written by the sensor listener. beginRecordingSession also reads it to
     * pick the record rotation, and since it starts false, recordings use rotation 0 until a
     * portrait tilt is seen.
     */
    private boolean isPortrait = false;
    /**
     * True while the torch mode was the last flash mode set.
     */
    private boolean flashOn = false;
    /**
     * Set true only in completeRecording's endRecordingOK callback and cleared at every session
     * start or resume; processRecordedVideo refuses to continue while it is false.
     */
    private boolean hasRecorded = false;

    /**
     * Read from the "is_courseware" extra. It forces record rotation 0, applies the default filter
     * when the camera is created, shows a toast on every portrait tilt, and together with
     * isCoursewareNew selects the draft path after recording.
     */
    private boolean isCourseware = false;

    /**
     * Assigned in bindClickListeners. Other code reads its isRecording flag and calls its
     * stopRecording; only the phone listener checks it for null first.
     */
    private RecordToggleListener recordToggleListener;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Several view ids share each branch, so the landscape and portrait copies of a button
            // act the same.
            int id = v.getId();
            if (id == R.id.btn_switch_camera || id == R.id.btn_switch_camera_1
                    || id == R.id.btn_switch_camera_bottom) {
                cameraView.switchCamera();
                // After switching cameras, the flash buttons follow the result of isCameraBackForward().
                if (cameraView.isCameraBackForward()) {
                    flashButton.setVisibility(View.VISIBLE);
                    flashButtonPortrait.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.INVISIBLE);
                    flashButtonPortrait.setVisibility(View.INVISIBLE);
                }
            } else if (id == R.id.lly_exit) {
                exitRecording();
            } else if (id == R.id.btn_params) {
                showParamsPopup();
            } else if (id == R.id.btn_flash_light || id == R.id.btn_flash_light_1
                    || id == R.id.btn_flash_light_bottom) {
                // The "torch" mode keeps the light on continuously while recording. The icon shows
                // the opposite state, so the "off" image appears while the torch is lit, and both
                // button copies are updated together.
                if (flashOn) {
                    flashOn = false;
                    cameraView.setFlashLightMode("off");
                    flashButton.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light));
                    flashButtonPortrait.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light));
                } else {
                    flashOn = true;
                    cameraView.setFlashLightMode("torch");
                    flashButton.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light_off));
                    flashButtonPortrait.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light_off));
                }
            } else if (id == R.id.tv_confirm || id == R.id.rl_confirm) {
                // Ends the recording and hands the file to processRecordedVideo; see
                // completeRecording.
                completeRecording();
            } else if (id == R.id.tv_cancel || id == R.id.rl_cancel) {
                // The confirmation only appears when isRecording() or isRecordingPaused() holds. After the stop, the file is
                // deleted and the screen goes back to its idle state without closing.
                if (cameraView.isRecording() || cameraView.isRecordingPaused()) {
                    final TipsDialog dialog = new TipsDialog(VideoRecorderBeautyActivity.this, getString(R.string.warm_tips), getString(R.string.confirm_give_up_recording), new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {

                            // The loading dialog is dismissed only inside the UI runnable below,
                            // after the file has been deleted.
                            LoadingDialogManager.getInstance().show(VideoRecorderBeautyActivity.this, getString(R.string.canceling));
                            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                                @Override
                                public void endRecordingOK() {
                                    // 已经停止
                                    if (new File(videoPath).exists()) {
                                        new File(videoPath).delete();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Resetting the flag keeps the next tap on the record
                                            // button from being read as a stop, and resetting the
                                            // shared Counter zeroes the timer for the next
                                            // session.
                                            recordToggleListener.isRecording = false;
                                            Counter.getInstance().reset();
                                            recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
                                            beautyButton.setVisibility(View.VISIBLE);
                                            beautyButtonPortrait.setVisibility(View.VISIBLE);
                                            switchCameraButton.setVisibility(View.VISIBLE);
                                            switchCameraButtonPortrait.setVisibility(View.VISIBLE);
                                            flashButton.setVisibility(View.VISIBLE);
                                            timeText.setPadding(0, 0, 0, 0);
                                            rotateTimeText.setPadding(0, 0, 0, 0);
                                            confirmText.setVisibility(View.VISIBLE);
                                            // INVISIBLE keeps the layout space of the confirm and
                                            // cancel containers while hiding them until the next
                                            // pause.
                                            findViewById(R.id.rl_confirm).setVisibility(View.INVISIBLE);
                                            findViewById(R.id.rl_cancel).setVisibility(View.INVISIBLE);
                                            // A fully transparent clear color removes the red tint
                                            // that beginRecordingSession set.
                                            cameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                                            LoadingDialogManager.getInstance().dismiss();
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.setFullScreen(true);
                    dialog.show();
                }
            }
        }
    };
    /**
     * The single output file for the screen. It comes from the "mp4Path" extra or is generated in
     * initView, and every session writes to this same path. Cancel and exit delete it, and
     * processRecordedVideo reads it.
     */
    private String videoPath;
    /**
     * Bound to both beauty buttons. Each tap flips the filter, and both icons are set so the
     * landscape and portrait sets agree.
     */
    private View.OnClickListener beautyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (beautyEnabled) {
                cameraView.removeFilterBeauty();
                beautyEnabled = false;
                beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_off);
                beautyButtonPortrait.setImageResource(R.drawable.om_btn_tp_beauty_off);
            } else {
                cameraView.setFilterBeauty();
                beautyButton.setImageResource(R.drawable.om_btn_tp_beauty_on);
                beautyButtonPortrait.setImageResource(R.drawable.om_btn_tp_beauty_on);
                beautyEnabled = true;
            }
        }
    };
    /**
     * A reading beyond ±8 on an accelerometer axis means gravity (about 9.8 m/s²) lies mostly
     * along that axis. Each branch runs only when the reading disagrees with the isPortrait latch,
     * so repeated readings in the same pose do nothing.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float degress;
            // An x-axis reading dominates while the latch says portrait, so the layout switches to
            // landscape. For example, values[0] = 9.1 gives 0 degrees and values[0] = -9.1 gives
            // 180.
            if ((event.values[0] > 8 || event.values[0] < -8) && isPortrait) {
                if (event.values[0] > 8) {
                    degress = 0;
                    verticalLayout.setVisibility(View.GONE);
                    horizontalLayout.setVisibility(View.VISIBLE);
                } else {
                    degress = 180;
                    verticalLayout.setVisibility(View.GONE);
                    horizontalLayout.setVisibility(View.GONE);
                }
                verticalLayout.setVisibility(View.GONE);
                horizontalLayout.setVisibility(View.VISIBLE);
                // The landscape timer is drawn unrotated, whichever way the device is turned.
                rotateTimeText.setDegrees(0);
                rotateTimeText.postInvalidate();
                LogUtil.d("event===横屏====" + event.values[0]);
                rotateView(flashButtonPortrait, degress);
                rotateView(switchCameraButtonPortrait, degress);
                rotateView(cancelText, degress);
                rotateView(confirmText, degress);
                isPortrait = false;
            } else if ((event.values[1] > 8 || event.values[1] < -8) && !isPortrait) {
                // In the portrait branch the timer text is rotated by 270 or 90 depending on which
                // way the device is held. The landscape branch sets it back to unrotated.
                if (event.values[1] > 8) {
                    // For example, values[1] = 9.3 with the latch false lands here with 270
                    // degrees and flips the latch to true, so later y-axis readings are ignored
                    // until the x axis dominates again.
                    degress = 270;
                    rotateTimeText.setDegrees(270); // 只旋转计时
                    rotateTimeText.postInvalidate();
                } else {
                    degress = 90;
                    rotateTimeText.setDegrees(90);// 只旋转计时
                    rotateTimeText.postInvalidate();
                }
                LogUtil.d("event===竖屏===" + event.values[1]);
                isPortrait = true;

                rotateView(flashButtonPortrait, degress);
                rotateView(switchCameraButtonPortrait, degress);
                rotateView(cancelText, degress);
                rotateView(confirmText, degress);
                rotateView(beautyButtonPortrait, degress);
                verticalLayout.setVisibility(View.GONE);
                horizontalLayout.setVisibility(View.VISIBLE);
                // Courseware is always recorded with rotation 0, so a toast is shown every time
                // the device turns to portrait.
                if(isCourseware){
                    ToastUtils.showShortToast(VideoRecorderBeautyActivity.this, "请保持横屏拍摄");
                }
            }
        }
    };
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long videoDuration;

    // 拍摄视频的时间
    TextView timeText;
    // 拍摄视频中的Time，随屏幕方向旋转显示
    RotateTextView rotateTimeText;
    // 提示文字
    FlashingTextView tipsText;
    /**
     * Its progress follows the Counter tick value and is pinned to 600000 once the limit is
     * reached.
     */
    ContentLoadingProgressBar remainProgressBar;

    /**
     * The sensor listener swaps these two layouts. horizontalLayout also sets the params popup's
     * width and position.
     */
    RelativeLayout verticalLayout;
    RelativeLayout horizontalLayout;

    TextView cancelText;
    TextView confirmText;

    /**
     * Registered in initView and unregistered with LISTEN_NONE in onDestroy.
     */
    private TelephonyManager telephonyManager;
    private VideoRecorderBeautyActivity.PhoneCallListener phoneStateListener;

    /**
     * Its background switches between the start and stop images as recording starts, resumes,
     * pauses or is discarded.
     */
    ImageView recordButton;
    ImageView switchCameraButton;
    ImageView flashButton;
    /**
     * Portrait copies of the controls; every visibility or icon change is applied to them
     * alongside the landscape ones.
     */
    ImageView switchCameraButtonPortrait;
    ImageView flashButtonPortrait;
    ImageView beautyButtonPortrait;
    ImageView beautyButton;

    /**
     * Set up in setupCamera. It handles the preview, filters, zoom, focus and the recording to
     * videoPath.
     */
    CameraRecordGLSurfaceView cameraView;
    /**
     * Recreated each time it opens. It closes on an outside touch, a back press, a touch on the
     * camera view, or a second tap on the params button.
     */
    PopupWindow paramsPopup;
    SeekBar brightnessSeekBar;
    TextView brightnessText;
    TextView contrastText;
    SeekBar contrastSeekBar;

    /**
     * Read from the "movie_id" extra and used only to build the FilmVideoBiz in new-courseware
     * mode.
     */
    private String movieId;
    private boolean isCoursewareNew = false;

    /**
     * Gets its maximum once the camera view reports creation, receives every touch on the camera
     * view, and forwards its value to setZoomValue.
     */
    FocusLengthAdjustModel focusLengthAdjuster;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_recorder_beauty;
    }


    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView() {

        // The call-state listener is registered first, so a ringing call can pause a recording
        // from the start of the screen.
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        phoneStateListener = new VideoRecorderBeautyActivity.PhoneCallListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        movieId = getIntent().getStringExtra("movie_id");
        isCoursewareNew = getIntent().getBooleanExtra("courseware_new", false);
        isCourseware = getIntent().getBooleanExtra("is_courseware", false);

        powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
        // Only created here; onResume acquires it.
        wakeLock = this.powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "My Lock");
        // initViews must come first: bindClickListeners attaches the record listener to
        // recordButton, which initViews looks up, and initViews also configures the camera.
        initViews();
        bindClickListeners();

        sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        videoPath = getIntent().getStringExtra("mp4Path");
        // With no "mp4Path" extra, a timestamp-named .mp4 is placed under FilmPathManager's video
        // directory. With the extra, the caller's path is used as-is, so a cancel or exit deletes
        // that caller-supplied file.
        if (StringUtils.isEmpty(videoPath)) {
            videoPath = FilePathManager.sVideoPath + File.separator + generateVideoFileName() + ".mp4";
        } else {
            LogUtil.d("=======" + videoPath);
        }
        // The recorder writes straight to videoPath, so missing parent directories are created
        // first; mkdirs creates every missing level, and its result is not checked.
        if (!new File(videoPath).getParentFile().exists()) {
            new File(videoPath).getParentFile().mkdirs();
        }
        ScreenUtils.setFullScreen(this);
    }


    private String generateVideoFileName() {
        // Strips every '-', ' ' and ':' from the date string so the file name has no separators;
        // for example, "ab-cd ef:gh" becomes "abcdefgh".
        return DateTimeUtils.getStringDate().replace("-", "").replace(" ", "").replace(":", "");
    }

    private void initViews() {
        tipsText = (FlashingTextView) findViewById(R.id.tv_tips);
        // The tips keep flashing until beginRecordingSession or onDestroy stops them.
        tipsText.startFlashing();
        remainProgressBar = (ContentLoadingProgressBar) findViewById(R.id.clpb_remain);

        recordButton = (ImageView) findViewById(R.id.btn);
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        flashButton = (ImageView) findViewById(R.id.btn_flash_light);
        switchCameraButtonPortrait = (ImageView) findViewById(R.id.btn_switch_camera_1);
        flashButtonPortrait = (ImageView) findViewById(R.id.btn_flash_light_1);

        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.surfaceview);
        cameraView.setFitFullView(true);
        timeText = (TextView) findViewById(R.id.tv_time);
        rotateTimeText = (RotateTextView) findViewById(R.id.tv_time_1);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        verticalLayout = (RelativeLayout) findViewById(R.id.rl_vertical);
        horizontalLayout = (RelativeLayout) findViewById(R.id.rl_horizontal);

        beautyButtonPortrait = (ImageView) findViewById(R.id.btn_beauty_1);
        beautyButton = (ImageView) findViewById(R.id.btn_beauty);

        // The create callback that setupCamera registers reads focusLengthAdjuster, which is
        // assigned right after this call by initFocusLengthAdjuster.
        setupCamera();
        initFocusLengthAdjuster();

    }

    /**
     * Command prefixes that applyFilter joins, each followed by a value and a space, into one
     * filter config string.
     */
    String brightnessFilterPrefix = "@adjust brightness ";
    String contrastFilterPrefix = "@adjust contrast ";

    /**
     * Defaults for the sliders. Courseware applies them when the camera is created, and they keep
     * the last slider values across popup reopenings because the popup reads and writes these
     * fields.
     */
    int brightness = 30;
    int contrast = 20;

    /**
     * Passes the 0–100 slider range, with target bounds 0–1.3 for brightness and 1.0–5 for
     * contrast, to MathUtils.interpolate, then builds one config string from the results.
     */
    private void applyFilter(int brightness, int contrast) {
        float brightnessVal = MathUtils.interpolate(0, 100, 0, 1.3f, brightness);
        float contrastVal = MathUtils.interpolate(0, 100, 1.0f, 5f, contrast);

        String filterConfigure = "";
        // A slider at 0 drops its term entirely. For example, brightness 0 and contrast 20 give
        // only the contrast term; both nonzero give the brightness term first, then the contrast
        // term.
        if (brightness != 0) {
            filterConfigure = filterConfigure + brightnessFilterPrefix + brightnessVal + " ";
        }

        if (contrast != 0) {
            filterConfigure = filterConfigure + contrastFilterPrefix + contrastVal + " ";
        }

        Log.i("TestFilterValue", "testRecordFilter filter:" + filterConfigure
                + " brightness:" + brightness
                + " contrast:" + contrast);
        // The whole config replaces the previous filter on each call, so both adjustments are sent
        // every time either slider moves.
        cameraView.setFilterWithConfig(filterConfigure);
    }

    String paramsHint = "上面一行是亮度，下面一行是对比度";

    /**
     * Binds to the freshly inflated popup content. Progress is set before each listener is
     * attached, so opening the popup does not call applyFilter by itself.
     */
    private void initParamsViews(View content) {
        brightnessSeekBar = (SeekBar) content.findViewById(R.id.sb_brightness);
        brightnessText = (TextView) content.findViewById(R.id.tv_brightness);
        contrastText = (TextView) content.findViewById(R.id.tv_contrast);

        brightnessSeekBar.setProgress(brightness);
        brightnessText.setText("" + brightness);

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change updates the field and label, then reapplies the full filter
                // with the current contrast.
                brightness = progress;
                brightnessText.setText("" + brightness);
                applyFilter(brightness, contrast);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pattern as brightness: the initial progress is set before the listener exists, and
        // later changes reapply both values.
        contrastSeekBar = (SeekBar) content.findViewById(R.id.sb_contrast);
        contrastSeekBar.setProgress(contrast);
        contrastText.setText("" + contrast);

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contrast = progress;
                contrastText.setText("" + contrast);
                applyFilter(brightness, contrast);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initFocusLengthAdjuster() {
        // The adjuster works inside the fl_focus_length_adjust container and reports values
        // through the listener set below.
        focusLengthAdjuster = new FocusLengthAdjustModel(this, (ViewGroup) findViewById(R.id.fl_focus_length_adjust));
        focusLengthAdjuster.setListener(new FocusLengthAdjustModel.OnValueChangeListener() {
            @Override
            public void onValueChanged(int newValue) {
                LogUtil.d("video_record onFocusLengthChange===" + newValue);
                // The value goes straight to the camera zoom; its upper bound comes from
                // getMaxZoomValue in the create callback.
                cameraView.setZoomValue(newValue);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks, releases the camera with no completion callback, and stops
        // the tips flashing.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cameraView.release(null);
        tipsText.stopFlashing();
    }

    private void exitRecording() {
        // Same discard flow as cancel, but it finishes the activity afterwards. When neither isRecording()
        // nor isRecordingPaused() holds, it finishes with no dialog.
        if (cameraView.isRecording() || cameraView.isRecordingPaused()) {
            TipsDialog dialog = new TipsDialog(VideoRecorderBeautyActivity.this, getString(R.string.warm_tips), getString(R.string.confirm_give_up_recording), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    LoadingDialogManager.getInstance().show(VideoRecorderBeautyActivity.this, getString(R.string.canceling));
                    cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                        @Override
                        public void endRecordingOK() {
                            // 已经停止
                            if (new File(videoPath).exists()) {
                                new File(videoPath).delete();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recordToggleListener.isRecording = false;
                                    Counter.getInstance().reset();
                                    recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
                                    beautyButton.setVisibility(View.VISIBLE);
                                    beautyButtonPortrait.setVisibility(View.VISIBLE);
                                    switchCameraButton.setVisibility(View.VISIBLE);
                                    switchCameraButtonPortrait.setVisibility(View.VISIBLE);
                                    flashButton.setVisibility(View.VISIBLE);
                                    timeText.setPadding(0, 0, 0, 0);
                                    rotateTimeText.setPadding(0, 0, 0, 0);
                                    confirmText.setVisibility(View.VISIBLE);
                                    findViewById(R.id.rl_confirm).setVisibility(View.GONE);
                                    LoadingDialogManager.getInstance().dismiss();
                                    // finish runs inside the UI runnable, so the activity closes
                                    // only after the recording has ended and the file has been
                                    // deleted.
                                    finish();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setFullScreen(true);
            dialog.show();
        } else {
            // Nothing to discard: the activity closes without calling setResult, so the caller
            // gets the default canceled result.
            finish();
        }
    }

    /**
     * Reached from the confirm buttons and from the timer limit. The red tint is cleared before
     * the recorder is ended, and hasRecorded is set before the hop to the UI thread, where
     * processRecordedVideo checks it.
     */
    private void completeRecording() {
        cameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {
                // 已经停止
                hasRecorded = true;
                videoDuration = VideoUtils.getVideoDuration(videoPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // processRecordedVideo shows toasts and starts an activity, so it runs on
                        // the UI thread.
                        processRecordedVideo();
                    }
                });
            }
        });
    }

    private void processRecordedVideo() {
        // The guards run in order: a recording still in progress, a missing output file, then no
        // completed recording, each with its own toast and an early return.
        if (cameraView.isRecording()) {
            Toast.makeText(this, "请先结束录制", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "请先录段视频", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasRecorded) {
            Toast.makeText(this, "亲，点太快了", Toast.LENGTH_SHORT).show();
            return;
        }
        // The work in run() is handed to RxAndroidUtils.asyncRun. onPreRun shows a loading dialog,
        // and onDone or onError dismisses it.
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                VideoModel model = new VideoModel(videoPath);
                // Duration and rotation are read back from the finished file rather than taken
                // from the Counter.
                model.setDuration(VideoUtils.getVideoDuration(videoPath));
                model.setmVideoRotation(VideoUtils.getVideoRotation(videoPath));
                // Registers the recorded file with the media store, using the model's original
                // path.
                MediaStoreUtil.insertVideo2MediaStore(VideoRecorderBeautyActivity.this, new File(model.getOriginalPath()), null);

                try {
                    // The thumbnail is a .png with a generated name, placed next to the video,
                    // taken from the frame decoded at 1L. Any exception while decoding or saving
                    // is ignored, so the model then has no local thumbnail path, and processing
                    // continues.
                    File thumbnailFile = new File(new File(videoPath).getParentFile().getAbsolutePath() + File.separator + FileNameUtil.generateName() + ".png");
                    MediaDecoder mediaDecoder = new MediaDecoder(videoPath);
                    Bitmap bitmap = mediaDecoder.decodeFrame(1L);
                    mediaDecoder.release();
                    VideoUtils.saveBitmap(bitmap, thumbnailFile);
                    model.setLocalThumbnailPath(thumbnailFile.getAbsolutePath());
                } catch (Exception e) {

                }

                // Only when both courseware flags are true: one location entry holding this video
                // at volume 0.99 is added to the draft, the draft is stored, and the FilmVideoBiz
                // is returned in place of the VideoModel.
                if (isCourseware && isCoursewareNew) {
                    FilmVideoBiz filmVideoBiz = new FilmVideoBiz(movieId);
                    CoursewareDidianDraftModel didianDraftModel = new CoursewareDidianDraftModel();
                    VideoPartDraftModel videoPartDraftModel = new VideoPartDraftModel(model.getOriginalPath());
                    didianDraftModel.videos.add(videoPartDraftModel);
                    filmVideoBiz.getMetadataDraftModel().didianList.add(didianDraftModel);

                    videoPartDraftModel.thumbnailUrl = model.getLocalThumbnailPath();
                    videoPartDraftModel.videoVolume = 0.99f;

                    filmVideoBiz.storeDraftDataToSdCard();

                    return filmVideoBiz;
                } else {
                    return model;
                }
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(VideoRecorderBeautyActivity.this, getString(R.string.video_processing));
            }

            @Override
            public void onDone(Object data) {
                LoadingDialogManager.getInstance().dismiss();
                // The same two flags chose what run() returned, so the casts here match its return
                // type.
                if (isCourseware && isCoursewareNew) {
                    FilmVideoBiz filmVideoBiz = (FilmVideoBiz) data;
                    Intent intent = new Intent(VideoRecorderBeautyActivity.this, VideoClipActivity.class);
                    intent.putExtra("movie_id", filmVideoBiz.getMovieId());
                    intent.putExtra("filmVideoBiz", filmVideoBiz);
                    intent.putExtra("draftData", filmVideoBiz.getMetadataDraftModel().didianList.get(0));
                    // FLAG_ACTIVITY_NEW_TASK is added before starting the clip editor; this screen
                    // finishes right after.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    VideoModel model = (VideoModel) data;
                    Intent intent = new Intent();
                    intent.putExtra("data", model);
                    // The caller receives result code 1011 with the VideoModel under the "data"
                    // extra.
                    setResult(1011, intent);
                }
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the activity stays open and the recorded file is left on disk.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(VideoRecorderBeautyActivity.this, getString(R.string.video_process_failed));
            }
        });
    }

    private void bindClickListeners() {
        // Each button id is bound to one of the two shared listeners, which branch on the view id.
        findViewById(R.id.btn_switch_camera).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_switch_camera_1).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_flash_light).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_flash_light_1).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(buttonClickListener);
        findViewById(R.id.rl_cancel).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(buttonClickListener);
        findViewById(R.id.rl_confirm).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_beauty).setOnClickListener(beautyClickListener);
        findViewById(R.id.btn_beauty_1).setOnClickListener(beautyClickListener);
        findViewById(R.id.btn_params).setOnClickListener(buttonClickListener);
        findViewById(R.id.lly_exit).setOnClickListener(buttonClickListener);
        // Created last, after initViews has looked up recordButton and the controls its methods
        // change.
        recordToggleListener = new RecordToggleListener();
        recordButton.setOnClickListener(recordToggleListener);
    }

    private void setupCamera() {
        // Camera preset, display orientation 270 and the disabled portrait mode are set up front;
        // recording and picture sizes are both 1280x720.
        cameraView.presetCameraForward(true);
        cameraView.setDisplayOrientation(270);
        cameraView.setPortraitAble(false);

        cameraView.presetRecordingSize(1280, 720);
        cameraView.setPictureSize(1280, 720, true);

        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);

        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean result) {
                // On success the zoom slider gets the camera's maximum, and courseware applies the
                // default brightness 30 and contrast 20 before the user opens the popup.
                if (result) {
                    focusLengthAdjuster.setMaxValue(cameraView.getMaxZoomValue());
                    if (isCourseware) {
                        applyFilter(brightness, contrast);
                    }
                    Log.i("", "view create OK");
                } else {
                    Log.e("", "view create failed!");
                }
            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested only on ACTION_DOWN, with coordinates scaled to 0–1 of the
                // view size: a tap at (540, 960) on a 1080x1920 view focuses at (0.5, 0.5).
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Log.i("", String.format("Tap to focus: %g, %g", event.getX(), event.getY()));

                    final float focusX = event.getX() / cameraView.getWidth();
                    final float focusY = event.getY() / cameraView.getHeight();

                    cameraView.focusAtPoint(focusX, focusY,
                            new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {

                                    if (success) {
                                        Log.e("", String.format("Focus OK, pos: %g, %g", focusX, focusY));
                                    } else {
                                        Log.e("", String.format("Focus failed, pos: %g, %g", focusX, focusY));
                                        // A failed tap focus falls back to continuous video focus.
                                        cameraView.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                    }
                                }
                            });
                }
                // Every touch, not only the first press, goes to the zoom adjuster; any open
                // params popup is closed, and returning true consumes the event.
                focusLengthAdjuster.onTouchEvent(event);

                if (paramsPopup != null && paramsPopup.isShowing()) {
                    paramsPopup.dismiss();
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // Pairs with the acquire in onResume. Recording is stopped before onPause() is called, so the
        // flag never stays true across a pause.
        wakeLock.release();
        super.onPause();
        // stopRecording only pauses the recorder through pauseRecording, so the file is not
        // finalized here.
        if (recordToggleListener.isRecording) {
            recordToggleListener.stopRecording();
        }
        // The camera is paused and the accelerometer listener removed; onResume undoes both.
        cameraView.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onResume() {
        // The sensor is registered at UI rate, the camera resumed and the wake lock acquired;
        // onPause reverses each.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        cameraView.onResume();
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open popup; otherwise it goes through the same
        // discard-or-finish flow as the exit button.
        if (paramsPopup != null && paramsPopup.isShowing()) {
            paramsPopup.dismiss();
        } else {
            exitRecording();
        }
    }

    private void showParamsPopup() {
        View content = LayoutInflater.from(this).inflate(R.layout.popup_record_params, null);

        // The popup is as wide as horizontalLayout's measured width.
        int width = horizontalLayout.getMeasuredWidth();
        // A second tap on the params button closes the open popup instead of opening a new one.
        if (paramsPopup != null && paramsPopup.isShowing()) {
            paramsPopup.dismiss();
            return;
        } else {
            paramsPopup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        initParamsViews(content);

        // Placed at horizontalLayout's left edge, 8dp below its bottom.
        int yOffset = horizontalLayout.getBottom() + ScreenUtils.dpToPx(this, 8);
        int xOffset = horizontalLayout.getLeft();
        LogUtil.d("showParamsPopupwindow=====(" + xOffset + "," + yOffset + ")");

        // A background drawable is set so outside touches reach the popup and can dismiss it.
        paramsPopup.setBackgroundDrawable(new ColorDrawable());
        paramsPopup.setOutsideTouchable(true);
        paramsPopup.setFocusable(true);
        paramsPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE touches close the popup and are consumed; other touches pass
                // through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    paramsPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        paramsPopup.showAtLocation(horizontalLayout, Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
    }

    private void rotateView(View view, float degress) {
    }

    /**
     * Combines its own isRecording flag with cameraView.isRecordingPaused() to pick one of three
     * actions on each tap: begin a session, resume, or pause.
     */
    class RecordToggleListener implements View.OnClickListener {
        /**
         * Flipped at the start of each tap. stopRecording and the discard flows set it back to
         * false.
         */
        public boolean isRecording = false;
        /**
         * Copy of videoPath taken when a session begins; the recorder is started with it.
         */
        String outputPath;
        /**
         * Makes the near-limit warning toast appear once. It is never reset, so it shows at most
         * once per listener, which is created once per activity.
         */
        private boolean limitWarningShown = false;

        @Override
        public void onClick(View v) {
            // After the flip, true means the tap asked to record.
            isRecording = !isRecording;

            if (isRecording) {

                // When isRecordingPaused() holds, startRecording resumes the shared Counter from where
                // stopRecording paused it. Otherwise beginRecordingSession writes to videoPath and
                // later resets the Counter to zero.
                if (cameraView.isRecordingPaused()) {
                    startRecording();
                } else {

                    beginRecordingSession();
                }
            } else {
                stopRecording();
            }
        }

        /**
         * Pauses rather than ends: the Counter and recorder are paused, the controls come back,
         * and confirm/cancel become visible. The toggle, onPause, an incoming call and the timer
         * limit all call it.
         */
        public void stopRecording() {
            Counter.getInstance().pause();
            recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
            cameraView.pauseRecording();

            beautyButton.setVisibility(View.VISIBLE);
            beautyButtonPortrait.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButtonPortrait.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            timeText.setPadding(0, 0, 0, 0);
            rotateTimeText.setPadding(0, 0, 0, 0);
            confirmText.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_confirm).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_params).setVisibility(View.VISIBLE);
            isRecording = false;
        }


        /**
         * Resume after a pause: the controls are hidden, the stop image is shown, then the
         * recorder and the Counter resume in that order.
         */
        public void startRecording() {
            beautyButton.setVisibility(View.INVISIBLE);
            beautyButtonPortrait.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            switchCameraButtonPortrait.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            flashButtonPortrait.setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_params).setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_confirm).setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_cancel).setVisibility(View.INVISIBLE);
            confirmText.setVisibility(View.INVISIBLE);
            recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_stop));

            cameraView.resumeRecording();

            Counter.getInstance().resume();

            // Cleared so confirm has to wait for the next endRecordingOK before processing.
            hasRecorded = false;


        }

        public void beginRecordingSession() {
            // Starts a fresh session: the tips stop for good and every control is hidden while
            // recording.
            tipsText.stopFlashing();
            tipsText.setVisibility(View.GONE);

            beautyButton.setVisibility(View.INVISIBLE);
            beautyButtonPortrait.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            switchCameraButtonPortrait.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            flashButtonPortrait.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.GONE);
            findViewById(R.id.btn_params).setVisibility(View.INVISIBLE);
            recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_stop));

            // A red tint with 0.3 alpha marks an active recording; completeRecording and the
            // cancel flow clear it.
            cameraView.setClearColor(1f, 0f, 0f, 0.3f);


            outputPath = videoPath;

            LogUtil.d("curOrientationPortrait=====" + isPortrait);

            // Outside courseware, a portrait latch records at 90 and anything else at 0;
            // courseware always records at 0.
            if (!isCourseware) {
                if (isPortrait) {
                    cameraView.setRecordRotation(90);
                } else {
                    cameraView.setRecordRotation(0);
                }
            } else {
                cameraView.setRecordRotation(0);
            }

            // The start result is ignored; the timer below starts whether or not recording began.
            cameraView.startRecording(outputPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean result) {
                }
            });
            // The Counter starts 500 ms later through a Handler, and is reset first so ticks count
            // from zero for this session.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Counter.getInstance().reset();
                    Counter.getInstance().start(new Counter.CallBack() {
                        @Override
                        public void tick(final long l) {

                            // The time string is formatted on the tick's thread; only the view
                            // updates are posted to the UI thread.
                            final String durationStr = TimeFormatter.formatMinSecCentis(l);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // For example, a tick of 596000 shows the warning once; ticks
                                    // from 599000 on pin the bar and stop and complete the
                                    // recording.
                                    if (l > 595000 && !limitWarningShown) {
                                        limitWarningShown = true;
                                        ToastUtils.showShortToast(VideoRecorderBeautyActivity.this, getString(R.string.immediatel_goto_clip));
                                    }

                                    // From 599000 on, the bar is pinned to 600000 and recording is
                                    // forced to stop and complete. The isRecording() check keeps this from
                                    // repeating on every later tick once the stop has begun.
                                    if (l < 599000) {
                                        remainProgressBar.setProgress((int) l);
                                    } else {
                                        remainProgressBar.setProgress(600000);
                                        if (cameraView.isRecording()) {
                                            recordToggleListener.stopRecording();
                                            completeRecording();
                                        }
                                    }

                                    rotateTimeText.setText(durationStr);
                                    timeText.setText(durationStr);
                                }
                            });

                        }
                    });
                }
            }, 500);

            // Cleared so a confirm cannot process the file until this session has been ended
            // through completeRecording.
            hasRecorded = false;
        }
    }

    /**
     * Only a ringing call acts, pausing an active recording. Idle and off-hook states are just
     * logged, and recording is not resumed automatically.
     */
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    LogUtil.e("onCallStateChanged=====空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    LogUtil.e("onCallStateChanged=====响铃");

                    if (cameraView.isRecording()) {
                        if (recordToggleListener != null) {
                            recordToggleListener.stopRecording();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    LogUtil.e("onCallStateChanged=====通话状态");
                    break;
                default:
                    break;
            }
        }
    }
}
