/*
 * Lets the user key out a backdrop colour from one picture, crop it and save the result. The
 * picture comes from the "handlingBitmapUrl" intent extra or a default path, and an
 * ImageGLSurfaceView renders it with a chosen key colour and two replace parameters taken from
 * seek bars. A MyCropImageView laid over it holds a crop frame whose aspect ratio is picked from
 * five text buttons. On done, the rendered bitmap is fetched, cut to the crop rectangle and
 * written as PNG. Its path is returned through setResult and added to the poster history. The
 * handlers share greenType, saveOk and startTime, and initView must run before any of them.
 */
package com.solmedex.omsdk.modules.matting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.MyCropImageView;
import com.jallefen.utils.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * Screen state lives in fields set up by initView, and the click and seek-bar listeners below read
 * and change it.
 */
public class ImageMattingActivity extends BaseActivity {

    /**
     * Decoded input picture, owned here and recycled in onDestroy.
     */
    Bitmap sourceBitmap;
    /**
     * Blank ARGB_8888 bitmap the size of sourceBitmap, shown only as the crop view's image; also
     * recycled in onDestroy.
     */
    Bitmap resultBitmap;

    /**
     * Start time for the two timing logs in the done callback; reset between the capture and the
     * save steps.
     */
    long startTime;
    // 保存处理过的图片的路径
    String savePath;

    /**
     * 绿幕选择：Green
     */
    View greenViewImage;

    /**
     * 绿幕选择：None
     */
    View noneViewImage;

    /**
     * 绿幕选择：Red
     */
    View redViewImage;
    /**
     * 绿幕选择：Blue
     */
    View blueViewImage;
    /**
     * 绿幕选择：Blue
     */
    View blueSelectView;
    /**
     * 绿幕选择：Blue
     */
    View blueTypeView;
    /**
     * 绿幕选择：Green
     */
    View greenSelectView;
    /**
     * 绿幕选择：Green
     */
    View greenTypeView;
    /**
     * 绿幕选择：Red
     */
    View redSelectView;
    /**
     * 绿幕选择：Red
     */
    View redTypeView;

    /**
     * 绿幕选择：None
     */
    View noneSelectView;
    /**
     * 绿幕选择：None
     */
    View noneTypeView;

    /**
     * 平滑度调节器
     */
    SeekBar smoothingSeekBar;
    /**
     * 阈值灵敏度调节器
     */
    SeekBar thresholdSeekBar;
    /**
     * 平滑度调节器数值
     */
    TextView smoothingValueText;
    /**
     * 阈值灵敏度调节器数值
     */
    TextView thresholdValueText;
    /**
     * 界面上预览的图片
     */
    ImageGLSurfaceView matteView;
    /**
     * 裁剪区域
     */
    MyCropImageView cropView;
    /**
     * 裁剪比例：自由
     */
    TextView freeRatioText;
    /**
     * 裁剪比例：1:1
     */
    TextView ratio11Text;
    /**
     * 裁剪比例：3:4
     */
    TextView ratio34Text;
    /**
     * 裁剪比例：16:9
     */
    TextView ratio169Text;
    /**
     * 裁剪比例：9:16
     */
    TextView ratio916Text;

    /**
     * Default input path, replaced in initView when the intent carries a non-empty
     * "handlingBitmapUrl".
     */
    String greenImagePath = Environment.getExternalStorageDirectory() + "/res/green1.png";
    String blueImagePath = Environment.getExternalStorageDirectory() + "/res/Blue.jpg";
    String redImagePath = Environment.getExternalStorageDirectory() + "/res/Red.jpg";

    Handler handler = new Handler();

