/*
 * Runs a full-screen, landscape-locked video capture screen around a CameraManager that draws into
 * the SurfaceView. The window orientation is fixed, so an accelerometer listener (registered in
 * onResume, removed in onPause) tracks how the device is held, switches between three control
 * layouts and rotates the icons. The same portrait and reverseLandscape flags choose the
 * orientation hint when recording starts. The record button starts and stops recording and drives
 * a Counter that updates durationMillis and the time labels. Confirm accepts only a finished
 * recording of at least three seconds, and it returns that recording to the caller with result
 * code 1011.
 */
package com.solmedex.omsdk.modules.videomovie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.CameraManager;
import com.solmedex.omsdk.utils.Counter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.RotateTextView;

import java.io.File;

public class VideoRecorderActivity extends Activity {

    ImageView recordButton;
    ImageView switchCameraHorizontal;
    ImageView flashLightHorizontal;
    ImageView switchCameraVertical;
    ImageView flashLightVertical;

    SurfaceView surfaceView;
    TextView timeText;
    RotateTextView rotateTimeText;
    TextView cancelText;
    TextView confirmText;

    RelativeLayout verticalLayout;
    RelativeLayout horizontalLayout;
    RelativeLayout horizontalBottomLayout;

    ImageView switchCameraBottom;
    ImageView flashLightBottom;
    TextView timeBottomText;

    private CameraManager cameraManager;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Last elapsed time reported by the Counter. The confirm handler reads it to enforce the
     * minimum length.
     */
    private long durationMillis = 0L;

    /**
     * Set only by sensorListener. portrait starts false, so the landscape branch there cannot run
     * until a portrait reading has been seen. reverseLandscape becomes true after an x reading
     * below -8 and false after one above 8.
     */
    private boolean portrait = false;
    private boolean reverseLandscape = false;
    /**
     * Time of the last accepted record-button click. Starting at 0 lets the first click through
     * the 2000 ms check.
     */
    private long lastClickTime = 0;

    private void initViews() {
        recordButton = (ImageView) findViewById(R.id.btn);
        switchCameraHorizontal = (ImageView) findViewById(R.id.btn_switch_camera);
        flashLightHorizontal = (ImageView) findViewById(R.id.btn_flash_light);

        switchCameraVertical = (ImageView) findViewById(R.id.btn_switch_camera_1);
        flashLightVertical = (ImageView) findViewById(R.id.btn_flash_light_1);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        timeText = (TextView) findViewById(R.id.tv_time);
        rotateTimeText = (RotateTextView) findViewById(R.id.tv_time_1);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        verticalLayout = (RelativeLayout) findViewById(R.id.rl_vertical);
        horizontalLayout = (RelativeLayout) findViewById(R.id.rl_horizontal);
        horizontalBottomLayout = (RelativeLayout) findViewById(R.id.rl_horizontal_bottom);

        switchCameraBottom = (ImageView) findViewById(R.id.btn_switch_camera_bottom);
        flashLightBottom = (ImageView) findViewById(R.id.btn_flash_light_bottom);
        timeBottomText = (TextView) findViewById(R.id.tv_time_bottom);
    }

