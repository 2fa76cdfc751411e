/*
 * Lets the user crop an image file with a CropImageView and write the result to disk. onCreate
 * binds the buttons, then loadImage reads the "img_path" extra, closes the screen if the file is
 * missing, decodes it on a worker thread and presets the 16:9 ratio. The four ratio buttons share
 * one listener that resets every ratio icon before highlighting the tapped one. Done crops on a
 * worker thread, saves to "img_path_saved" or, when that is empty, over the source, then returns
 * RESULT_OK.
 */
package com.solmedex.omsdk.modules.imgprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.isseiaoki.simplecropview.CropImageView;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;

public class CropActivity extends Activity {

    CropImageView cropView;

    private Bitmap bitmap;
    /**
     * This default is replaced by the "img_path" extra in loadImage before any click can read it.
     */
    private String imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "abc.jpg";
    private String savedPath = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every ratio icon returns to its normal background on any click, including done and
            // back, so only the one highlighted below ends up pressed.
            findViewById(R.id.iv_1_1).setBackgroundResource(R.mipmap.om_btn_img_crop_1_nor);
            findViewById(R.id.iv_16_9).setBackgroundResource(R.mipmap.om_btn_img_crop_169_nor);
            findViewById(R.id.iv_4_3).setBackgroundResource(R.mipmap.om_btn_img_crop_43_nor);
            findViewById(R.id.iv_free).setBackgroundResource(R.mipmap.om_btn_img_crop_free_nor);
            int i = v.getId();
            if (i == R.id.tv_done) {
                saveAndFinish();

            } else if (i == R.id.iv_back) {
                finish();

            } else if (i == R.id.iv_1_1) {
                findViewById(R.id.iv_1_1).setBackgroundResource(R.mipmap.om_btn_img_crop_1_p);
                cropView.setCropMode(CropImageView.CropMode.SQUARE);

            } else if (i == R.id.iv_16_9) {
                findViewById(R.id.iv_16_9).setBackgroundResource(R.mipmap.om_btn_img_crop_169_p);
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);

            } else if (i == R.id.iv_4_3) {
                findViewById(R.id.iv_4_3).setBackgroundResource(R.mipmap.om_btn_img_crop_43_p);
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);

            } else if (i == R.id.iv_free) {
                findViewById(R.id.iv_free).setBackgroundResource(R.mipmap.om_btn_img_crop_free_p);
                cropView.setCropMode(CropImageView.CropMode.FREE);

            }
        }
    };

    private void bindClickListeners() {
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        findViewById(R.id.iv_1_1).setOnClickListener(clickListener);
        findViewById(R.id.iv_16_9).setOnClickListener(clickListener);
        findViewById(R.id.iv_4_3).setOnClickListener(clickListener);
        findViewById(R.id.iv_free).setOnClickListener(clickListener);
    }

    private void saveAndFinish() {
        // An empty or absent save target means the crop overwrites the source image itself.
        if (StringUtils.isEmpty(savedPath)) {
            savedPath = imagePath;
        }
        // Cropping and encoding run off the UI thread; setResult and finish are posted back to the
        // UI thread only after saveBitmap returns, so the caller is told only once the write has
        // run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PictureUtil.saveBitmap(savedPath, cropView.getCroppedBitmap());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.om_activity_crop);

        cropView = (CropImageView) findViewById(R.id.civ_crop);

        bindClickListeners();
        loadImage();
    }

    private void loadImage() {

        imagePath = getIntent().getStringExtra("img_path");
        if (getIntent() == null || StringUtils.isEmpty(imagePath)
                || !new File(imagePath).exists()) {
            ToastUtils.showShortToast(this, "请正确配置照片路径");
            finish();
            return;
        }

        // Optional; when it is absent saveAndFinish falls back to imagePath.
        savedPath = getIntent().getStringExtra("img_path_saved");

        // Decoding runs on a worker thread and the bitmap is handed to the crop view back on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = PictureUtil.loadBigPictureFromPath(imagePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        // These run right away, before decoding finishes, so 16:9 is the starting mode and its
        // button starts highlighted.
        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        findViewById(R.id.iv_16_9).setBackgroundResource(R.mipmap.om_btn_img_crop_169_p);
    }
}
