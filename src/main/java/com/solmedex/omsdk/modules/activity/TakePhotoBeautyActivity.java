/*
 * Full-screen camera screen that previews through a GL surface, takes a still photo, saves it as a
 * JPEG and hands its path back to the caller under result code 10111. Taps focus the camera, the
 * zoom slider drives the camera zoom, and the buttons toggle the torch, the beauty filter and the
 * front or back camera. The accelerometer listener keeps mCurDegree current, and the capture
 * callback reads it to turn landscape shots upright before saving them again. When the caller asks
 * for cropping, a temporary copy goes to the image editor, and onActivityResult copies the edited
 * result back over the saved path.
 */
package com.solmedex.omsdk.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.modules.FocusLengthAdjustModel;
import com.solmedex.omsdk.modules.imgprocess.ImgEditActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;
import java.util.Random;

import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class TakePhotoBeautyActivity extends BaseActivity {
    CameraRecordGLSurfaceView cameraView;
    TextView confirmText;
    TextView cancelText;
    ImageView flashIcon;
    ImageView switchIcon;
    ImageView beautyIcon;
    ImageView captureButton;
    LinearLayout cancelLayout;
    LinearLayout confirmLayout;
    LinearLayout flashLayout;
    LinearLayout switchLayout;
    LinearLayout beautyLayout;
    FocusLengthAdjustModel focusAdjuster;
    /**
     * Shared by the cancel and switch listeners, so a tap on either within one second of the other
     * is refused too.
     */
    private long lastClickTime = 0;
    private boolean beautyOn = false;
    private boolean flashOn = false;
    /**
     * Read from the "crop_able" extra; when true, a saved photo goes through the image editor
     * before being returned.
     */
    private boolean cropAble = false;
    /**
     * Path of the temporary copy given to the editor; it is set only when cropping and is deleted
     * once the editor returns, whatever the outcome.
     */
    private String editImagePath = "";
    private boolean readyToSave = true;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Last orientation seen by the sensor listener: 0 or 180 for portrait, 90 or 270 for
     * landscape; the capture callback reads it.
     */
    private float mCurDegree = 0;
    /**
     * Hysteresis flag: landscape is detected only while this is true and portrait only while it is
     * false, so readings near the thresholds don't flip back and forth.
     */
    private boolean portrait = true;
    // 电源管理器
    protected PowerManager powerManager = null;
    // 唤醒锁
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * Taken from the "imgPath" extra and may be null; when empty at capture time, a timestamped
     * name under FilePathManager.sPngPath is generated and kept for the rest of the session.
     */
    private String imagePath;
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // An x-axis reading beyond ±8 (gravity is about 9.8 m/s²) means the device lies on its
            // side; for example, 9.5 while portrait gives 90 degrees and clears portrait.
            if ((event.values[0] > 8.0 || event.values[0] < -8.0) && portrait) {
                float degree = (event.values[0] > 8.0) ? 90f : 270f;
                mCurDegree = degree;
                LogUtil.d("event===横屏====" + event.values[0] + ";;mCurDegree:" + mCurDegree);
                portrait = false;
            } else if ((event.values[1] > 8.0 || event.values[1] < -8.0) && !portrait) {
                float degree = (event.values[1] > 8.0) ? 0 : 180f;
                mCurDegree = degree;
                LogUtil.d("event===竖屏===" + event.values[1] + ";;mCurDegree:" + mCurDegree);
                portrait = true;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onResume() {
        // The listener, the camera preview and the wake lock start here and stop in onPause, so
        // each acquire has a matching release.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        cameraView.onResume();
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the wake lock taken in onResume; releasing it without that earlier acquire
        // would throw.
        wakeLock.release();
        sensorManager.unregisterListener(sensorListener);
        cameraView.onPause();
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_take_photo_beauty_portrait;
    }

    @Override
    public void initView() {
        // The power and sensor services must exist before onResume registers and acquires;
        // bindViews must run before setupCamera, whose callbacks use cameraView and focusAdjuster.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        bindViews();
        bindListeners();
        setupCamera();
        // Extras are read after setup; a missing "imgPath" leaves imagePath null and a missing
        // "crop_able" leaves cropping off.
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("imgPath");
            cropAble = getIntent().getBooleanExtra("crop_able", false);
        }

    }

    private void setupCamera() {
        cameraView.presetCameraForward(true);
        cameraView.setDisplayOrientation(0);
        cameraView.presetRecordingSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);

        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            public void createOver(boolean success) {
                if (success) {
                    // The zoom slider's range can only be set once the GL view has opened the
                    // camera and knows its maximum zoom.
                    focusAdjuster.setMaxValue(cameraView.getMaxZoomValue());
                    Log.i("", "view create OK");
                } else {
                    Log.e("", "view create failed!");
                }
            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Log.i("", String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                    // The tap position is turned into a fraction of the view size; a tap at x=540
                    // on a 1080-pixel-wide view gives 0.5.
                    final float focusX = event.getX() / cameraView.getWidth();
                    final float focusY = event.getY() / cameraView.getHeight();

                    cameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                Log.e("", String.format("Focus OK, pos: %g, %g", focusX, focusY));
                            } else {
                                Log.e("", String.format("Focus failed, pos: %g, %g", focusX, focusY));
                                //设置回连续聚焦
                                cameraView.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    });
                }
                // Every touch, not only ACTION_DOWN, also goes to the zoom adjuster, and returning
                // true consumes the whole gesture.
                focusAdjuster.onTouchEvent(event);
                return true;
            }
        });

        // Asks for a picture size that matches the screen; the same screen size was given to
        // presetRecordingSize above.
        cameraView.setPictureSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011: returning from the image editor
        if (1011 == requestCode && resultCode == RESULT_OK) {
            FileUtils.copyFile(new File(editImagePath), new File(imagePath));
            Intent intent = new Intent();
            intent.putExtra("imgPath", imagePath);
            setResult(10111, intent);
            FileUtils.deleteFile(new File(editImagePath));
            finish();
        } else if (1011 == requestCode) {
            FileUtils.deleteFile(new File(editImagePath));
        }
    }

    private void bindViews() {
        beautyLayout = (LinearLayout) findViewById(R.id.ll_photo_take_beauty);
        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.surfaceview);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        flashIcon = (ImageView) findViewById(R.id.iv_photo_take_flash_light);
        switchIcon = (ImageView) findViewById(R.id.iv_photo_take_switch);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        captureButton = (ImageView) findViewById(R.id.btn);
        flashLayout = (LinearLayout) findViewById(R.id.ll_photo_take_flash_light);
        switchLayout = (LinearLayout) findViewById(R.id.ll_photo_take_switch);
        beautyIcon = (ImageView) findViewById(R.id.iv_photo_take_beauty);
        setupFocusAdjuster();
    }

    private void setupFocusAdjuster() {
        // The slider view lives in fl_focus_length_adjust; each value it reports is passed
        // straight to the camera zoom.
        focusAdjuster = new FocusLengthAdjustModel(this, (ViewGroup) findViewById(R.id.fl_focus_length_adjust));
        focusAdjuster.setListener(new FocusLengthAdjustModel.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                cameraView.setZoomValue(value);
            }
        });
    }

    private void bindListeners() {
        cancelLayout.setOnClickListener(backClickListener);
        // The confirm area gets a listener that does nothing, so taps on it have no effect.
        confirmLayout.setOnClickListener(emptyClickListener);
        captureButton.setOnClickListener(captureClickListener);
        flashLayout.setOnClickListener(flashClickListener);
        switchLayout.setOnClickListener(switchClickListener);
        beautyLayout.setOnClickListener(beautyClickListener);
        // Finishes without setting a result and, unlike the cancel area, without the one-second
        // tap limit.
        findViewById(R.id.lly_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag tracks the torch state; "off" and FLASH_MODE_TORCH are the two camera flash
            // modes used.
            if (flashOn) {
                flashOn = false;
                cameraView.setFlashLightMode("off");
                flashIcon.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light));
            } else {
                flashOn = true;
                cameraView.setFlashLightMode(Camera.Parameters.FLASH_MODE_TORCH);
                flashIcon.setImageDrawable(getResources().getDrawable(R.mipmap.om_photo_take_flash_light_off));
            }
        }
    };

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
                @Override
                public void takePictureOK(Bitmap bmp) {
                    // A null bitmap skips saving and only shows the failure toast.
                    if (bmp != null) {
                        boolean saved = false;
                        try {
                            readyToSave = false;
                            // A fresh path is made only when none was given; for example, a
                            // capture at millisecond 123 becomes sPngPath/123.jpg.
                            if (StringUtils.isEmpty(imagePath)) {
                                File file = new File(FilePathManager.sPngPath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                imagePath = FilePathManager.sPngPath + File.separator + System.currentTimeMillis() + ".jpg";
                            }
                            // The first save writes the raw capture; it is then read back so that
                            // it can be rotated and written again to the same path.
                            PictureUtil.saveBitmap(imagePath, bmp);
                            // landscape shots are rotated and flipped back before saving again
                            Thread.sleep(100);
                            Bitmap loadBitmap = PictureUtil.loadBigPictureFromPath(imagePath, -1, 1280 * 720);
                            Bitmap portraitBitmap = loadBitmap;
                            // A degree of 90 or 270 triggers rotate-then-vertical-flip.
                            // Pictures taken at 0 or 180 are saved again as loaded.
                            if (mCurDegree == 90) {
                                portraitBitmap = PictureUtil.mirrorFlip(PictureUtil.rotateBitmap(loadBitmap, 90), PictureUtil.MirrorFilp.vertical);
                            } else if (mCurDegree == 270) {
                                portraitBitmap = PictureUtil.mirrorFlip(PictureUtil.rotateBitmap(loadBitmap, 270), PictureUtil.MirrorFilp.vertical);
                            }
                            // Overwrites the first save; saved becomes true only when this bitmap
                            // exists, so any exception above leaves it false.
                            PictureUtil.saveBitmap(imagePath, portraitBitmap);
                            saved = portraitBitmap != null;
                        } catch (Exception e) {
                            LogUtil.e("Exception:" + e.getMessage());
                        } finally {
                            // The finally block runs after success and after an exception alike,
                            // and the return here keeps the failure path from reaching the media
                            // store or the result.
                            readyToSave = true;
                            if (!saved) {
                                ToastUtils.showShortToast(TakePhotoBeautyActivity.this, "拍照失败");
                                return;
                            }
                            // The photo is added to the media store before cropping, so even a
                            // photo whose later edit is cancelled stays registered there.
                            MediaStoreUtil.insertImg2MediaStore(TakePhotoBeautyActivity.this, new File(imagePath), null);
                            if (cropAble) {
                                File f = new File(imagePath);
                                // The copy sits in the same folder with a random integer put
                                // before the name; for example, 123.jpg with nextInt -45 becomes
                                // -45123.jpg.
                                editImagePath = f.getParent() + File.separator + new Random().nextInt() + f.getName();
                                FileUtils.copyFile(f, new File(editImagePath));
                                Intent intent = new Intent(TakePhotoBeautyActivity.this, ImgEditActivity.class);
                                intent.putExtra("img_path", editImagePath);
                                // Request code 1011 is matched in onActivityResult, which finishes
                                // this screen only after an accepted edit.
                                startActivityForResult(intent, 1011);
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("imgPath", imagePath);
                            setResult(10111, intent);
                            finish();
                        }
                    } else {
                        ToastUtils.showShortToast(TakePhotoBeautyActivity.this, "拍照失败");
                    }
                }
            });
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    private View.OnClickListener beautyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The flag mirrors whether the beauty filter is applied, and each tap swaps both the
            // filter and the icon.
            if (beautyOn) {
                cameraView.removeFilterBeauty();

                beautyOn = false;
                beautyIcon.setImageResource(R.drawable.om_btn_tp_beauty_off);
            } else {
                cameraView.setFilterBeauty();

                beautyIcon.setImageResource(R.drawable.om_btn_tp_beauty_on);
                beautyOn = true;
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Ignores a second tap within 1000 ms of the last accepted cancel or switch; a switch
            // at 0 ms and a cancel at 800 ms shows the toast and stays open.
            if (now - lastClickTime < 1000) {
                Toast.makeText(TakePhotoBeautyActivity.this, "您点太快了", Toast.LENGTH_SHORT).show();
                return;
            }
            // The time is stored only when a tap is accepted, so refused taps don't extend the
            // window.
            lastClickTime = now;
            finish();
        }
    };
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 1000) {
                Toast.makeText(TakePhotoBeautyActivity.this, "您点太快了", Toast.LENGTH_SHORT).show();
                return;
            }
            lastClickTime = now;
            cameraView.switchCamera();
            // The flash control is shown only for the back camera; it is made invisible rather
            // than gone, so the layout keeps its space.
            if (cameraView.isCameraBackForward()) {
                findViewById(R.id.ll_photo_take_flash_light).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_photo_take_flash_light).setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The GL view releases its camera after the activity's own teardown, with no callback for
        // when that finishes.
        cameraView.release((CameraGLSurfaceView.ReleaseOKCallback) null);
    }

    @Override
    public boolean isFullScreen() {
        // The camera screen asks BaseActivity for full-screen display.
        return true;
    }
}