    /**
     * Each of the three control layouts has its own switch-camera and flash buttons, and cancel
     * and confirm each have both a text target and a container target. All of them share
     * onButtonClickListener.
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_switch_camera).setOnClickListener(onButtonClickListener);
        findViewById(R.id.btn_switch_camera_1).setOnClickListener(onButtonClickListener);
        findViewById(R.id.btn_flash_light).setOnClickListener(onButtonClickListener);
        findViewById(R.id.btn_flash_light_1).setOnClickListener(onButtonClickListener);
        findViewById(R.id.btn_flash_light_bottom).setOnClickListener(onButtonClickListener);
        findViewById(R.id.btn_switch_camera_bottom).setOnClickListener(onButtonClickListener);

        findViewById(R.id.tv_cancel).setOnClickListener(onButtonClickListener);
        findViewById(R.id.rl_cancel).setOnClickListener(onButtonClickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(onButtonClickListener);
        findViewById(R.id.rl_confirm).setOnClickListener(onButtonClickListener);
    }

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Switching camera is refused with a toast while recording, but the flash can be
            // toggled at any time.
            if (id == R.id.btn_switch_camera || id == R.id.btn_switch_camera_1 || id == R.id.btn_switch_camera_bottom) {
                if (cameraManager.isRecording()) {
                    Toast.makeText(VideoRecorderActivity.this, "正在拍摄中", Toast.LENGTH_SHORT).show();
                } else {
                    cameraManager.switchCamera();
                }
            } else if (id == R.id.btn_flash_light || id == R.id.btn_flash_light_1 || id == R.id.btn_flash_light_bottom) {
                if (cameraManager.isLightOn()) {
                    cameraManager.turnLightOff();
                } else {
                    cameraManager.turnLightOn();
                }
            } else if (id == R.id.tv_cancel || id == R.id.rl_cancel) {
                VideoRecorderActivity.this.finish();
            } else if ( id == R.id.rl_confirm || id == R.id.tv_confirm ) {
                // Confirm checks three things in order: recording has stopped, a result exists,
                // and the length is long enough. durationMillis / 1000 is integer division, so
                // 2999 ms gives 2 and is rejected, while 3000 ms gives 3 and is accepted.
                if (cameraManager.isRecording()) {
                    Toast.makeText(VideoRecorderActivity.this, "请先结束录制", Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoModel videoModel = cameraManager.getVideoResult();
                if (videoModel == null) {
                    Toast.makeText(VideoRecorderActivity.this, "请先录段视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The rotation is read from the recorded file at pathInProject and stored on the
                // model before the model is returned.
                videoModel.setmVideoRotation(VideoUtils.getVideoRotation(videoModel.getPathInProject()));
                if (videoModel == null) {
                    Toast.makeText(VideoRecorderActivity.this, "请先录段视频", Toast.LENGTH_SHORT).show();
                } else if (durationMillis / 1000 < 3) {
                    Toast.makeText(VideoRecorderActivity.this, "请先录段超过3秒的视频", Toast.LENGTH_SHORT).show();
                } else {
                    // add video into system gallery
                    MediaStoreUtil.insertVideo2MediaStore(VideoRecorderActivity.this,
                            new File(videoModel.getOriginalPath()), null);

                    // The caller receives the VideoModel under the extra key data with result code
                    // 1011. Passing it through putExtra requires VideoModel to be Serializable or
                    // Parcelable.
                    Intent intent = new Intent();
                    intent.putExtra("data", videoModel);
                    VideoRecorderActivity.this.setResult(1011, intent);
                    VideoRecorderActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏信息栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 横屏展示效果
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //设置透明度
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 设置视图
        setContentView(R.layout.om_activity_video_recorder);

        // Views are looked up first because bindClickListeners and initCamera use them. The sensor
        // is only fetched here; it is registered later in onResume.
        initViews();
        bindClickListeners();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        initCamera();
    }

    /**
     * A value beyond ±8 on the x or y axis counts as the device being held on its side or upright.
     * Readings between -8 and 8 on both axes, as with a tilted or flat phone, change nothing. The
     * portrait flag makes each branch run once per change of hold: the landscape branch only after
     * portrait, and the portrait branch only after landscape.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // reverseLandscape is updated on every strong x reading, even when no layout switch
            // follows. A direct flip from one landscape side to the other, with no strong y
            // reading in between, changes the later orientation hint but not the layouts.
            if (event.values[0] > 8) {
                reverseLandscape = false;
            } else if (event.values[0] < -8) {
                reverseLandscape = true;
            }
            if ((event.values[0] > 8 || event.values[0] < -8) && portrait) {
                float toDegree;

                // Positive x selects the normal landscape layout with icons at 0 degrees. Negative
                // x shows the bottom layout and turns its controls 180 degrees.
                if (event.values[0] > 8) {
                    toDegree = 0f;

                    verticalLayout.setVisibility(View.GONE);
                    horizontalLayout.setVisibility(View.VISIBLE);
                    horizontalBottomLayout.setVisibility(View.GONE);
                } else {
                    toDegree = 180f;

                    verticalLayout.setVisibility(View.GONE);
                    horizontalLayout.setVisibility(View.GONE);
                    horizontalBottomLayout.setVisibility(View.VISIBLE);

                    rotateView(timeBottomText, 180f);
                    rotateView(flashLightBottom, 180f);
                    rotateView(switchCameraBottom, 180f);
                    rotateView(switchCameraBottom, 180f);
                }

                LogUtil.d("event===横屏====" + event.values[0]);

                rotateView(flashLightVertical, toDegree);
                rotateView(switchCameraVertical, toDegree);
                rotateView(cancelText, toDegree);
                rotateView(confirmText,toDegree);

                portrait = false;
            } else if ((event.values[1] > 8 || event.values[1] < -8) && !portrait) {

                float toDegree;

                if (event.values[1] > 8) {
                    toDegree = 270f;
                    rotateTimeText.setDegrees(270);
                    rotateTimeText.postInvalidate();
                } else {
                    toDegree = 90f;
                    rotateTimeText.setDegrees(90);
                    rotateTimeText.postInvalidate();
                }
                LogUtil.d("event===竖屏===" + event.values[1]);

                portrait = true;

                rotateView(flashLightVertical, toDegree);
                rotateView(switchCameraVertical, toDegree);
                rotateView(cancelText, toDegree);
                rotateView(confirmText,toDegree);

                verticalLayout.setVisibility(View.VISIBLE);
                horizontalLayout.setVisibility(View.GONE);
                horizontalBottomLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * A non-empty mp4Path extra is handed to CameraManager; otherwise the one-argument constructor
     * is used.
     */
    private void initCamera() {
        if (getIntent() != null) {
            String videoPath = getIntent().getStringExtra("mp4Path");
            LogUtil.d("=======" + videoPath);
            if (!StringUtils.isEmpty(videoPath)) {
                cameraManager = new CameraManager(surfaceView, videoPath);
            } else {
                cameraManager = new CameraManager(surfaceView);
            }
        } else {
            cameraManager = new CameraManager(surfaceView);
        }
        cameraManager.setActivity(this);

        // 手动调用、录制
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click less than 2000 ms after the last accepted click is dropped with a toast
                // and does not move lastClickTime. Fast repeated tapping therefore stays blocked
                // until 2 s after the last accepted click.
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - lastClickTime) < 2000L) {
                    ToastUtils.showShortToast(VideoRecorderActivity.this, "您操作太快了");
                    return;
                } else {
                    lastClickTime = currentClickTime;
                }

                if (cameraManager.isRecording()) {
                    // 手动停止录制
                    Counter.getInstance().stop();
                    recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
                    cameraManager.stopRecording();
                } else {
                    // The orientation hint is chosen from the sensor flags before startRecording.
                    // In portrait it is 270 for the front camera and 90 for the back camera; in
                    // landscape it is 0, or 180 when reverseLandscape is set.
                    recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_stop));
                    // 开始录制视频
                    // 根据手机方向调整输出视频的方向
                    if (portrait) {
                        if (cameraManager.isUseFrontCamera()) {
                            cameraManager.setOrientationHint(270);
                        } else {
                            cameraManager.setOrientationHint(90);
                        }
                    } else {
                        cameraManager.setOrientationHint(reverseLandscape ? 180 : 0);
                    }
                    cameraManager.startRecording();

                    // The counter is reset and started only 500 ms later, on a Handler created
                    // during this click. It starts only if the camera still exists and is
                    // recording, so a stop or onDestroy within that window leaves it unstarted.
                    // durationMillis and the labels therefore count from this point, not from
                    // startRecording.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraManager == null || !cameraManager.isRecording()) {
                                return;
                            }
                            Counter.getInstance().reset();
                            Counter.getInstance().start(new Counter.CallBack() {
                                @Override
                                public void tick(final long millis) {
                                    // durationMillis is written in tick. The three labels are
                                    // updated through runOnUiThread, so every orientation layout
                                    // shows the same time.
                                    durationMillis = millis;
                                    final String time = TimeFormatter.formatMinSecCentis(millis);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rotateTimeText.setText(time);
                                            timeText.setText(time);
                                            timeBottomText.setText(time);
                                        }
                                    });
                                }
                            });
                        }
                    }, 500);
                }
            }
        });

        // When the size limit is reached, recording stops and the counter and button icon are
        // reset, the same as a manual stop.
        cameraManager.setmCameraCallBack(new CameraManager.CameraCallBack() {
            @Override
            public void onReachMaxSize() {
                if (cameraManager.isRecording()) {
                    cameraManager.stopRecording();
                }
                Counter.getInstance().stop();
                recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
                Toast.makeText(VideoRecorderActivity.this, "已经达到可录制的最大限制", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling cameraManager also makes the delayed counter start in the record
        // handler return early.
        super.onDestroy();
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Orientation is tracked only while the activity is in the foreground, since the listener
        // is registered again in onResume. An active recording is stopped here in the same way as
        // a manual stop.
        sensorManager.unregisterListener(sensorListener);

        if (cameraManager.isRecording()) {
            // 暂停时停止录制
            Counter.getInstance().stop();
            recordButton.setBackground(getResources().getDrawable(R.mipmap.om_video_start));
            cameraManager.stopRecording();
        }
    }


    @Override
    protected void onResume() {
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }

    /**
     * Rotates a view around its centre over 300 ms, from the angle kept in its tag to degree, with
     * fillAfter holding the end angle. It then stores degree as the new tag. The tag must be null
     * (read as 0) or a String holding a float. The animation runs straight from the stored value,
     * so going from 270 to 0 turns back through 270 degrees instead of forward through 90.
     */
    private void rotateView(View view, float degree) {
        String degreeStr = (String) view.getTag();
        float from = 0f;
        if (degreeStr != null) {
            from = Float.valueOf(degreeStr);
        }

        view.setVisibility(View.GONE);

        LogUtil.d("=====test====from:" + from + ";to:" + degree);
        RotateAnimation rotateAnimation = new RotateAnimation(from, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(300);
        view.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
        view.setVisibility(View.VISIBLE);
        view.setTag(String.valueOf(degree));
    }

}
