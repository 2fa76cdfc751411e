/*
 * Shows the image named by the "img_path" extra on a GL surface and lets the user pick a colour
 * filter from a horizontal list, or the null filter, and toggle a beauty effect. It then saves the
 * rendered result as a new PNG beside the source. The chosen filter and the beauty flag live in
 * fields, and each time the surface is created they are reapplied along with the source bitmap.
 * Filter and beauty changes are posted to the surface view's queue instead of being applied at
 * once. Saving asks the view for its rendered bitmap, writes it on a background task and returns
 * the path with RESULT_OK.
 */
package com.solmedex.omsdk.modules.poster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.modules.imgprocess.FilterAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.jallefen.filter.EYyFilter;
import com.jallefen.image.YyImageGLSurfaceView;

import java.io.File;

import org.wysaid.view.ImageGLSurfaceView;

public class FilterPortraitActivity extends AppCompatActivity{

    ImageView backButton;
    YyImageGLSurfaceView filterView;
    TextView doneButton;
    RecyclerView filterList;
    ImageView beautyButton;
    ImageView nullFilterIcon;
    TextView beautyLabel;
    TextView nullFilterLabel;

    private FilterAdapter filterAdapter;
    private String imagePath;
    private String savePath;
    private Bitmap sourceBitmap;
    //应用的滤镜
    private EYyFilter currentFilter = EYyFilter.eNull;
    /**
     * Kept apart from the view so the beauty effect can be reapplied in the surface callback. Only
     * beautyButton toggles it.
     */
    private boolean beautyEnabled = false;  // 美颜按钮的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filter_portrait);

