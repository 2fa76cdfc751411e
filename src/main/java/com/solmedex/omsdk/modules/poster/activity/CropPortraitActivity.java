/*
 * Lets the user crop the image named by the "img_path" extra, writes the crop as a new PNG in the
 * same folder, and returns that path to the caller. Setup reads the extras, loads the full image
 * on a worker thread, and picks the starting crop mode and highlighted button from the
 * "crop_ratio" extra. One click listener serves every button: back and cancel close the screen,
 * done and save crop on a worker thread while a loading dialog shows, and the ratio buttons switch
 * the crop mode. The "crop_ratio" value read at setup also fixes the output size, so tapping
 * another ratio changes the crop shape but not the saved size.
 */
package com.solmedex.omsdk.modules.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;

public class CropPortraitActivity extends Activity {


    CropImageView cropImageView;
    ImageView backButton;
    TextView doneButton;
    TextView freeRatioButton;
    TextView squareRatioButton;
    TextView ratio34Button;
    TextView ratio169Button;
    TextView ratio916Button;
    TextView saveButton;

    private String imagePath;
    private String savePath;
    private Bitmap sourceBitmap;
    /**
     * Overwritten in initViews by the "crop_ratio" extra. After that it drives both the starting
     * mode and the saved size.
     */
    private String cropRatio = "1_1";   // 1_1、16_9 或 9_16
    private int pendingState = 0;





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_portrait);

        initViews();

    }

    private void initViews(){
        cropImageView = (CropImageView) findViewById(R.id.civ_crop);
        backButton = (ImageView) findViewById(R.id.iv_back);
        doneButton = (TextView) findViewById(R.id.tv_done);
        freeRatioButton = (TextView) findViewById(R.id.tv_free);
        squareRatioButton = (TextView) findViewById(R.id.tv_11);
        ratio34Button = (TextView) findViewById(R.id.tv_34);
        ratio169Button = (TextView) findViewById(R.id.tv_169);
        ratio916Button = (TextView) findViewById(R.id.tv_916);
        // tv_saveview_save is looked up here for its icon and wired again below. It and tv_done
        // run the same save branch of the listener.
        saveButton = (TextView)findViewById(R.id.tv_saveview_save) ;

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        freeRatioButton.setOnClickListener(clickListener);
        squareRatioButton.setOnClickListener(clickListener);
        ratio34Button.setOnClickListener(clickListener);
        ratio169Button.setOnClickListener(clickListener);
        ratio916Button.setOnClickListener(clickListener);
        findViewById(R.id.tv_saveview_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_saveview_save).setOnClickListener(clickListener);

        imagePath = getIntent().getStringExtra("img_path");

        // A non-zero "style" extra replaces the save button's top icon with the red done icon. A
        // value of 0, or a missing extra, keeps the layout's icon.
        int style = getIntent().getIntExtra("style",0);
        if(style!=0){
            Drawable drawable = getResources().getDrawable(R.drawable.om_btn_vs_done_red);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // If the path is missing or the file does not exist, the screen shows a toast and closes
        // before any loading or ratio setup. savePath stays null in that case.
        if(getIntent() == null || StringUtils.isEmpty(imagePath) || !new File(imagePath).exists()){
            ToastUtils.showShortToast(CropPortraitActivity.this,"请正确配置照片路径");
            finish();
            return;
        }
        File file = new File(imagePath);

        // The output is a file in the source's folder, named by a newly generated id with a .png
        // extension, so the source image is not overwritten.
        savePath = file.getParent()+ File.separator + FileNameUtil.generateId()+".png";


        // 读取用户的照片
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 加载高清图
                sourceBitmap = PictureUtil.loadBigPictureFromPath(imagePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setImageBitmap(sourceBitmap);
                    }
                });

            }
        }).start();
        //读取要设置的裁剪比例
        cropRatio = getIntent().getStringExtra("crop_ratio");
        // A missing ratio closes the screen even though the image load above has already been
        // started.
        if(TextUtils.isEmpty(cropRatio)){
            ToastUtils.showShortToast(CropPortraitActivity.this,"请正确配置裁剪比例");
            finish();
            return;
        }
        // Only 1_1, 16_9 and 9_16 set a mode here. Any other value, including 3_4, just highlights
        // the free button and leaves the view's current mode as it is.
        if("1_1".equalsIgnoreCase(cropRatio)){
            //设置裁剪模式
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            squareRatioButton.setSelected(true);
        }
        else if("16_9".equalsIgnoreCase(cropRatio)) {
            //设置裁剪模式
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
            ratio169Button.setSelected(true);
        }
        else if("9_16".equalsIgnoreCase(cropRatio)){
            //设置裁剪模式
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
            ratio916Button.setSelected(true);
        }
        else {
            freeRatioButton.setSelected(true); // 第一个按钮高亮
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These close without calling setResult, so the caller gets the activity's default
            // cancelled result.
            if(v.getId() == R.id.iv_back || v.getId() == R.id.tv_saveview_cancel){
                finish();
            }
            else if(v.getId() == R.id.tv_done || v.getId() == R.id.tv_saveview_save){ // 保存按钮
                // savePath is normally set during setup once the path checks pass. If it were
                // empty, the crop would be written over the source image path itself.
                if(StringUtils.isEmpty(savePath))
                    savePath = imagePath;
                // The dialog is shown on the UI thread before the worker starts. Each way out of
                // the worker dismisses it on the UI thread.
                LoadingDialogManager.getInstance().show(CropPortraitActivity.this, "照片保存中");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 裁剪
                        int width = 1280;
                        int height = 1280;
                        // The output size follows the "crop_ratio" extra, not the ratio button
                        // last tapped. 16_9 gives 1280x720, 9_16 gives 720x1280, and anything else
                        // stays at 1280x1280. A crop of another shape is scaled to cover that size
                        // and its centre is cut out, so it is not stretched.
                        if("16_9".equalsIgnoreCase(cropRatio)){
                            width = 1280;
                            height = 720;

                        }
                        else if("9_16".equalsIgnoreCase(cropRatio)){
                            width = 720;
                            height = 1280;
                        }
                        // The crop uses the current frame and mode. A null result only closes the
                        // dialog, so the screen stays open with no result set.
                        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
                        if(croppedBitmap == null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogManager.getInstance().dismiss();
                                }
                            });
                            return;
                        }
                        // Taking the larger factor makes both scaled sides at least the target, so
                        // the offsets in the cut below are never negative. Example: a 1000x800
                        // crop with a 1280x720 target gives max(1.28, 0.9) = 1.28, which scales it
                        // to 1280x1024. The cut then takes a 1280x720 window from x 0, y 152.
                        float scale = Math.max((float) width / croppedBitmap.getWidth(), (float) height / croppedBitmap.getHeight());
                        croppedBitmap = PictureUtil.scaleBitmap(croppedBitmap,Math.round(croppedBitmap.getWidth() * scale),Math.round(croppedBitmap.getHeight() * scale));
                        croppedBitmap = Bitmap.createBitmap(croppedBitmap,(croppedBitmap.getWidth() - width) / 2,(croppedBitmap.getHeight() - height) / 2,width,height);

                        // The result code follows this save: RESULT_OK on success, RESULT_CANCELED
                        // otherwise. savePath is put in the intent either way, and the screen
                        // closes in both cases.
                        final boolean saved = PictureUtil.saveBitmapToPNG(savePath,croppedBitmap);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogManager.getInstance().dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("savePath",savePath);
                                setResult(saved ? RESULT_OK : RESULT_CANCELED,intent);
                                finish();

                            }
                        });

                    }
                }).start();

            }
            else{ // 切换裁剪模式
                // Only the five ratio buttons reach this branch. All of them are cleared first so
                // that only the tapped one ends up highlighted.
                freeRatioButton.setSelected(false);
                squareRatioButton.setSelected(false);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(false);
                ratio916Button.setSelected(false);

                if (v.getId() == R.id.tv_free) {
                    freeRatioButton.setSelected(true);
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } else if (v.getId() == R.id.tv_11) {
                    squareRatioButton.setSelected(true);
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } else if (v.getId() == R.id.tv_34) {
                    ratio34Button.setSelected(true);
                    // 3:4 can only be chosen here. Because the output size comes from the extra, a
                    // 3:4 crop is still saved at the size that extra gives.
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } else if (v.getId() == R.id.tv_169) {
                    ratio169Button.setSelected(true);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } else if (v.getId() == R.id.tv_916) {
                    ratio916Button.setSelected(true);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                }
            }
        }
    };
}