    /**
     * Key colour currently applied: -1 none, 1 red, 2 green, 3 blue. The value 0 is never stored
     * because chooseGreenType maps it to -1.
     */
    private int greenType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_matting;
    }

    @Override
    public void initView() {

        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);

        noneViewImage = findViewById(R.id.iv_none);
        greenViewImage = findViewById(R.id.iv_green);
        redViewImage = findViewById(R.id.iv_red);
        blueViewImage = findViewById(R.id.iv_blue);

        smoothingValueText = (TextView) findViewById(R.id.tv_smoothing);
        thresholdValueText = (TextView) findViewById(R.id.tv_thresholdSensitivity);

        smoothingSeekBar = (SeekBar) findViewById(R.id.sb_smoothing);
        smoothingSeekBar.setOnSeekBarChangeListener(smoothingListener);

        thresholdSeekBar = (SeekBar) findViewById(R.id.sb_thresholdSensitivity);
        thresholdSeekBar.setOnSeekBarChangeListener(thresholdListener);

        blueTypeView = findViewById(R.id.tv_blue);
        blueSelectView = findViewById(R.id.tv_blue_select);

        greenTypeView = findViewById(R.id.tv_green);
        greenSelectView = findViewById(R.id.tv_green_select);

        redTypeView = findViewById(R.id.tv_red);
        redSelectView = findViewById(R.id.tv_red_select);

        noneTypeView = findViewById(R.id.iv_none_green_type);
        noneSelectView = findViewById(R.id.iv_none_green_type_select);

        findViewById(R.id.tv_reset).setOnClickListener(clickListener);
        noneTypeView.setOnClickListener(clickListener);
        greenTypeView.setOnClickListener(clickListener);
        blueTypeView.setOnClickListener(clickListener);
        redTypeView.setOnClickListener(clickListener);

        matteView = (ImageGLSurfaceView) findViewById(R.id.image_sv);
        matteView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // savePath is set only here, as the input path plus ".mating.png", so saving with a
        // default input relies on this extra being present.
        String handlingBitmapUrl = getIntent().getStringExtra("handlingBitmapUrl");
        LogUtil.d("ImageMattingActivity handlingBitmap ori url:" + handlingBitmapUrl);
        if (!TextUtils.isEmpty(handlingBitmapUrl)) {
            greenImagePath = handlingBitmapUrl;
            savePath = greenImagePath + ".mating.png";
        }
        // The second argument of loadBigPictureFromPath is passed as true; the later width and
        // height calls expect a non-null result.
        sourceBitmap = ImageUtil.loadBigPictureFromPath(greenImagePath, true);

        Log.i("ImageSV", "bitmap:" + sourceBitmap);
        matteView.setImageBitmap(sourceBitmap);

        /**
         * 裁剪区域
         */
        cropView = (MyCropImageView) findViewById(R.id.civ_matting);

        // Sized to match the source so the crop frame lies over an image with the same dimensions
        // as the picture that is later cut.
        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        cropView.setImageBitmap(resultBitmap);

        cropView.setCropMode(MyCropImageView.CropMode.FREE);

        freeRatioText = (TextView) findViewById(R.id.tv_free);
        ratio11Text = (TextView) findViewById(R.id.tv_11);
        ratio34Text = (TextView) findViewById(R.id.tv_34);
        ratio169Text = (TextView) findViewById(R.id.tv_169);
        ratio916Text = (TextView) findViewById(R.id.tv_916);

        freeRatioText.setOnClickListener(cropModeListener);
        ratio11Text.setOnClickListener(cropModeListener);
        ratio34Text.setOnClickListener(cropModeListener);
        ratio169Text.setOnClickListener(cropModeListener);
        ratio916Text.setOnClickListener(cropModeListener);
        freeRatioText.setSelected(true);

        // Runs last because it needs the seek bars and type views found above, and it applies the
        // default key colour and parameters to matteView.
        resetParams();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first; each bitmap is recycled only when still live and the field
        // is then cleared so it is not recycled twice.
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (null != resultBitmap && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    /**
     * Shows the selection marker for one key colour, hides the others and sends the stored value
     * to matteView. Nothing happens when the stored value already equals the request, so a
     * repeated tap is a no-op. Choosing 0 (none) stores -1, so a second tap on none compares 0
     * with -1 and redraws the same state. A call with -1 hides every marker and falls through the
     * switch with no case matched.
     */
    protected void chooseGreenType(@IntRange(from = -1, to = 3) int type) {
        Log.d("ImageMatting", "chooseFilterGreen type:" + type + " mCurGreenType:" + greenType);
        // Every preview image and select marker is hidden and every type button is shown; the
        // switch then reverses this for the chosen colour only.
        if (type != greenType) {
            noneViewImage.setVisibility(View.GONE);
            greenViewImage.setVisibility(View.GONE);
            redViewImage.setVisibility(View.GONE);
            blueViewImage.setVisibility(View.GONE);

            blueSelectView.setVisibility(View.GONE);
            blueTypeView.setVisibility(View.VISIBLE);

            greenSelectView.setVisibility(View.GONE);
            greenTypeView.setVisibility(View.VISIBLE);

            redSelectView.setVisibility(View.GONE);
            redTypeView.setVisibility(View.VISIBLE);

            noneSelectView.setVisibility(View.GONE);
            noneTypeView.setVisibility(View.VISIBLE);

            switch (type) {
                case 0:
                    noneViewImage.setVisibility(View.VISIBLE);
                    type = -1;

                    noneSelectView.setVisibility(View.VISIBLE);
                    noneTypeView.setVisibility(View.GONE);
                    break;
                case 1:
                    redViewImage.setVisibility(View.VISIBLE);

                    redSelectView.setVisibility(View.VISIBLE);
                    redTypeView.setVisibility(View.GONE);
                    break;
                case 2:
                    greenViewImage.setVisibility(View.VISIBLE);

                    greenSelectView.setVisibility(View.VISIBLE);
                    greenTypeView.setVisibility(View.GONE);
                    break;
                case 3:
                    blueViewImage.setVisibility(View.VISIBLE);

                    blueSelectView.setVisibility(View.VISIBLE);
                    blueTypeView.setVisibility(View.GONE);
                    break;
            }
            greenType = type;
            matteView.setGreenType(greenType);

        }
    }

    /**
     * Puts the screen back to green keying, smoothing 0 and threshold 41. Through
     * updateColorParams these give 0 * 0.001 + 0.1 = 0.1 and 41 * 0.00135 + 0.3 = 0.35535.
     */
    protected void resetParams() {
        // Before the first call greenType is -1, so requesting 2 always applies on start-up.
        chooseGreenType(2);


        Log.i("GreenSeekBar", "resetParam sbSmoothing progress:" + smoothingSeekBar.getProgress());
        // The change listeners update the value labels and matteView only when progress actually
        // changes; otherwise the current values stay as they are.
        smoothingSeekBar.setProgress(0);
        thresholdSeekBar.setProgress(41);

    }

    /**
     * Each smoothing change updates its label and pushes both parameters to the view again.
     */
    private SeekBar.OnSeekBarChangeListener smoothingListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            smoothingValueText.setText(i + "");
            updateColorParams();
            Log.i("GreenSeekBar", "onProgressChanged progress:" + i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same as the smoothing listener, for the threshold seek bar.
     */
    private SeekBar.OnSeekBarChangeListener thresholdListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            thresholdValueText.setText(i + "");
            updateColorParams();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps both seek-bar positions linearly into the view's parameters: smoothing to 0.1 plus
     * 0.001 per step, threshold to 0.3 plus 0.00135 per step. For example, smoothing 100 gives 0.2
     * and threshold 100 gives 0.435. Both values are always sent together, so either bar's change
     * keeps the other's setting.
     */
    private void updateColorParams() {
        float progress = smoothingSeekBar.getProgress();
        float progress1 = thresholdSeekBar.getProgress();
        matteView.setColorToReplaceParams(progress * 0.001f + 0.1f, progress1 * 0.00135f + 0.3f);
    }

    String testImagePath = Environment.getExternalStorageDirectory() + "/res/test/test1.png";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_close) {
                finish();
            } else if (id == R.id.tv_done) {
                startTime = System.currentTimeMillis();
                LoadingDialogManager.getInstance().show(ImageMattingActivity.this, "图片处理中...");
                // The loading dialog stays up until the callback below dismisses it, after the
                // crop and save finish.
                matteView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(final Bitmap bmp) {
                        Log.i("Shot", "take shot spend:" + (System.currentTimeMillis() - startTime));
                        // The float rectangle is truncated by the int casts, so a left edge of
                        // 10.7 becomes pixel column 10. It is used directly as pixel coordinates
                        // into bmp.
                        RectF screenRect = cropView.getActualCropRect();
                        // With no matrix and filtering off this is a plain pixel copy. When the
                        // rectangle covers the whole bitmap, Android may return bmp itself, which
                        // is why each recycle below checks isRecycled first.
                        final Bitmap finalBitmap = Bitmap.createBitmap(bmp, (int) screenRect.left, (int) screenRect.top, (int) screenRect.width(), (int) screenRect.height(), null, false);
                        startTime = System.currentTimeMillis();
                        saveBitmap(finalBitmap);

                        Log.i("Shot", "save spend:" + (System.currentTimeMillis() - startTime));
                        //通知生成的文件路径
                        Intent intent = new Intent();
                        // The path extra and history entry are added only after a successful
                        // write; otherwise the activity finishes with RESULT_CANCELED and an empty
                        // intent.
                        if (saveOk) {
                            intent.putExtra("savePath", savePath);
                            SpUtils.addPic2PosterHistory(new Photo(savePath), ImageMattingActivity.this);
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        if (finalBitmap != null && !finalBitmap.isRecycled()) {
                            finalBitmap.recycle();
                        }
                        LoadingDialogManager.getInstance().dismiss();

                        setResult(saveOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                });
            } else if (id == R.id.tv_reset) {
                resetParams();
            } else if (id == R.id.iv_none_green_type) {
                chooseGreenType(0);
            } else if (id == R.id.tv_green) {
                chooseGreenType(2);
            } else if (id == R.id.tv_red) {
                chooseGreenType(1);
            } else if (id == R.id.tv_blue) {
                chooseGreenType(3);
            }

        }
    };
    /**
     * Incremented on each save attempt; the value is not read in this class.
     */
    int saveCount = 10;
    // Whether the last saveBitmap call wrote the file.
    private boolean saveOk;

    /*存储图片*/
    private void saveBitmap(Bitmap bmp) {
        saveOk = false;
        if (bmp == null) {
            return;
        }

        try {
            File myCaptureFile = new File(savePath);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            saveCount++;
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
                saveOk = true;
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one ratio button the only selected one and sets the matching crop mode; an unmatched
     * id leaves every button unselected and the crop mode unchanged.
     */
    private View.OnClickListener cropModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Everything is cleared first, so exactly one button ends up selected whenever the id
            // matches a branch.
            freeRatioText.setSelected(false);
            ratio11Text.setSelected(false);
            ratio34Text.setSelected(false);
            ratio169Text.setSelected(false);
            ratio916Text.setSelected(false);
            if (view.getId() == R.id.tv_free) {
                freeRatioText.setSelected(true);
                cropView.setCropMode(MyCropImageView.CropMode.FREE);
            } else if (view.getId() == R.id.tv_11) {
                ratio11Text.setSelected(true);
                cropView.setCropMode(MyCropImageView.CropMode.SQUARE);
            } else if (view.getId() == R.id.tv_34) {
                ratio34Text.setSelected(true);
                cropView.setCropMode(MyCropImageView.CropMode.RATIO_3_4);

            } else if (view.getId() == R.id.tv_169) {
                ratio169Text.setSelected(true);
                cropView.setCropMode(MyCropImageView.CropMode.RATIO_16_9);
            } else if (view.getId() == R.id.tv_916) {
                ratio916Text.setSelected(true);
                cropView.setCropMode(MyCropImageView.CropMode.RATIO_9_16);
            }
        }
    };

}