        initViews();
        // initViews looks up every view that bindListeners wires before any early return, so those
        // views are set even when the path check closes the screen.
        bindListeners();
    }


    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        filterView = (YyImageGLSurfaceView)findViewById(R.id.iv_filter);
        doneButton = (TextView) findViewById(R.id.tv_done);
        filterList = (RecyclerView)findViewById(R.id.rlv_img_filter);
        beautyButton = (ImageView)findViewById(R.id.btn_beauty);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        beautyLabel = (TextView)findViewById(R.id.tv_beauty);
        nullFilterIcon = (ImageView)findViewById(R.id.iv_null);
        nullFilterLabel = (TextView)findViewById(R.id.tv_null);


        imagePath = getIntent().getStringExtra("img_path");
        // On a bad path the screen shows a toast and closes. savePath, the bitmap and the adapter
        // are then never set.
        if(getIntent() == null || StringUtils.isEmpty(imagePath) || !new File(imagePath).exists()){
            ToastUtils.showShortToast(FilterPortraitActivity.this,"请正确配置照片路径");
            finish();
            return;
        }
        File file = new File(imagePath);

        // The output file goes in the source's folder under a newly generated id with .png, so the
        // source is kept.
        savePath = file.getParent()+ File.separator + FileNameUtil.generateId()+".png";
        // The full image is decoded here on the UI thread, before the surface callback is set, so
        // the bitmap is ready when that callback uses it.
        sourceBitmap = PictureUtil.loadBigPictureFromPath(imagePath);

        filterAdapter = new FilterAdapter(FilterPortraitActivity.this);
        // SpaceItemDecoration adds this hot_space size on both sides of every list item.
        int hotsSpace = getResources().getDimensionPixelSize(R.dimen.hot_space);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        filterList.addItemDecoration(new SpaceItemDecoration(hotsSpace));
        filterList.setAdapter(filterAdapter);
        filterAdapter.setFilters(VideoFilterDraftModel.getFilters());
        // Choosing a list filter also clears the null filter's green label colour and border.
        filterAdapter.setOnFilterSelectListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(EYyFilter filter) {
                applyFilter(filter);
                nullFilterLabel.setTextColor(Color.parseColor("#ffffff"));
                nullFilterIcon.setBackground(null);

            }
        });
        // -1 is the same value the null-filter tap sets, which matches the starting eNull filter.
        filterAdapter.setSelectedPosition(-1);

        filterView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {

                // Runs on every surface creation. It restores the source bitmap, the last applied
                // filter and, if the flag is on, the beauty effect, so the fields stay the source
                // of truth.
                filterView.setImageBitmap(sourceBitmap);
                filterView.setFilterWithConfig(currentFilter .getConfig());
                if(beautyEnabled){
                    setBeautyEnabled(true);
                }
            }
        });

        filterView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

    }

    private void bindListeners(){

        nullFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no filter clears the list selection and marks the null icon with the
                // green border and green label colour.
                applyFilter(EYyFilter.eNull);
                filterAdapter.setSelectedPosition(-1);
                nullFilterLabel.setTextColor(Color.parseColor("#55be50"));
                nullFilterIcon.setBackgroundResource(R.drawable.om_border_corner_green);

            }
        });


        // 美颜按钮的监听
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and applied first. updateBeautyButton runs afterwards so the
                // icon and label match the new value.
                if(beautyEnabled){
                    beautyEnabled = false;
                    setBeautyEnabled(beautyEnabled);
                }
                else{
                    beautyEnabled = true;
                    setBeautyEnabled(beautyEnabled);
                }

                updateBeautyButton();
            }
        });
        // 保存的逻辑
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoadingDialogManager.getInstance().show(FilterPortraitActivity.this, "处理中");

                // The rendered frame arrives through a callback, so the loading dialog stays up
                // until that callback runs.
                filterView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(final Bitmap bitmap) {
                        if(bitmap != null){
                            // The PNG write runs as a background task. A false return from
                            // savePNGBitmap is turned into an exception so the flow reaches
                            // onError instead of onDone.
                            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                                @Override
                                public Object run() {
                                    if (!PictureUtil.savePNGBitmap(savePath,bitmap)) {
                                        throw new IllegalStateException("not written: " + savePath);
                                    }
                                    // The bitmap is recycled only after a successful write. onDone
                                    // needs only savePath, not the bitmap.
                                    bitmap.recycle();
                                    return null;
                                }
                            }, new RxAndroidUtils.AsyncTaskCallBack() {
                                @Override
                                public void onDone(Object o) {
                                    LoadingDialogManager.getInstance().dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("savePath",savePath);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }

                                @Override
                                public void onPreRun() {

                                }

                                @Override
                                public void onError(Throwable t) {
                                    // On a save error, or a null result below, the dialog
                                    // closes. The screen stays open with no result set.
                                    LoadingDialogManager.getInstance().dismiss();
                                    LogUtil.e("savePNGBitmap failed: " + t);
                                    // The write throws before reaching recycle, so the bitmap is
                                    // normally still live here. The check keeps it from being
                                    // recycled twice.
                                    if(!bitmap.isRecycled()){
                                        bitmap.recycle();
                                    }
                                    ToastUtils.showShortToast(FilterPortraitActivity.this,"保存失败");

                                }
                            });
                        }
                        else{
                            LoadingDialogManager.getInstance().dismiss();

                            LogUtil.e("getResultBitmap null");
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives every item the same space on its left and right. Neighbouring items therefore sit
     * 2*space apart, and the list ends get one space.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPos, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPos, parent);
            //每个格子都设置左右间距
            if (itemPos == 0) {
                outRect.left = space;
            } else {
                outRect.left = space;
            }
            outRect.right = space;

        }
    }

    /**
     * Sets the icon and label colour from beautyEnabled, green when on and white when off. Call it
     * after the flag changes.
     */
    private void updateBeautyButton(){
        if(beautyEnabled){
            beautyButton.setImageResource(R.drawable.om_btn_beauty_on);
            beautyLabel.setTextColor(Color.parseColor("#55be50"));
        }
        else{
            beautyButton.setImageResource(R.drawable.om_btn_beauty_off);
            beautyLabel.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * The source bitmap is set again at once. The beauty call itself is posted to the view's
     * queue, so it runs after this method returns.
     */
    private void setBeautyEnabled(boolean beauty) {
        Log.e("beauty","beauty====="+beauty);
        // 先重置，再设置美颜
        filterView.setImageBitmap(sourceBitmap);
        if(beauty){
            filterView.post(new Runnable() {
                @Override
                public void run() {
                    filterView.setFilterBeauty();

                }
            });
        }
        else{
            filterView.post(new Runnable() {
                @Override
                public void run() {
                    filterView.removeFilterBeauty();
                }
            });
        }
    }


    /**
     * The field is written inside the posted runnable. A surface created before that runnable runs
     * still reapplies the previous filter.
     */
    private void applyFilter(final EYyFilter filter){
        filterView.post(new Runnable() {
            @Override
            public void run() {

                currentFilter = filter;
                filterView.setFilterWithConfig(currentFilter.getConfig());

            }
        });

    }
}
