/*
 * Edits one image in steps on a private working copy. loadImage reads "img_path", writes a PNG
 * copy with a random name next to it and shows that copy. Rotate turns the in-memory bitmap; crop
 * and filter first save the bitmap to the copy, pass the copy's path to CropActivity or
 * ImgFilterActivity, and on RESULT_OK reload it from that file. Done writes the bitmap to
 * "img_path_saved", or over the source when that is empty, and onDestroy deletes the copy. Until
 * the first bitmap arrives, every button except back is ignored.
 */
package com.solmedex.omsdk.modules.imgprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.imgprocess.crop.ImageViewTouch;
import com.solmedex.omsdk.utils.PictureUtil;

import java.io.File;
import java.util.Random;

public class ImgEditActivity extends Activity {

    ImageViewTouch imageView;
    TextView rotateButton;
    TextView filterButton;

    private Bitmap bitmap;
    /**
     * Angle handed to rotateBitmap on each rotate tap, so repeated taps turn the image in
     * 90-degree steps.
     */
    private int rotateAngle = 90;
    private String imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "abc.jpg";
    private String tempPath = "";
    private String savedPath = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // bitmap stays null until the background load posts it; back is let through so the
            // user can leave while loading.
            if (bitmap == null && i != R.id.iv_back) {
                return;
            }
            if (i == R.id.btn_rotate) {
                bitmap = PictureUtil.rotateBitmap(bitmap, rotateAngle);
                imageView.setImageBitmap(bitmap);
                // Each time a new bitmap is shown the view is animated back to scale 1 over 500,
                // so leftover zoom from the last image does not carry over.
                imageView.animateScale(1f, 500f);
            } else if (i == R.id.btn_crop) {
                // The child screens work on the file, not on this bitmap, so the current state,
                // rotations included, is written to the copy before they start.
                PictureUtil.saveBitmap(tempPath, bitmap);
                Intent cropIntent = new Intent(ImgEditActivity.this, CropActivity.class);
                cropIntent.putExtra("img_path", tempPath);
                startActivityForResult(cropIntent, REQ_CODE_CROP);

            } else if (i == R.id.tv_done) {
                saveAndFinish();

            } else if (i == R.id.iv_back) {
                finish();

            } else if (i == R.id.btn_filter) {
                // Same hand-off as crop: the filter screen reads this path and, on done,
                // overwrites the same file.
                PictureUtil.saveBitmap(tempPath, bitmap);
                Intent filterIntent = new Intent(ImgEditActivity.this, ImgFilterActivity.class);
                filterIntent.putExtra("img_path", tempPath);
                startActivityForResult(filterIntent, REQ_CODE_FILTER);

            }
        }
    };

    private void bindViews() {
        imageView = (ImageViewTouch) findViewById(R.id.iv);
        rotateButton = (TextView) findViewById(R.id.btn_rotate);
        filterButton = (TextView) findViewById(R.id.btn_filter);
    }

    private void setListeners() {
        findViewById(R.id.btn_rotate).setOnClickListener(clickListener);
        findViewById(R.id.btn_crop).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_filter).setOnClickListener(clickListener);
    }

    private void saveAndFinish() {
        if (StringUtils.isEmpty(savedPath)) {
            savedPath = imagePath;
        }
        // Unlike the crop screen, this write runs on the UI thread, before setResult and finish.
        PictureUtil.saveBitmap(savedPath, bitmap);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The codes only tell onActivityResult which child returned, and both are handled the same
     * way.
     */
    private final int REQ_CODE_CROP = 1011;
    private final int REQ_CODE_FILTER = 1024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == REQ_CODE_CROP || requestCode == REQ_CODE_FILTER)) {
            // Both child screens write their result to tempPath, so reloading that file picks up
            // the crop or filter; a cancelled child leaves the current bitmap untouched.
            bitmap = PictureUtil.loadBigPictureFromPath(tempPath);
            imageView.setImageBitmap(bitmap);
            imageView.animateScale(1f, 500f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.om_activity_img_edit);

        bindViews();
        setListeners();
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

        File tempFile = new File(imagePath);
        // The copy sits in the source's folder with a random int prefixed to its name: for
        // /sdcard/abc.jpg and a draw of 42 it is /sdcard/42abc.jpg, and a negative draw such as -7
        // gives /sdcard/-7abc.jpg.
        tempPath = tempFile.getParent() + File.separator + (new Random().nextInt()) + tempFile.getName();

        // work on a PNG copy so the original file stays untouched until done
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap source = PictureUtil.loadBigPictureFromPath(imagePath);
                PictureUtil.saveBitmapToPNG(tempPath, source);
                // The displayed bitmap is decoded back from the saved copy, so what is on screen
                // matches the file the child screens will read.
                final Bitmap copy = PictureUtil.loadBigPictureFromPath(tempPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the UI thread, where the click handlers also run, so they
                        // see either null or the finished copy.
                        bitmap = copy;
                        imageView.setImageBitmap(bitmap);
                        imageView.animateScale(1f, 500f);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Deletes the working copy whether the edit was saved or abandoned; a saved result lives
        // at savedPath instead.
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        super.onDestroy();
    }
}
