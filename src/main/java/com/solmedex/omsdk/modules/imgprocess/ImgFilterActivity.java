/*
 * Previews GPU filters and a beauty effect on an image and saves the rendered result back to the
 * same file. onCreate initialises JallefenManager, wires back, beauty and done, then initFilters
 * decodes the "img_path" image, fills the vertical filter list and registers a surface callback
 * that loads the image and current filter once GL is ready. Filter and beauty changes are posted
 * to the GL view. Done asks the view for the rendered bitmap and writes it as PNG on a background
 * task; only a successful write returns RESULT_OK, while a failed one keeps the screen open with a
 * toast.
 */
package com.solmedex.omsdk.modules.imgprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.jallefen.JallefenManager;
import com.jallefen.filter.EYyFilter;
import com.jallefen.image.YyImageGLSurfaceView;

import org.wysaid.view.ImageGLSurfaceView;

public class ImgFilterActivity extends Activity {

    ImageView backButton;
    YyImageGLSurfaceView glView;
    TextView doneButton;
    RecyclerView filterList;
    ImageView beautyButton;
    TextView beautyLabel;

    private FilterAdapter adapter;
    private Bitmap sourceBitmap;
    private String imagePath;
    private boolean beautyEnabled = false;
    /**
     * eNull is the starting filter, so the surface first shows the image with that constant's
     * config until a row is tapped.
     */
    private EYyFilter currentFilter = EYyFilter.eNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.om_activity_img_filter);
        // The jallefen manager is initialised here, before initFilters configures the GL view.
        JallefenManager.getsInstance().init(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        glView = (YyImageGLSurfaceView) findViewById(R.id.iv_filter);
        doneButton = (TextView) findViewById(R.id.tv_done);
        filterList = (RecyclerView) findViewById(R.id.rlv_img_filter);
        beautyButton = (ImageView) findViewById(R.id.btn_beauty);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        beautyLabel = (TextView) findViewById(R.id.tv_beauty);
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, pushes the new state to the GL view, then updates the button
                // icon and label color to match.
                if (beautyEnabled){
                    beautyEnabled = false;
                    applyBeauty(beautyEnabled);
                } else {
                    beautyEnabled = true;
                    applyBeauty(beautyEnabled);
                }
                updateBeautyState();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed on each path below: a null render, a successful write
                // and a failed write.
                LoadingDialogManager.getInstance().show(ImgFilterActivity.this, "处理中");
                glView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(final Bitmap bmp) {
                        if (bmp != null) {
                            RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                                        @Override
                                        public Object run() {
                                            // A failed write throws rather than returning, so the
                                            // bitmap is not recycled and the task does not
                                            // complete normally.
                                            if (!PictureUtil.savePNGBitmap(imagePath, bmp)) {
                                                throw new IllegalStateException("not written: " + imagePath);
                                            }
                                            // The rendered bitmap is recycled only after a
                                            // successful write, and inside the background task.
                                            bmp.recycle();
                                            return null;
                                        }
                                    }, new RxAndroidUtils.AsyncTaskCallBack() {
                                        @Override
                                        public void onDone(Object objResult) {
                                            LoadingDialogManager.getInstance().dismiss();
                                            // RESULT_OK makes ImgEditActivity reload img_path,
                                            // which now holds the filtered image.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                            LoadingDialogManager.getInstance().dismiss();
                                            Log.e("ImgFilterActivity", "save filtered image failed", ex);
                                            Toast.makeText(ImgFilterActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onPreRun() {
                                        }
                                    });
                        } else {
                            // A null render closes the dialog and logs, leaving the screen open so
                            // done can be tapped again.
                            LoadingDialogManager.getInstance().dismiss();
                            LogUtil.e("getResultBitmap null");
                        }
                    }
                });
            }

        });
        initFilters();
    }

    private void updateBeautyState() {
        if (beautyEnabled){
            beautyButton.setImageResource(R.drawable.om_btn_beauty_on);
            beautyLabel.setTextColor(Color.parseColor("#55be50"));
        } else {
            beautyButton.setImageResource(R.drawable.om_btn_beauty_off);
            beautyLabel.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void initFilters() {

        // ImgEditActivity passes its working copy here, and done overwrites that same file.
        imagePath = getIntent().getStringExtra("img_path");

        // Decoded on the UI thread, unlike the edit and crop screens; this one bitmap is reused by
        // every later setImageBitmap call.
        sourceBitmap = PictureUtil.loadBigPictureFromPath(imagePath);

        adapter = new FilterAdapter(this);
        int spacing = getResources().getDimensionPixelSize(R.dimen.hot_space);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With the decoration below adding the same spacing above and below each row, neighbouring
        // rows are two spacings apart: a dimension of 8px gives a 16px gap.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filterList.setLayoutManager(layoutManager);
        filterList.addItemDecoration(new ImgFilterActivity.SpaceItemDecoration(spacing));
        filterList.setAdapter(adapter);
        adapter.setFilters(VideoFilterDraftModel.getAllFilters());
        adapter.setOnFilterSelectListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(EYyFilter filter) {

                // applyFilter only posts the change, so the new filter takes effect on a later
                // UI-thread pass.
                applyFilter(filter);
            }
        });

        // The image, filter and beauty are applied when the GL surface is created, using whichever
        // filter is current at that moment.
        glView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                glView.setImageBitmap(sourceBitmap);
                glView.setFilterWithConfig(currentFilter.getConfig());
                // applyBeauty sets sourceBitmap again before posting the beauty step, so with
                // beauty on the image is set twice here.
                if (beautyEnabled) {
                    applyBeauty(true);
                }
            }
        });
        glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
    }

    /**
     * The parameter shadows the field of the same name, and callers pass the field's current
     * value. Each call resets the image to sourceBitmap first, then posts adding or removing
     * beauty to the view's message queue so it runs after that reset.
     */
    private void applyBeauty(boolean beautyEnabled){
        Log.e("beauty", "beauty=====" + beautyEnabled);
        glView.setImageBitmap(sourceBitmap);
        if (beautyEnabled){
            glView.post(new Runnable() {
                @Override
                public void run() {
                    glView.setFilterBeauty();
                }
            });
        }else {
            glView.post(new Runnable() {
                @Override
                public void run() {
                    glView.removeFilterBeauty();
                }
            });
        }
    }

    private void applyFilter(final EYyFilter filter) {
        glView.post(new Runnable() {
            @Override
            public void run() {
                // currentFilter is updated inside the posted runnable, so surfaceCreated sees the
                // new filter only once this has run.
                currentFilter = filter;
                glView.setFilterWithConfig(currentFilter.getConfig());
            }
        });
    }

    /**
     * Gives each row of the filter list the same spacing above and below; the first row gets the
     * same top gap as the rest.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            if (itemPosition == 0) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
